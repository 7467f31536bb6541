package com.cybera.audio360exo2;

import com.google.android.exoplayer2.decoder.DecoderException;

/** Thrown when an Opus header or packet cannot be decoded. */
public final class OpusDecoderException extends DecoderException {

    public OpusDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
