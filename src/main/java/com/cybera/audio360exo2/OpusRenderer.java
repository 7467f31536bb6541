package com.cybera.audio360exo2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.MimeTypes;
import com.cybera.audio360exo.AudioTrackInterface;
import com.cybera.audio360exo.OpusJNI;

/**
 * An Opus audio renderer.
 */
public final class OpusRenderer extends AudioRenderer {

    /**
     * The same count is used for both input and output buffers of the decoder.
     */
    private static final int NUM_BUFFERS = 16;
    /**
     * 960 * 6 = 5760 bytes for each input buffer initially.
     */
    private static final int INITIAL_INPUT_BUFFER_SIZE = 960 * 6;

  private PlaybackParameters playbackParams;
  /**
   * Creates a new instance which uses spat to output audio.
   */
    public OpusRenderer(AudioTrackInterface audioTrack) {
        super(audioTrack);
    }

  /**
   * Creates a new instance.
   * @param track The audio track to output the decoded audio.
   * @param useAsMediaClock Whether the renderer should be used as the media clock.
     */
    public OpusRenderer(AudioTrackInterface track, boolean useAsMediaClock) {
        super(track, useAsMediaClock);
    }

  /**
   * Returns whether the decoder is available.
   *
   * @param format The format of the media. The mimeType indicates which audio codec is required.
   * @return Whether the decoder is available.
   */
  @Override
  protected int supportsFormatInternal(Format format) {
    // Handled only when OpusJNI reports it is available and the MIME type matches Opus, ignoring
    // case.
    return (OpusJNI.IS_AVAILABLE && MimeTypes.AUDIO_OPUS.equalsIgnoreCase(format.sampleMimeType))
        ? C.FORMAT_HANDLED
        : C.FORMAT_UNSUPPORTED_TYPE;
  }

    @Override
    protected OpusDecoder createDecoder(Format format) throws OpusDecoderException {
        return new OpusDecoder(
                NUM_BUFFERS,
                NUM_BUFFERS,
                INITIAL_INPUT_BUFFER_SIZE,
                format.initializationData);
    }

    /**
     * The parameters are only stored, not passed to the track.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        playbackParams = playbackParameters;
    }

    public PlaybackParameters getPlaybackParameters() {
        // Before any set call, speed 1 and pitch 1 are reported.
        if (null == playbackParams) {
            return PlaybackParameters.DEFAULT;
        } else {
            return playbackParams;
        }

    }
}
