// Stand-in for the spatial audio engine's decoder queue.
package com.cybera.audio360;

import java.nio.ByteBuffer;

/** While playing, queued samples leave silently at 48 kHz of wall-clock time. */
public class SpatDecoderQueue {

    private long queued;
    private long dequeuedPerChannel;
    private int channels = 1;
    private long lastNanos;
    private boolean playing;
    public boolean endOfStream;
    public float volume = 1;

    public synchronized long getFreeSpaceInQueue(ChannelMap map) {
        update();
        return 24000 - queued; // of 0.25 s of stereo
    }

    public synchronized void enqueueDataInt16(ByteBuffer buffer, long numSamples, ChannelMap map) {
        update();
        channels = Audio360.getNumChannelsForMap(map);
        queued += numSamples;
    }

    public synchronized void play() {
        update();
        playing = true;
    }

    public synchronized void pause() {
        update();
        playing = false;
    }

    public synchronized Long getNumSamplesDequeuedPerChannel() {
        update();
        return dequeuedPerChannel;
    }

    public synchronized void flushQueue() {
        queued = dequeuedPerChannel = 0;
        endOfStream = false;
    }

    public void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
    }

    public void setVolume(float volume, float rampTime) {
        this.volume = volume;
    }

    /** Takes out the frames played since the last call. */
    private void update() {
        long now = System.nanoTime();
        long frames = playing ? Math.min(queued / channels, (now - lastNanos) * 48 / 1_000_000) : 0;
        queued -= frames * channels;
        dequeuedPerChannel += frames;
        lastNanos = !playing || queued < channels ? now : lastNanos + frames * 1_000_000 / 48;
    }
}
