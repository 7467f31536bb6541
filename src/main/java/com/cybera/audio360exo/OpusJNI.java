package com.cybera.audio360exo;

/** The Opus codec, Concentus, is pure Java and a dependency, so it always loads. */
public final class OpusJNI {

    public static final boolean IS_AVAILABLE = true;
}
