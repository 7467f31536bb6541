package com.cybera.audio360exo;

/** Concentus, the Opus codec, is pure Java, so it always loads. */
public final class OpusJNI {

    public static final boolean IS_AVAILABLE = true;
}
