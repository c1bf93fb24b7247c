/*
 * Drives one static MediaPlayer shared by all callers. playSound resets and reuses it, sets its
 * listeners and starts asynchronous preparation, and the prepared listener then starts playback.
 * isPrepared is set only when preparation completes and is cleared on reset, error and release; it
 * gates pause. release drops the player, so the next playSound builds a new one.
 */
package com.belrimex.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one sound at a time (a local file or an http(s) URL) through one shared MediaPlayer.
 * pause and release are safe when nothing plays.
 */
public class MediaManager {

    private static final String TAG = "MediaManager";
    private static MediaPlayer mMediaPlayer;
    private static boolean isPrepared;

    /**
     * Stops what plays and plays path; onCompletionListener (may be null) is called when it ends.
     */
    public static void playSound(Context context, String path, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // Reset stops any current sound and returns the reused player to the idle state that
            // setDataSource requires.
            mMediaPlayer.reset();
        }
        isPrepared = false;
        final MediaPlayer player = mMediaPlayer;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "play error " + what + "/" + extra);
                    mp.reset();
                    isPrepared = false;
                    // Returning true marks the error as handled, so the completion listener is not
                    // called after a failure.
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts playback only while this player is still the one held in the shared
                    // field.
                    if (mp == mMediaPlayer) {
                        isPrepared = true;
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(onCompletionListener);
            // URL schemes go through the Uri overload; anything else is taken as a plain file
            // path.
            if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
                player.setDataSource(context, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // Failures such as a missing file are only logged, and no callback fires.
            Log.e(TAG, "can't play " + path, e);
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
    }
}
