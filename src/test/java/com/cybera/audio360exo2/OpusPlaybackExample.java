/*
 * Plays a file named by a system property through a player whose only renderer is an OpusRenderer
 * on a SpatialAudioTrack over a SpatDecoderQueue. It steps the Robolectric main looper until the
 * player ends or fails, then prints state, position and frames taken from the queue.
 * OpusRendererTest reuses the play, waitForEnd and turnLooper helpers.
 */
package com.cybera.audio360exo2;

import com.cybera.audio360.*;
import com.cybera.audio360exo.SpatialAudioTrack;
import com.google.android.exoplayer2.*;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Plays -Dopus.file with -Dchannel.map as an app does and prints how it ended. */
@RunWith(RobolectricTestRunner.class)
public class OpusPlaybackExample {

    @Test
    public void play() throws InterruptedException {
        SpatDecoderQueue queue = new SpatDecoderQueue();
        // Enum.valueOf throws when the property names no map or is unset.
        ChannelMap map = ChannelMap.valueOf(System.getProperty("channel.map"));
        Player player = play(new OpusRenderer(new SpatialAudioTrack(queue, map)), System.getProperty("opus.file"));
        waitForEnd(player);
        ExoPlaybackException error = player.getPlayerError();
        System.out.println("state=" + player.getPlaybackState() + " positionMs=" + player.getCurrentPosition()
                + " samplesPerChannel=" + queue.getNumSamplesDequeuedPerChannel()
                + (error == null ? "" : " error=" + error.getMessage() + " " + error.getCause()));
    }

    static SimpleExoPlayer play(Renderer renderer, String file) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication(),
                (handler, video, audio, text, metadata) -> new Renderer[] {renderer}).build();
        // A relative path is resolved against the working directory.
        player.setMediaItem(MediaItem.fromUri("file://" + new File(file).getAbsolutePath()));
        player.prepare();
        player.play();
        return player;
    }

    static void waitForEnd(Player player) throws InterruptedException {
        // Stops on end or on error; the loop itself has no time limit.
        while (player.getPlaybackState() != Player.STATE_ENDED && player.getPlayerError() == null) {
            turnLooper();
        }
    }

    /** Turns the main looper no faster than the queue's wall clock. */
    static void turnLooper() throws InterruptedException {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // Without the sleep the queue, which counts System.nanoTime, would drain almost nothing
        // per turn.
        Thread.sleep(10);
    }
}
