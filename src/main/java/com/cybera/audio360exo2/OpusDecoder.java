/*
 * Decodes Opus packets with the Concentus multistream decoder inside ExoPlayer's SimpleDecoder.
 * The constructor reads the channel count, stream counts and channel mapping from the Opus
 * identification header in the first initialization entry. Each decode() call fills one shared
 * scratch array and then copies the result into an output buffer sized for exactly the decoded
 * samples.
 */
package com.cybera.audio360exo2;

import com.google.android.exoplayer2.decoder.*;
import io.github.jaredmdobson.concentus.*;
import java.nio.*;
import java.util.List;

/** Decodes Opus packets into interleaved 16-bit PCM at 48 kHz. */
public final class OpusDecoder extends SimpleDecoder<DecoderInputBuffer, SimpleOutputBuffer, OpusDecoderException> {

    private final int channels;
    private final OpusMSDecoder decoder;
    private final short[] pcm;

    public OpusDecoder(int numInputBuffers, int numOutputBuffers, int initialInputBufferSize,
            List<byte[]> initializationData) throws OpusDecoderException {
        super(new DecoderInputBuffer[numInputBuffers], new SimpleOutputBuffer[numOutputBuffers]);
        setInitialInputBufferSize(initialInputBufferSize);
        try {
            byte[] header = initializationData.get(0);
            // Header byte 9 is the channel count and byte 18 the mapping family; other families
            // carry stream count, coupled count and per-channel mapping at bytes 19, 20 and 21
            // onward.
            channels = header[9];
            boolean family0 = header[18] == 0;
            short[] mapping = new short[channels];
            for (int i = 0; i < channels; i++) {
                mapping[i] = (short) (family0 ? i : header[21 + i] & 0xFF);
            }
            // Family 0 has one stream, coupled when stereo: 2 channels give 2/2 = 1 coupled
            // stream, mono gives 0.
            decoder = OpusMSDecoder.create(48000, channels, family0 ? 1 : header[19], family0 ? channels / 2 : header[20],
                    mapping);
        } catch (OpusException | RuntimeException e) {
            throw new OpusDecoderException("Cannot read the Opus header", e);
        }
        // 5760 samples per channel is 48 samples per ms times 120 ms.
        pcm = new short[5760 * channels]; // 120 ms, the longest packet
    }

    @Override
    public String getName() {
        return "OpusDecoder";
    }

    @Override
    protected DecoderInputBuffer createInputBuffer() {
        return new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
    }

    @Override
    protected SimpleOutputBuffer createOutputBuffer() {
        return new SimpleOutputBuffer(this::releaseOutputBuffer);
    }

    @Override
    protected OpusDecoderException createUnexpectedDecodeException(Throwable error) {
        return new OpusDecoderException("Unexpected error", error);
    }

    @Override
    protected OpusDecoderException decode(DecoderInputBuffer input, SimpleOutputBuffer output, boolean reset) {
        if (reset) {
            // After a flush, old decoder state must not shape the first packet that follows.
            decoder.ResetState();
        }
        ByteBuffer data = input.data;
        // Reads straight from the input's backing array between position and limit; a negative
        // result is an Opus error code.
        int samples = decoder.decodeMultistream(data.array(), data.position(), data.remaining(), pcm, 0, 5760, 0);
        if (samples < 0) {
            return new OpusDecoderException(CodecHelpers.opus_strerror(samples), null);
        }
        // Byte size is samples × channels × 2; for example 960 stereo samples need 960 × 2 × 2 =
        // 3840 bytes.
        output.init(input.timeUs, samples * channels * 2).asShortBuffer().put(pcm, 0, samples * channels);
        return null;
    }
}
