package com.cybera.audio360exo;

import java.nio.ByteBuffer;

/**
 * Interface to be implemented by spatial and standard audio tracks.
 */
public interface AudioTrackInterface {

    /**
     * Thrown by configure when the stream's channel count, sample rate or bit depth does not match
     * what the track can play; the message states which value was rejected.
     */
    final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    /**
     * Configure the output of the audio track.
     *
     * @param channelCount Number of audio channels.
     * @param sampleRate Audio sample rate in Hz.
     * @param bitDepth Audio file bit depth.
     * @throws AudioTrackInterface.InitializationException
     */
    void configure(int channelCount, int sampleRate, int bitDepth) throws AudioTrackInterface.InitializationException;


    /**
     * Handles the buffer stream data and forwards to the internal track
     *
     * @param buffer ByteBuffer containing the decoded audio data.
     * @param presentationTimeUs Presentation timestamp of the audio buffer.
     * @return Whether the buffer was successfully handled.
     */
    boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs);

    /**
     * Signals the end of the stream.
     */
    void handleEndOfStream();

    /**
     * Check if there is still pending data waiting to be played.
     *
     * @return whether there is pending data or not.
     */
    boolean hasPendingData();

    /**
     * Get the presentation timestamp of the current buffer.
     *
     * @param sourceEnded Whether the stream has ended.
     * @return the presentation timestamp.
     */
    long getCurrentPositionUs(boolean sourceEnded);

    /**
     * Reset the stream.
     */
    void reset();

    /**
     * Start playing the audio stream.
     */
    void play();

    /**
     * Pause the audio stream.
     */
    void pause();

    /**
     * Release the audio queue.
     */
    void release();

    /**
     * Set the output volume of the stream.
     *
     * @param volume The volume. 0 = silence, 1 = unity gain.
     */
    void setVolume(float volume);
}
