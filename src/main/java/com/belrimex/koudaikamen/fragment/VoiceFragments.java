/*
 * Records audio while a button is held and reports the result through ICallBack. A press creates
 * or reuses an AudioRecorder2Mp3Util that writes a raw file and an mp3 file under
 * ApiConfig.CACHE_VD_PATH, and starts it. When the recorder reports a start with audio, a handler
 * runnable counts seconds into tv_voice. A release or cancel stops, converts and closes the
 * recorder, and only a release with a positive count passes the mp3 path and count to the
 * callback. Tapping tv_voice plays the last mp3 through MediaManager, which is paused and released
 * in onDestroy.
 */
package com.belrimex.koudaikamen.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.AudioRecorder2Mp3Util;
import com.belrimex.util.MediaManager;
import com.belrimex.util.StringUtils;

import java.io.File;

public class VoiceFragments extends BaseFragment implements View.OnClickListener{
	private Button btn_voice;
	private TextView tv_voice;
	private File file;
	private Uri imageUri;
	private String fileName;
	private boolean canClean=false;
	/**
	 * Must be set before a recording can end with a positive count, because the release branch
	 * calls it directly.
	 */
	private ICallBack callBack;

	/**
	 * 录音完成回调
	 */
	public static interface ICallBack{
		public abstract void handle(String url, int seconds);
	}

	public static VoiceFragments getInstance(String fileName) {
		VoiceFragments sf =new VoiceFragments();
		Bundle bundle=new Bundle();
		bundle.putString("fileName", fileName);
		sf.setArguments(bundle);
		return sf;
	}

	public void setCallback(ICallBack callBack){
		this.callBack=callBack;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if (bundle!=null){
			fileName = bundle.getString("fileName");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_publish_voice1, container, false);

		try {
			// If setup throws, the exception is only printed and the inflated view is still
			// returned.
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;

	}
	private void initView(View view) throws Exception{
		tv_voice = (TextView) view.findViewById(R.id.tv_voice);
		btn_voice = (Button) view.findViewById(R.id.btn_voice);
		tv_voice.setVisibility(View.VISIBLE);
		btn_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onToucher(v, event);
				// Returning true consumes ACTION_DOWN, so the later UP and CANCEL events for the
				// same press keep arriving here.
				return true;
			}
		});
		tv_voice.setOnClickListener(this);
	}
	public void initText() {
		// ShareActivity calls this from its first onPageSelected, before this page has a view.
		if (tv_voice != null) tv_voice.setText("''");
	}
	Handler handler = new Handler();
	/**
	 * Number of ticks run for the current press. It is 0 at press and -1 when the recorder starts
	 * without audio.
	 */
	int time;
	AudioRecorder2Mp3Util util = null;
	String url_mp3;
	String url_raw;
	boolean isPause;
	boolean isPermission;
	@SuppressWarnings("deprecation")
	public boolean onToucher(View view, MotionEvent event) {
		int position = event.getAction();
		switch (position) {
		// Stops and closes the recorder the same way a release does, but never calls the callback,
		// and it resets the label.
		case MotionEvent.ACTION_CANCEL:
			isPause=true;
			tv_voice.setText("''");
			handler.removeCallbacksAndMessages(null);
			if (util!=null){
				util.stopRecordingAndConvertFile();
				util.close();
				util=null;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (util==null) {
				// Both paths are fixed, so each recording overwrites the previous files, and a tap
				// on tv_voice replays only the latest one.
				url_mp3 = ApiConfig.CACHE_VD_PATH +"test.mp3";
				url_raw = ApiConfig.CACHE_VD_PATH +"test.raw";

				util = new AudioRecorder2Mp3Util(null, url_raw, url_mp3);
			}
			// canClean is false only until the first press, so the old files are cleaned from the
			// second press onward.
			if (canClean) {
				util.cleanFile(1 | 1 << 1);
			}
			try {
				// Set before trying; a throw clears it, so the release that follows skips both the
				// short-recording check and the callback.
				isPermission=true;
				util.startRecording();
			} catch (Exception e) {
				e.printStackTrace();
				isPermission=false;
				ToastUtils.show("请检查录音权限是否开启！");
			}
			canClean = true;
			time = 0;
			isPause = false;
			util.setonStartListener(new AudioRecorder2Mp3Util.OnStartListener() {
				@Override
				public void onStart(boolean value) {
					if (value) {
						if (util.isAudio()) {
							// The first run shows 0'' at once and sets time to 1. For example,
							// holding about 2.5 s runs ticks at 0, 1 and 2 s, so the label shows
							// 2'' and time is 3 at release.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (isPause) {
										return;
									}
									tv_voice.setVisibility(View.VISIBLE);
									tv_voice.setText("" + time + "''");
									time++;
									handler.postDelayed(this, 1000);
								}
							});

						} else {
							// -1 matches neither release branch, so that press ends with no toast
							// and no callback.
							time = -1;
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.show("请检查录音权限是否开启！");
								}
							});
						}
					}
				}
			});
			break;
		case MotionEvent.ACTION_UP://不走cancel
			// isPause makes any tick that the start listener posts after this point return without
			// rescheduling itself.
			isPause=true;
			handler.removeCallbacksAndMessages(null);
			if (util!=null){
					util.stopRecordingAndConvertFile();
					util.close();
					util=null;
					if (isPermission) {
						// 0 means no tick ran, for example when the button is released before the
						// recorder reported its start.
						if (time == 0) {
							tv_voice.setText("''");
							ToastUtils.show("录制时间过短");
							break;
						} else if (time > 0) {
							callBack.handle(url_mp3, time);
						}
					}
			}
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_voice:
			if (!StringUtils.isEmpty(url_mp3)) {
				MediaManager.playSound(getActivity(),url_mp3,null);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MediaManager.pause();
		MediaManager.release();
	}

}
