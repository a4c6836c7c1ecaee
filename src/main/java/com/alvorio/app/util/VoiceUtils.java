package com.alvorio.app.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Holds at most one MediaPlayer, so starting a sound stops the previous one.
 */
public class VoiceUtils {

    private static VoiceUtils sharedInstance = new VoiceUtils();
    private MediaPlayer mediaplayer = null;
    private VoiceUtils(){}

    synchronized public static VoiceUtils getInstance(){
        return sharedInstance;
    }

    /**
     * prepare() is synchronous, so this blocks the calling thread until the source is ready.
     */
    public  void play(String path, Boolean isLoop) {
        try {
            // Releases the previous player before creating a new one, so two sounds never overlap.
            closeMedia();
            mediaplayer = null;
            mediaplayer = new MediaPlayer();
            mediaplayer.setDataSource(path);
            mediaplayer.prepare();
            mediaplayer.setLooping(isLoop);
            mediaplayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeMedia() {
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }

            // Release is always called, whether or not the player was playing. The field is then
            // cleared, so a later play() or closeMedia() does not call into the released player.
            mediaplayer.release();
            mediaplayer = null;
        }
    }
}
