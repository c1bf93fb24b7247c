package com.belrimex.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video player view. setUp gives it a URL; startVideo plays it through the shared
 * JZMediaManager on a SurfaceView in the child with id surface_container. Only one player plays at
 * a time. A player can be shown full screen over its activity; backPress brings it back.
 */
public abstract class JZVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public static final String TAG = "JiaoZiVideoPlayer";

    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Set once the user agreed to play over a mobile network. */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;

    /** The player shown full screen, or null. */
    static JZVideoPlayer FULLSCREEN_PLAYER;

    public Object[] dataSourceObjects;
    public int currentUrlMapIndex = 0;
    public int currentState = -1;
    public int currentScreen = -1;
    public Object[] objects;

    protected ViewGroup textureViewContainer;
    protected SurfaceView surfaceView;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private int normalScreen;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                setProgressAndText(JZMediaManager.getCurrentPosition(), JZMediaManager.getDuration());
                mHandler.postDelayed(this, 300);
            }
        }
    };

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        textureViewContainer = (ViewGroup) findViewById(com.belrimex.koudaikamen.R.id.surface_container);
    }

    public void setUp(String url, int screen, Object... objects) {
        if (dataSourceObjects != null && url.equals(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex))) {
            return;
        }
        this.dataSourceObjects = new Object[]{url};
        this.currentUrlMapIndex = 0;
        this.currentScreen = screen;
        this.objects = objects;
        if (isCurrentPlay()) {
            // The shared player already plays this source for this view: keep its state.
            return;
        }
        if (JZMediaManager.getCurrentPlayer() == this) {
            JZMediaManager.release();
        }
        onStateNormal();
    }

    /**
     * True when the shared player is playing this view's current source for this view.
     */
    public boolean isCurrentPlay() {
        Object source = JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex);
        return source != null && JZMediaManager.getCurrentPlayer() == this
                && source.equals(JZMediaManager.getCurrentDataSource());
    }

    public void startVideo() {
        Object source = JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex);
        if (source == null) {
            return;
        }
        JZVideoPlayer previous = JZMediaManager.getCurrentPlayer();
        if (previous != null && previous != this) {
            previous.onStateNormal();
        }
        addSurface();
        onStatePreparing();
        JZMediaManager.prepare(getContext(), source, this);
    }

    protected void addSurface() {
        if (surfaceView != null) {
            textureViewContainer.removeView(surfaceView);
        }
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        textureViewContainer.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void removeSurface() {
        if (surfaceView != null) {
            textureViewContainer.removeView(surfaceView);
            surfaceView = null;
        }
    }

    /**
     * Logs a user action (a JZUserAction code) with the source and screen it happened on.
     */
    public void onEvent(int type) {
        Log.i(TAG, "onEvent " + type + " " + JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex)
                + " screen " + currentScreen + " [" + hashCode() + "]");
    }

    public void onStateNormal() {
        currentState = CURRENT_STATE_NORMAL;
        mHandler.removeCallbacks(progressTask);
        removeSurface();
    }

    public void onStatePreparing() {
        currentState = CURRENT_STATE_PREPARING;
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        mHandler.removeCallbacks(progressTask);
        mHandler.post(progressTask);
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
    }

    public void onStateAutoComplete() {
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        mHandler.removeCallbacks(progressTask);
        setProgressAndText(JZMediaManager.getDuration(), JZMediaManager.getDuration());
    }

    public void onStateError() {
        currentState = CURRENT_STATE_ERROR;
        mHandler.removeCallbacks(progressTask);
    }

    /** Called by JZMediaManager when the source is ready and playing. */
    public void onPrepared() {
        onStatePlaying();
    }

    /** Called by JZMediaManager when the source played to its end. */
    public void onAutoCompletion() {
        onEvent(JZUserAction.ON_AUTO_COMPLETE);
        onStateAutoComplete();
    }

    /** Called by JZMediaManager when the source can't be played. */
    public void onError(int what, int extra) {
        Log.e(TAG, "onError " + what + " - " + extra + " [" + hashCode() + "]");
        onStateError();
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            currentState = CURRENT_STATE_PLAYING_BUFFERING_START;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onStatePlaying();
        }
    }

    public void setBufferProgress(int bufferProgress) {
    }

    /** Shows the playing position; the standard player draws it. */
    public void setProgressAndText(int position, int duration) {
    }

    /**
     * Asks before playing over a mobile network. Agreeing remembers the answer for the process
     * and starts the video.
     */
    public abstract void showWifiDialog(int action);

    /**
     * Moves this player over its whole activity window.
     */
    public void startWindowFullscreen() {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Activity activity = scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalScreen = currentScreen;
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        FULLSCREEN_PLAYER = this;
        onEvent(JZUserAction.ON_ENTER_FULLSCREEN);
    }

    /**
     * Puts a full-screen player back where it was.
     */
    public void quitWindowFullscreen() {
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN || normalParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        currentScreen = normalScreen;
        normalParent = null;
        FULLSCREEN_PLAYER = null;
        onEvent(JZUserAction.ON_QUIT_FULLSCREEN);
    }

    /**
     * Back goes to the player first: a full-screen player returns to its place and true is
     * returned; otherwise false and the caller handles back.
     */
    public static boolean backPress() {
        if (FULLSCREEN_PLAYER != null) {
            FULLSCREEN_PLAYER.quitWindowFullscreen();
            return true;
        }
        return false;
    }

    /**
     * Stops whatever plays and resets its player.
     */
    public static void releaseAllVideos() {
        if (FULLSCREEN_PLAYER != null) {
            FULLSCREEN_PLAYER.quitWindowFullscreen();
        }
        JZVideoPlayer player = JZMediaManager.getCurrentPlayer();
        JZMediaManager.release();
        if (player != null) {
            player.onStateNormal();
        }
    }

    static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (JZMediaManager.getCurrentPlayer() == this) {
            JZMediaManager.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (JZMediaManager.getCurrentPlayer() == this) {
            JZMediaManager.setDisplay(null);
        }
    }
}
