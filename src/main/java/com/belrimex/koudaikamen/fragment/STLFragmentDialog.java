/*
 * Shows a downloaded STL model in a full-screen dialog with no title and no dimming. getInstance
 * stores the URL as an argument; onCreateView reads it and calls openfile. openfile downloads the
 * file into the 3D cache, reads it into bytes and signals the handler. The handler builds an
 * STLObject, whose finish callback creates or updates the STLView inside the frame. A repeating
 * runnable on the same handler keeps calling rotate until onDestroy clears the handler's queue.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.application.ApiConfig;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.stl.IOUtils;
import com.belrimex.util.stl.Log;
import com.belrimex.util.stl.STLObject;
import com.belrimex.util.stl.STLView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class STLFragmentDialog extends DialogFragment {
	private FrameLayout relativeLayout;
	private TextView tv_hint;
	private STLObject stlObject;
	private STLView stlView = null;
	private byte[] stlBytes;
	private Context context;

	/**
	 * Create a new instance of STLFragmentDialog, providing "url" as an
	 * argument.
	 */
	public static STLFragmentDialog getInstance(String url) {
		STLFragmentDialog f = new STLFragmentDialog();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features must be requested before content is added to the dialog window, so this
		// comes first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.stl, container);
		context = getActivity();
		initView(view);
		// Read before openfile runs, since the download uses this field; a missing argument gives
		// an empty string.
		url = getArguments().getString("url", "");

		openfile(null);
		// keep the model spinning by rotating it every 50 ms
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view exists only after a model has been parsed, so early ticks do nothing
				// but reschedule.
				if (stlView != null)
					stlView.rotate(0.0f);
				handler.postDelayed(this, 50);
			}
		}, 100);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();

		if (stlView != null) {
			Log.i("onResume");
			stlView.requestRedraw();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (stlView != null) {
			Log.i("onPause");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both the rotation runnable and any pending load message, so neither touches the
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
	}
	private void getSTLBytesRoate(final Context context, final String uri,
			final CallBack callBack) {
		downFile(uri, callBack);

	}

	void downFile(String url, final CallBack callBack) {

		OkHttpClientManager.downloadAsyn(url, ApiConfig.CACHE_3D_PATH,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtils.show("资源加载失败");
					}

					@Override
					public void onResponse(String response) {
						// The response is used as the path of the downloaded file, and the whole
						// file is read into memory. A read failure reports null, which the handler
						// turns into an error toast. A download failure only shows a toast and
						// never calls back, so the hint stays visible.
						InputStream inputStream = null;
						try {
							inputStream = new FileInputStream(
									new File(response));
							byte[] stlBytes = IOUtils.toByteArray(inputStream);
							callBack.onGet(stlBytes);
							System.out.println(stlBytes.length + "+++");

						} catch (IOException e) {
							e.printStackTrace();
							callBack.onGet(null);
						} finally {
							IOUtils.closeQuietly(inputStream);
						}
					}
				});

	}

	private void initView(View view) {
		tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		relativeLayout = (FrameLayout) view.findViewById(R.id.stlFrameLayout);
	}

	private byte[] getSTLBytes(final Context context, final Uri uri) {
		InputStream inputStream = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			return IOUtils.toByteArray(inputStream);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * fragment; downloaded bytes reach the views only through this handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tv_hint.setVisibility(View.GONE);
			if (stlBytes == null) {
				Toast.makeText(getActivity(),
						getString(R.string.error_fetch_data), Toast.LENGTH_LONG)
						.show();
			} else {
				stlObject = new STLObject(stlBytes, getActivity(),
						new FinishSTL());
			}
		}
	};

	public void openfile(File file) {
		// Removes any previous model view and its bytes before loading again, so FinishSTL then
		// builds a fresh view.
		if (stlView != null) {
			relativeLayout.removeAllViews();
			stlView.delete();
			stlView = null;
			stlBytes = null;
			System.gc();
		}
		try {
			getSTLBytesRoate(context, url, new CallBack() {
				@Override
				public void onGet(byte[] bytes) {
					stlBytes = bytes;
					handler.sendEmptyMessage(0);
				}
			});

		} catch (Exception e2) {
			Toast.makeText(context, getString(R.string.error_outbig),
					Toast.LENGTH_LONG).show();
		}
	}

	public interface CallBack {
		void onGet(byte[] bytes);
	}

	class FinishSTL implements STLObject.IFinishCallBack {

		@Override
		public void readstlfinish() {

			// The first parsed model creates the STLView and adds it to the frame; if a view
			// already exists, it is given the new model instead.
			if (null != stlObject) {
				if (null == stlView) {
					stlView = new STLView(context, stlObject);
					relativeLayout.addView(stlView);
				} else {
					stlView.setNewSTLObject(stlObject);
				}
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		WindowManager.LayoutParams lp = this.getDialog().getWindow()
				.getAttributes();
		// The window takes the full display size in pixels, e.g. 1080 by 1920 on such a screen,
		// with no dimming and a transparent background.
		lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
		lp.height = getActivity().getResources().getDisplayMetrics().heightPixels;
		lp.dimAmount = 0;
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getDialog().getWindow().setAttributes(lp);
	}
}
