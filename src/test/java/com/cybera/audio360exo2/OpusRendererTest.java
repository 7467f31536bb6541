/*
 * Runs OpusRenderer in a real player against the queue: one test plays files to the end, checking
 * volume, frame count and a channel mismatch, and another pauses and seeks, then checks that the
 * position holds.
 */
package com.cybera.audio360exo2;

import static com.cybera.audio360exo2.OpusPlaybackExample.*;
import static org.junit.Assert.*;

import com.cybera.audio360.*;
import com.cybera.audio360exo.SpatialAudioTrack;
import com.google.android.exoplayer2.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpusRendererTest {

    /**
     * One queue serves every player made within a test, so its counters and flags reflect all of
     * them.
     */
    private final SpatDecoderQueue queue = new SpatDecoderQueue();
    private OpusRenderer renderer;

    private SimpleExoPlayer play(String file, ChannelMap map) {
        renderer = new OpusRenderer(new SpatialAudioTrack(queue, map));
        return OpusPlaybackExample.play(renderer, "src/test/resources/" + file + ".opus");
    }

    @Test(timeout = 60000)
    public void playsToEndWithVolumeAndChecksChannels() throws Exception {
        SimpleExoPlayer player = play("stereo", ChannelMap.STEREO);
        player.setVolume(0.5f);
        waitForEnd(player);
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertTrue(queue.endOfStream);
        assertEquals(0.5f, queue.volume, 0);
        // 48960 frames per channel is 1.02 s at 48 kHz, the length of the stereo resource.
        assertEquals(48960L, (long) queue.getNumSamplesDequeuedPerChannel());
        waitForEnd(player = play("quad", ChannelMap.AMBISONIC_FIRST_ORDER));
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        waitForEnd(player = play("quad", ChannelMap.STEREO));
        // The quad file, which plays with the four-channel map above, must fail with the
        // two-channel stereo map.
        assertTrue(player.getPlayerError().getCause().getMessage().contains("expected 2"));
    }

    @Test
    public void pauseHoldsQueueAndSeekMovesPosition() throws Exception {
        SimpleExoPlayer player = play("stereo", ChannelMap.STEREO);
        // Waits until audio has actually left the queue, so playback has started before the pause.
        while (queue.getNumSamplesDequeuedPerChannel() == 0) {
            turnLooper();
        }
        player.pause();
        player.seekTo(300);
        for (int i = 0; i < 150; i++) {
            turnLooper();
        }
        // About 150 × 10 ms of wall time pass while paused; the position must stay within 20 ms of
        // the 300 ms seek target.
        assertEquals(300_000, renderer.getPositionUs(), 20_000);
    }
}
