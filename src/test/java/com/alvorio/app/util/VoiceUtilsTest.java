/*
 * Checks that VoiceUtils plays a file through a new MediaPlayer each time, honouring the loop
 * flag, and that closeMedia releases that player. Robolectric's shadow player stands in for the
 * device, and a create listener records each player in creation order.
 */
package com.alvorio.app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** A sound is prepared, set looping and started; closeMedia stops and releases it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceUtilsTest {

    @Test
    public void playLoopsAndCloseReleasesThenPlaysAgain() {
        String path = "/sdcard/alarm.mp3";
        // Registers the path as 1000 ms long with no preparation delay, so the shadow can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // As on a device: a call on a released player throws IllegalStateException.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // One shared instance handles both plays, so the second play starts from what the first
        // closeMedia left behind.
        VoiceUtils voice = VoiceUtils.getInstance();

        voice.play(path, true);
        MediaPlayer first = players.get(0);
        assertTrue(first.isLooping());
        assertEquals(State.STARTED, shadowOf(first).getState());
        voice.closeMedia();
        // END is the shadow's state after release().
        assertEquals(State.END, shadowOf(first).getState());

        voice.play(path, false);
        // Index 1 shows the second play created a new player.
        MediaPlayer second = players.get(1);
        assertFalse(second.isLooping());
        assertEquals(State.STARTED, shadowOf(second).getState());
        voice.closeMedia();
        assertEquals(State.END, shadowOf(second).getState());
    }
}
