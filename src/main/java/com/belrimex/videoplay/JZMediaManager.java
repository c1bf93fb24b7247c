/*
 * Keeps one MediaPlayer, the source it plays and the JZVideoPlayer that requested it in a lazily
 * created singleton, and forwards that MediaPlayer's callbacks to that player. prepare swaps in a
 * fresh MediaPlayer, and playback starts by itself in onPrepared; until then, start, pause and
 * seekTo do nothing and the position getters return 0. setDisplay remembers the surface so that a
 * MediaPlayer created later is attached to it too. Each callback first checks that it comes from
 * the current MediaPlayer, so events from a released one are dropped.
 */
package com.belrimex.videoplay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * The one MediaPlayer shared by every JZVideoPlayer. Only one video plays at a time: preparing a
 * new source releases the previous one. Player callbacks go to the player that started the source.
 */
public class JZMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    public static final String TAG = "JiaoZiVideoPlayer";

    /**
     * Created on the first call to instance(); the null check has no locking.
     */
    private static JZMediaManager instance;

    /**
     * null when nothing is loaded, and after a release or an error.
     */
    MediaPlayer mediaPlayer;
    Object currentDataSource;
    JZVideoPlayer currentPlayer;
    SurfaceHolder surfaceHolder;
    /**
     * True only from onPrepared until the next release; it guards every call that MediaPlayer
     * allows only in a prepared state.
     */
    boolean prepared;

    public static JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }

    /**
     * Starts loading url for player. Playback starts when the source is prepared.
     */
    public static void prepare(Context context, Object url, JZVideoPlayer player) {
        JZMediaManager m = instance();
        // The old MediaPlayer is released before the fields point at the new source, so its late
        // callbacks fail the mp == mediaPlayer check.
        m.releasePlayer();
        m.currentDataSource = url;
        m.currentPlayer = player;
        m.prepared = false;
        try {
            m.mediaPlayer = new MediaPlayer();
            m.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m.mediaPlayer.setOnPreparedListener(m);
            m.mediaPlayer.setOnCompletionListener(m);
            m.mediaPlayer.setOnErrorListener(m);
            m.mediaPlayer.setOnInfoListener(m);
            m.mediaPlayer.setOnBufferingUpdateListener(m);
            // The source's toString is parsed as a Uri, so url may be any object whose string form
            // is a Uri; a null url throws here and lands in the catch.
            m.mediaPlayer.setDataSource(context, Uri.parse(url.toString()));
            // A surface created before this prepare is attached now, because its surfaceCreated
            // may already have fired.
            if (m.surfaceHolder != null) {
                m.mediaPlayer.setDisplay(m.surfaceHolder);
            }
            m.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed: " + url, e);
            m.releasePlayer();
            // The failure is reported with zeros for what and extra, while currentDataSource and
            // currentPlayer still name this request.
            player.onError(0, 0);
        }
    }

    /**
     * The surface the video is drawn on; null when the player's surface went away.
     */
    public static void setDisplay(SurfaceHolder holder) {
        JZMediaManager m = instance();
        // Kept even when there is no MediaPlayer, so the next prepare can use it.
        m.surfaceHolder = holder;
        if (m.mediaPlayer != null) {
            try {
                m.mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "setDisplay failed", e);
            }
        }
    }

    public static void start() {
        JZMediaManager m = instance();
        if (m.mediaPlayer != null && m.prepared) {
            m.mediaPlayer.start();
        }
    }

    public static void pause() {
        JZMediaManager m = instance();
        // isPlaying is checked so that a pause after completion, or while already paused, is
        // skipped.
        if (m.mediaPlayer != null && m.prepared && m.mediaPlayer.isPlaying()) {
            m.mediaPlayer.pause();
        }
    }

    public static void seekTo(int msec) {
        JZMediaManager m = instance();
        if (m.mediaPlayer != null && m.prepared) {
            m.mediaPlayer.seekTo(msec);
        }
    }

    public static int getCurrentPosition() {
        JZMediaManager m = instance();
        // Returns 0 before prepare completes, so a progress read right after a new prepare shows
        // no position.
        return m.mediaPlayer != null && m.prepared ? m.mediaPlayer.getCurrentPosition() : 0;
    }

    public static int getDuration() {
        JZMediaManager m = instance();
        return m.mediaPlayer != null && m.prepared ? m.mediaPlayer.getDuration() : 0;
    }

    public static Object getCurrentDataSource() {
        return instance().currentDataSource;
    }

    public static JZVideoPlayer getCurrentPlayer() {
        return instance().currentPlayer;
    }

    /**
     * Stops and frees the shared player; the source and its player are forgotten.
     */
    public static void release() {
        JZMediaManager m = instance();
        m.releasePlayer();
        // Unlike releasePlayer, this also forgets the source and the player, so getCurrentPlayer
        // returns null afterwards.
        m.currentDataSource = null;
        m.currentPlayer = null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
            mediaPlayer = null;
        }
        // Reset even when no MediaPlayer existed, so prepared is false whenever mediaPlayer is
        // null.
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare that finishes on a MediaPlayer that has since been replaced.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        // Playback starts here without waiting for start(), and the player is told afterwards.
        mp.start();
        if (currentPlayer != null) {
            currentPlayer.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && currentPlayer != null) {
            currentPlayer.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && currentPlayer != null) {
            // The player is saved before releasePlayer, which clears the MediaPlayer but keeps
            // currentPlayer. Returning true marks the error as handled, so MediaPlayer does not
            // also call onCompletion.
            JZVideoPlayer player = currentPlayer;
            releasePlayer();
            player.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && currentPlayer != null) {
            currentPlayer.onInfo(what, extra);
        }
        // Returning false reports the info as not handled here.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer && currentPlayer != null) {
            // percent is how much of the stream has been buffered, from 0 to 100.
            currentPlayer.setBufferProgress(percent);
        }
    }
}
