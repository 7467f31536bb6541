/*
 * Base ExoPlayer audio renderer: subclasses say which formats they support and build the decoder,
 * and render() reads the stream's format once, then creates that decoder and configures the track
 * for 16-bit PCM. After that, each render() call first drains decoded buffers into the track and
 * then feeds compressed samples from the stream into the decoder. A buffer that the track or the
 * source could not take stays in a field and is retried on the next call. The renderer can also
 * act as the player's clock, reporting the track's position.
 */
package com.cybera.audio360exo2;

import com.cybera.audio360exo.AudioTrackInterface;
import com.google.android.exoplayer2.*;
import com.google.android.exoplayer2.decoder.*;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.util.MediaClock;

/** Decodes audio and hands the 16-bit PCM to an AudioTrackInterface. */
public abstract class AudioRenderer extends BaseRenderer implements MediaClock {

    /**
     * Gets all decoded PCM and also the play, pause, reset, volume and release calls that follow
     * the renderer's state.
     */
    private final AudioTrackInterface track;
    private final boolean useAsMediaClock;
    /**
     * Null until the first format is read and again after onDisabled; while null, render() only
     * tries to read a format.
     */
    private Format format;
    private Decoder<DecoderInputBuffer, SimpleOutputBuffer, ?> decoder;
    /**
     * Held across render() calls when the source had no sample to put in it.
     */
    private DecoderInputBuffer inputBuffer;
    /**
     * Held across render() calls when the track refused it.
     */
    private SimpleOutputBuffer outputBuffer;
    private boolean inputEnded;
    private boolean outputEnded;

    public AudioRenderer(AudioTrackInterface track) {
        this(track, true);
    }

    public AudioRenderer(AudioTrackInterface track, boolean useAsMediaClock) {
        super(C.TRACK_TYPE_AUDIO);
        this.track = track;
        this.useAsMediaClock = useAsMediaClock;
    }

    protected abstract int supportsFormatInternal(Format format);

    protected abstract Decoder<DecoderInputBuffer, SimpleOutputBuffer, ?> createDecoder(Format format)
            throws DecoderException;

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public int supportsFormat(Format format) {
        // Wraps the subclass's support level into ExoPlayer's capability flags.
        return RendererCapabilities.create(supportsFormatInternal(format));
    }

    @Override
    public MediaClock getMediaClock() {
        // With null, the player takes its position from another clock instead of this track.
        return useAsMediaClock ? this : null;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        try {
            if (format == null) {
                FormatHolder holder = getFormatHolder();
                // The no-data buffer with FLAG_REQUIRE_FORMAT asks only for the format; any other
                // result means none is available yet, so the call returns and tries again next
                // time.
                if (readSource(holder, DecoderInputBuffer.newNoDataInstance(), SampleStream.FLAG_REQUIRE_FORMAT)
                        != C.RESULT_FORMAT_READ) {
                    return;
                }
                format = holder.format;
                decoder = createDecoder(format);
                track.configure(format.channelCount, format.sampleRate, 16);
            }
            // A refused buffer is kept.
            while (!outputEnded && (outputBuffer != null || (outputBuffer = decoder.dequeueOutputBuffer()) != null)) {
                // Output is drained before input is fed, so audio that is already decoded reaches
                // the track on every call.
                if (outputBuffer.isEndOfStream()) {
                    track.handleEndOfStream();
                    outputEnded = true;
                } else if (!track.handleBuffer(outputBuffer.data, outputBuffer.timeUs)) {
                    // Leaves without release, so outputBuffer keeps the refused buffer.
                    break;
                }
                outputBuffer.release();
                outputBuffer = null;
            }
            while (!inputEnded && (inputBuffer != null || (inputBuffer = decoder.dequeueInputBuffer()) != null)) {
                // If no sample was read, the loop stops and inputBuffer keeps the empty buffer for
                // the next call.
                if (readSource(getFormatHolder(), inputBuffer, 0) != C.RESULT_BUFFER_READ) {
                    break;
                }
                // The end-of-stream buffer is still queued, so the decoder later emits an
                // end-of-stream output buffer, which sets outputEnded.
                inputEnded = inputBuffer.isEndOfStream();
                inputBuffer.flip();
                decoder.queueInputBuffer(inputBuffer);
                inputBuffer = null;
            }
        } catch (DecoderException | AudioTrackInterface.InitializationException e) {
            throw createRendererException(e, format);
        }
    }

    @Override
    public boolean isEnded() {
        // Reaching end of stream is not enough; the track must also have played everything it
        // holds.
        return outputEnded && !track.hasPendingData();
    }

    @Override
    public boolean isReady() {
        // Ready while the track still has audio, or once the format is known, when the source has
        // data or a refused buffer waits.
        return track.hasPendingData() || (format != null && (isSourceReady() || outputBuffer != null));
    }

    @Override
    public long getPositionUs() {
        return track.getCurrentPositionUs(isEnded());
    }

    @Override
    protected void onStarted() {
        track.play();
    }

    @Override
    protected void onStopped() {
        track.pause();
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) {
        track.reset();
        // The flush below hands any held input buffer back to the decoder; the output buffer is
        // released here because the renderer holds it.
        inputEnded = outputEnded = false;
        inputBuffer = null;
        if (outputBuffer != null) {
            outputBuffer.release();
            outputBuffer = null;
        }
        if (decoder != null) {
            decoder.flush();
        }
    }

    @Override
    protected void onDisabled() {
        if (decoder != null) {
            decoder.release();
        }
        // With format cleared, the next render() reads the format again and creates a new decoder.
        format = null;
        decoder = null;
        track.release();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            track.setVolume((Float) message);
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
