/*
 * Adapts a spatial decoder queue to the audio track interface. configure only accepts 16-bit, 48
 * kHz streams whose channel count matches the channel map, and handleBuffer pushes samples into
 * the queue only when the whole buffer fits. Playback position and pending data are both derived
 * from the queue's count of dequeued samples. reset and release flush the queue, zero the queued
 * count and arm the timestamp offset, so the next buffer's presentation time becomes the new time
 * origin.
 */
package com.cybera.audio360exo;

import com.cybera.audio360.Audio360;
import com.cybera.audio360.ChannelMap;
import com.cybera.audio360.SpatDecoderQueue;

import java.nio.ByteBuffer;

/**
 * Implementation of the AudioTrackInterface to be used with a SpatDecoderQueue instance.
 */
public class SpatialAudioTrack implements AudioTrackInterface {

    private final double SAMPLE_RATE = 48000;
    private final int NUM_BITS = 16;
    /**
     * 16 bits / 8 gives 2 bytes per sample, so a 4096-byte buffer yields 2048 samples.
     */
    private final int NUM_BYTES_PER_SAMPLE = NUM_BITS / 8;
    private final long SECONDS_TO_US = 1_000_000;

    private SpatDecoderQueue spat;
    private ChannelMap channelMap;
    private long timeStampOffset;
    /**
     * When set, the next handleBuffer call adopts its presentationTimeUs as timeStampOffset and
     * clears the flag.
     */
    private boolean resetTimeStampOffset;
    /**
     * Counts samples across all channels accepted since the last reset or release, not samples per
     * channel.
     */
    private long samplesQueued;


    /**
     * Create a new instance of SpatialAudioTrack.
     *
     * @param spatDecoderQueue The spat queue instance to be used.
     * @param channelMap The channelMap of the stream to be played.
     */
    public SpatialAudioTrack(SpatDecoderQueue spatDecoderQueue, ChannelMap channelMap) {
        this.spat = spatDecoderQueue;
        this.channelMap = channelMap;

        timeStampOffset = 0;
        resetTimeStampOffset = false;
    }
    

    @Override
    public void configure(int channelCount, int sampleRate, int bitDepth) throws InitializationException {
        if(bitDepth != NUM_BITS) {
            throw new InitializationException("Incompatible bit depth");
        }

        if(sampleRate != SAMPLE_RATE) {
            throw new InitializationException("Incompatible sample rate");
        }

        int expectedChannelCount = Audio360.getNumChannelsForMap(this.channelMap);
        if (expectedChannelCount != channelCount) {
            throw new InitializationException("Incorrect number of channels for defined ChannelMap. The stream has " +
                    channelCount + " channels, expected " + expectedChannelCount + " channels.");
        }
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs) {
        if (resetTimeStampOffset) {
            timeStampOffset = presentationTimeUs;
            resetTimeStampOffset = false;
        }

        // The count covers every channel; integer division drops a trailing odd byte.
        int num_samples = buffer.remaining() / NUM_BYTES_PER_SAMPLE;
        long spaceInQueue = spat.getFreeSpaceInQueue(this.channelMap);
        // Buffers are all-or-nothing: on false nothing is enqueued, so the caller can offer the
        // same buffer again later.
        if (spaceInQueue >= num_samples) {
            spat.enqueueDataInt16(buffer, num_samples, this.channelMap);
            samplesQueued += num_samples;
            return true;
        }
        return false;
    }

    @Override
    public void handleEndOfStream() {
        spat.setEndOfStream(true);
    }

    @Override
    public boolean hasPendingData() {
        // The dequeued count is per channel, so it is scaled to match samplesQueued; with 2
        // channels and 1000 dequeued, 2000 is compared.
        return spat.getNumSamplesDequeuedPerChannel().longValue() * Audio360.getNumChannelsForMap(this.channelMap)
                < samplesQueued;
    }

    @Override
    public long getCurrentPositionUs(boolean sourceEnded) {
        // For example, 96000 dequeued samples per channel gives 2.0 s, which returns 2,000,000 µs
        // plus the offset.
        double engine_time = spat.getNumSamplesDequeuedPerChannel().doubleValue() / SAMPLE_RATE;
        return ((long) (engine_time * SECONDS_TO_US)) + timeStampOffset;
    }

    @Override
    public void reset() {
        spat.flushQueue();
        resetTimeStampOffset = true;
        samplesQueued = 0;
    }

    @Override
    public void play() {
        spat.play();
    }

    @Override
    public void pause() {
        spat.pause();
    }

    @Override
    public void release() {
        spat.flushQueue();
        resetTimeStampOffset = true;
        samplesQueued = 0;
    }

    @Override
    public void setVolume(float volume) {
        spat.setVolume(volume, 0.0f);
    }
}
