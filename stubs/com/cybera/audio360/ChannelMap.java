// Stand-in for the spatial audio engine's channel maps.
package com.cybera.audio360;

public enum ChannelMap {
    STEREO(2),
    AMBISONIC_FIRST_ORDER(4);

    final int channels;

    ChannelMap(int channels) {
        this.channels = channels;
    }
}
