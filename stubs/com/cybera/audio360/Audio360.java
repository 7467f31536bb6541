// Stand-in for the spatial audio engine's entry class.
package com.cybera.audio360;

public final class Audio360 {

    public static int getNumChannelsForMap(ChannelMap map) {
        return map.channels;
    }
}
