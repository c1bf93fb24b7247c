/*
 * Binds the views of the layout named by getLayoutId() and turns user input and player state
 * changes into media calls and control updates. Taps on the start button or thumbnail move through
 * the player's states: start, pause, resume or restart. Before a remote source streams off Wi-Fi,
 * a mobile-data prompt comes first. The full-screen button toggles window mode and relabels
 * itself. The superclass's state callbacks show or hide the thumbnail, loading spinner and
 * play/pause icon, and progress reports fill the seek bar as a percentage of the length. Dragging
 * the seek bar previews the time, and releasing it seeks through JZMediaManager.
 */
package com.belrimex.videoplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrimex.koudaikamen.R;

/**
 * The player with its controls (layout jz_layout_standard): the thumbnail shown before playing,
 * a start/pause button, a loading indicator, a title, and a bottom bar with position, seek bar,
 * length and a full-screen button.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public ImageView thumbImageView;
    public ImageView startButton;
    public ProgressBar loadingProgressBar;
    public TextView titleTextView;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public SeekBar progressBar;
    public TextView fullscreenButton;

    public JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImageView = (ImageView) findViewById(R.id.thumb);
        startButton = (ImageView) findViewById(R.id.start);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);
        titleTextView = (TextView) findViewById(R.id.title);
        currentTimeTextView = (TextView) findViewById(R.id.current);
        totalTimeTextView = (TextView) findViewById(R.id.total);
        progressBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        fullscreenButton = (TextView) findViewById(R.id.fullscreen);
        // The thumbnail and the start button share one branch in onClick, so tapping the preview
        // image acts exactly like the button.
        thumbImageView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        // Taps on the video area reach onClick as R.id.surface_container, which only reports a
        // blank-area click event.
        textureViewContainer.setOnClickListener(this);
        // This class handles its own seek bar: onProgressChanged previews the time during a drag,
        // and onStopTrackingTouch performs the seek.
        progressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // Only the first extra object is read, as the title; a missing or null first element
        // leaves the title text as it was.
        if (objects != null && objects.length > 0 && objects[0] != null) {
            titleTextView.setText(objects[0].toString());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start || id == R.id.thumb) {
            // With no data source, or none at currentUrlMapIndex, a tap does nothing in any state.
            if (dataSourceObjects == null || JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex) == null) {
                return;
            }
            // A fresh player and one that failed both start from scratch; the remaining states are
            // handled by the branches below.
            if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
                String source = JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString();
                // Sources beginning with "file" or "/" never prompt. A remote source without Wi-Fi
                // prompts on each tap until WIFI_TIP_DIALOG_SHOWED is set by the dialog's positive
                // button, and after that it starts directly.
                if (!source.startsWith("file") && !source.startsWith("/")
                        && !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    // The tap ends here; playback then starts only from the dialog's positive
                    // button.
                    showWifiDialog(JZUserAction.ON_CLICK_START_ICON);
                    return;
                }
                startVideo();
                onEvent(currentState == CURRENT_STATE_ERROR ? JZUserAction.ON_CLICK_START_ERROR : JZUserAction.ON_CLICK_START_ICON);
            } else if (currentState == CURRENT_STATE_PLAYING) {
                // The pause event is reported before the media pauses, then the controls switch to
                // the paused look.
                onEvent(JZUserAction.ON_CLICK_PAUSE);
                JZMediaManager.pause();
                onStatePause();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                onEvent(JZUserAction.ON_CLICK_RESUME);
                JZMediaManager.start();
                onStatePlaying();
            } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                // After playback has finished, a tap plays the same source again through
                // startVideo.
                onEvent(JZUserAction.ON_CLICK_START_AUTO_COMPLETE);
                startVideo();
            }
        } else if (id == R.id.fullscreen) {
            // Toggles the window mode, then relabels the button from currentScreen as it now
            // stands.
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                quitWindowFullscreen();
            } else {
                startWindowFullscreen();
            }
            updateFullscreenText();
        } else if (id == R.id.surface_container) {
            onEvent(JZUserActionStandard.ON_CLICK_BLANK);
        }
    }

    @Override
    public void showWifiDialog(final int action) {
        // The dialog is built anew on every call. The negative button only dismisses it, so the
        // player keeps its state and the next tap prompts again.
        new AlertDialog.Builder(getContext())
                .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before startVideo so that later taps in onClick skip the prompt.
                        WIFI_TIP_DIALOG_SHOWED = true;
                        startVideo();
                        onEvent(JZUserAction.ON_CLICK_START_WIFIDIALOG);
                    }
                })
                .setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        // The platform's stock play icon is used here and in the pause, completion and error
        // states; the pause icon appears only while playing.
        startButton.setImageResource(android.R.drawable.ic_media_play);
        loadingProgressBar.setVisibility(GONE);
        // With duration 0 the guard in setProgressAndText gives progress 0 instead of dividing by
        // zero, and both labels show stringForTime(0).
        setProgressAndText(0, 0);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        // A tap while preparing matches no branch of onClick and does nothing.
        startButton.setVisibility(GONE);
        loadingProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // The thumbnail is hidden once playing starts and shown again only in the normal and
        // completed states.
        thumbImageView.setVisibility(GONE);
        loadingProgressBar.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        loadingProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        // On error the spinner is cleared and the play icon offered, so the next tap takes the
        // CURRENT_STATE_ERROR branch of onClick and starts over.
        loadingProgressBar.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        // Buffered progress is drawn as the seek bar's secondary progress, behind the play
        // position.
        progressBar.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void setProgressAndText(int position, int duration) {
        // Progress is a percentage of the length, matching the seek bar's default maximum of 100.
        // The 100L makes the multiplication long, so large positions don't overflow int. Example:
        // position 30000 of duration 120000 gives 3000000 / 120000 = 25.
        progressBar.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
        currentTimeTextView.setText(JZUtils.stringForTime(position));
        totalTimeTextView.setText(JZUtils.stringForTime(duration));
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        updateFullscreenText();
    }

    @Override
    public void quitWindowFullscreen() {
        super.quitWindowFullscreen();
        updateFullscreenText();
    }

    private void updateFullscreenText() {
        // The label depends only on currentScreen, so it must run after the superclass has changed
        // the screen mode.
        fullscreenButton.setText(currentScreen == SCREEN_WINDOW_FULLSCREEN ? "退出全屏" : "全屏");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time label; progress set by setProgressAndText also fires
        // this callback and is ignored here. The percentage is turned back into a position:
        // progress 25 with duration 120000 shows stringForTime(30000).
        if (fromUser) {
            currentTimeTextView.setText(JZUtils.stringForTime(progress * (long) JZMediaManager.getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only on release and only while playing or paused. The same long
        // arithmetic as onProgressChanged turns the percentage into a position.
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            onEvent(JZUserAction.ON_SEEK_POSITION);
            JZMediaManager.seekTo((int) (seekBar.getProgress() * (long) JZMediaManager.getDuration() / 100));
        }
    }
}
