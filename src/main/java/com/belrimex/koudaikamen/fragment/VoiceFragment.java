/*
 * Full-screen dialog that records audio while its button is held and returns an MP3 path with a
 * length in seconds. A press creates an AudioRecorder2Mp3Util that writes test.raw and test.mp3
 * under ApiConfig.CACHE_VD_PATH, and starts it. Once the util reports a start with audio, a
 * one-second handler loop counts up time and shows it in tv_voice. Release stops and converts the
 * file; if at least one tick ran, it passes the path and time to ICallBack and dismisses. Cancel
 * stops without reporting, and the touch handler and the tick share util, time and isPause.
 */
package com.belrimex.koudaikamen.fragment;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.AudioRecorder2Mp3Util;

import java.io.File;

public class VoiceFragment extends DialogFragment implements View.OnClickListener {

    private Button btn_voice;
    private TextView tv_voice;
    private Uri imageUri;
    private boolean canClean = false;
    private String fileName;
    private File file;
    private ICallBack callBack;

    /**
     * Stores fileName under "fileName" for onCreate; the recording paths themselves use fixed
     * names.
     */
    public static VoiceFragment getInstance(String fileName) {
        VoiceFragment voiceFragment = new VoiceFragment();
        Bundle b = new Bundle();
        b.putString("fileName", fileName);
        voiceFragment.setArguments(b);
        return voiceFragment;
    }

    public void setCallback(ICallBack handle) {
        this.callBack = handle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            fileName = b.getString("fileName");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature runs here, before the inflated view becomes the dialog's content, which
        // Window requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_publish_voice, container);
        try {
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View v) throws Exception {
        tv_voice = (TextView) v.findViewById(R.id.tv_voice);
        btn_voice = (Button) v.findViewById(R.id.btn_voice);
        tv_voice.setVisibility(View.INVISIBLE);
        btn_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press uses its own util: it is created lazily and set to null after
                        // release, cancel or a failed start, so the next press builds a new one
                        // with the same two paths.
                        if (util == null) {
                            url_mp3 = ApiConfig.CACHE_VD_PATH + "test.mp3";
                            url_raw = ApiConfig.CACHE_VD_PATH + "test.raw";
                            util = new AudioRecorder2Mp3Util(null, url_raw, url_mp3);

                        }
                        if (canClean) {
                            util.cleanFile(3);
                        } // cleans files of the previous recording
                        // If starting fails, a toast asks the user to check the recording
                        // permission and the util is dropped. canClean and time keep their old
                        // values, and the following release finds no util.
                        try {
                            util.startRecording();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("请检查录音权限是否开启！");
                            util.close();
                            util = null;
                            return true;
                        }
                        canClean = true;
                        isPause = false;
                        time = 0;
                        // The tick begins only when the util reports that recording started and
                        // audio is present.
                        util.setonStartListener(new AudioRecorder2Mp3Util.OnStartListener() {
                            @Override
                            public void onStart(boolean isStart) {
                                if (isStart) {
                                    if (util.isAudio()) {
                                        // Each tick shows the current count and then increments
                                        // it, first at once and then every second. Held about 2.5
                                        // s after start, the label shows 0'', 1'', 2'' and time is
                                        // left at 3, which a release reports.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (isPause) {
                                                    tv_voice.setVisibility(View.INVISIBLE);
                                                } else {
                                                    tv_voice.setVisibility(View.VISIBLE);
                                                    tv_voice.setText(time + "''");
                                                    time++;
                                                    handler.postDelayed(this, 1000);
                                                }
                                            }
                                        });
                                    } else {
                                        // If no audio is being captured, time is set to -1. A
                                        // release then skips both the too-short message and the
                                        // callback.
                                        time = -1;
                                    }
                                }
                            }
                        });
                        break;
                    case MotionEvent.ACTION_UP:
                        // isPause is set before the handler is cleared, so a tick that still runs
                        // hides the label and stops rescheduling.
                        isPause = true;
                        handler.removeCallbacksAndMessages(null);
                        if (util != null) {
                            util.stopRecordingAndConvertFile();
                            util.close();
                            util = null;
                            // 0 means the release came before the first tick ran.
                            if (time == 0) {
                                ToastUtils.show("录制时间过短");
                            } else if (time > 0) {
                                callBack.handle(url_mp3, time);
                                dismissAllowingStateLoss();
                            }

                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isPause = true;
                        tv_voice.setVisibility(View.INVISIBLE);
                        handler.removeCallbacksAndMessages(null);
                        if (util != null) {
                            util.stopRecordingAndConvertFile();
                            util.close();
                            util = null;
                        }
                        break;
                }
                // Returning true consumes every touch on the button, so its own click handling
                // does not run.
                return true;
            }
        });

    }
    /**
     * Recorder for the current press; null between presses.
     */
    AudioRecorder2Mp3Util util = null;

    boolean isPause;
    /**
     * Seconds counted by the tick: 0 before the first tick, -1 when no audio is captured.
     */
    int time;
    Handler handler = new Handler();
    String url_mp3;
    String url_raw;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                dismiss();
                break;
        }
    }

    /**
     * Sizes the dialog window to the full screen, centred, with a transparent background so only
     * the layout shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Receives the MP3 path and the counted seconds, which are at least 1 whenever it is called.
     */
    public interface ICallBack {
        void handle(String str, int time);
    }


}
