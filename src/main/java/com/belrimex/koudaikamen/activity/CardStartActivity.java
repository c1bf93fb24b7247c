/*
 * Splash screen that shows a server-supplied ad image and checks the app version, then opens the
 * map screen for a logged-in user or the password login screen otherwise. onCreate sends handler
 * message 1, which arms a Timer, and starts the ad and version requests. When the timer fires it
 * navigates only if isVersionChecked is set and isToAD is not. The version response either leads
 * to CHECK_VERSION_CODE, which compares versions and shows a non-cancelable update dialog when the
 * server's is newer, or marks the check done and arms a new timer. Both flags are volatile because
 * callbacks write them and the Timer's thread reads them.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AppVersionInfo;
import com.belrimex.bean.LoadingImgInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.wxapi.update.UpdateDialogFragment;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CardStartActivity extends BaseActivity {
	private static final String tag = "CardStartActivity";

	/**
	 * Static reference to the latest instance, assigned in onCreate.
	 */
	public static CardStartActivity cardStartActivity;
	private static final int CHECK_VERSION_CODE = 111;
	private ImageView iv;
	Timer timer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Pending messages are removed so that none can arm a new timer after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	private FrameLayout fl_bg;
	LinearLayout fl_bg1;
	/**
	 * Delay in milliseconds between arming a timer and its navigation check.
	 */
	int mDelayed = 2000;
	/**
	 * Stays empty until the ad response supplies a link, and taps on the image are ignored while
	 * it is empty.
	 */
	String mWebURL = "";
	private Handler handler = new Handler() {
		private Intent intent;

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String msgStr = (String) msg.obj;
				}
				// Message 1 can arrive more than once: from onCreate, and again after the version
				// check. The previous timer is cancelled before a new one is created and held.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask ts = new TimerTask() {
					public void run() {
						// isToAD is set by an ad tap, the update dialog, or an earlier firing, so
						// at most one path leaves this screen. A timer that fires before the version
						// check is done leaves it to the timer that the check starts.
						if (!isToAD && isVersionChecked) {
							if (LocalData.getInstance().isLogin()) {
								intent = new Intent(CardStartActivity.this, TreasureHuntMapActivity.class);
							} else {
								intent = new Intent(CardStartActivity.this, PwdLoginActivity.class);
							}
							isToAD = true;
							startActivity(intent);
							finish();
						}
					}
				};
				timer.schedule(ts, mDelayed);
				break;
			case CHECK_VERSION_CODE:
				String oldVer = (String) msg.obj;
				// The server version must be an integer string, because parseInt throws otherwise.
				checkUpdateByTest(Integer.parseInt(oldVer));
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// The first navigation timer starts right away, but leaves only after the version check.
		handler.sendEmptyMessage(1);
		cardStartActivity = this;
		getBackGroundImage();
		File filePath_Data = new File(FileUtils.mFilePath_Data);

		FileUtils.initAssetsFile(this, "mystyle.data");

		iv = (ImageView) findViewById(R.id.iv);
		fl_bg = (FrameLayout) findViewById(R.id.fl_bg);

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mWebURL.isEmpty()) {
					// isToAD is set first so the pending timer does not also navigate.
					isToAD = true;
					Intent intent = new Intent(CardStartActivity.this, StartWebViewActivity.class);
					intent.putExtra("url", mWebURL);
					startActivity(intent);
					finish();
				}
			}
		});
		fl_bg1 = (LinearLayout) findViewById(R.id.fl_bg1);
		getVersionCodeFromNet();

	}

	private void getBackGroundImage() {
		Map<String, String> params = new HashMap<String, String>();
		// The token comes from the stored login info.
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		OkHttpClientManager.postAsyn("https://app.example/mkm/api/common/loadingImg", new OkHttpClientManager.ResultCallback<BaseDataResult<LoadingImgInfo>>() {
			@Override
			public void onError(Request request, Exception e) {
				getlDialog().dismiss();
			}

			@Override
			public void onResponse(BaseDataResult<LoadingImgInfo> response) {
				getlDialog().dismiss();
				if (response != null) {
					// An error code of "0" means success: the image is loaded by its id and its
					// link is kept for a tap.
					if (response.getErrorCode().equals("0")) {
						imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + response.getData().getImg(), iv, getOptions(null));
						mWebURL = response.getData().getUrl();
						fl_bg1.setVisibility(View.VISIBLE);
					} else {
						fl_bg1.setVisibility(View.GONE);
						ToastUtils.show(response.getErrorMsg());
					}
				}
			}
		}, params);
	}

	private void checkUpdateByTest(int LastVerCode) {
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int appVersion = info.versionCode; // 版本号
			// Example: installed 5 and server 7 shows the update dialog, and with isToAD true the
			// splash never leaves on its own. Installed 7 and server 7 marks the check done and
			// arms a new timer, which leaves after mDelayed.
			if (appVersion < LastVerCode) {
				isToAD = true;
				UpdateDialogFragment udf = UpdateDialogFragment.getInstance(update, 0);
				udf.setCancelable(false);
				udf.setDismissCallback(new UpdateDialogFragment.DismissCallback() {

					@Override
					public void onDismiss() {
					}
				}).show(getSupportFragmentManager(), "update");

			} else {
				isVersionChecked = true;
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	AppVersionInfo update;

	private void getVersionCodeFromNet() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", "1");
		OkHttpClientManager.postAsyn("https://app.example/mkm/api/common/appVerion", new OkHttpClientManager.ResultCallback<BaseDataResult<AppVersionInfo>>() {

			@Override
			public void onError(Request request, Exception e) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "获取最新版本失败";
				// A network failure still counts as checked, so the splash leaves after the delay.
				isVersionChecked = true;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(BaseDataResult<AppVersionInfo> response) {
				if (response != null) {
					if (response.getErrorCode().equals("0")) {
						// The update URL is stored globally and the data is kept in update for the
						// dialog, before the comparison runs.
						BaseConstants.UPDATE_URL = response.getData().getUrl();
						Message msg = new Message();
						msg.what = CHECK_VERSION_CODE;
						msg.obj = response.getData().getVersion();
						update = response.getData();
						handler.sendMessage(msg);
					} else {
						// A non-zero error code also counts as checked.
						isVersionChecked = true;
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, params);
	}

	volatile boolean isToAD = false;
	volatile boolean isVersionChecked = false;
	Intent intent = null;

	/**
	 * Downloads url into ApiConfig.basePath, and type decides where the resulting path is kept: 0
	 * and 1 set sound paths, and 2 treats the file as the user icon. On error the same download is
	 * issued again with the same arguments.
	 */
	void downFile(final String url, final int type) {
		OkHttpClientManager.downloadAsyn(url, ApiConfig.basePath, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				downFile(url, type);
			}

			@Override
			public void onResponse(final String response) {
				if (type == 0) {
					BaseConstants.sfx_pickup_coin = response;
				} else if (type == 1) {
					BaseConstants.sfx_open_container = response;
				} else if (type == 2) {
					try {
						// The icon file is compressed with a limit of 11 * 1024, which is 11264.
						ImageUtils.compressImg(new File(response), 11 * 1024, CardStartActivity.this, true, true);
					} catch (IOException e) {
						e.printStackTrace();
					}
					iconFile = new File(response);
					// The key is the path with its dots and slashes removed. For example,
					// "/a/b.png" becomes "abpng", stored with the file's last-modified time.
					LoginUtil.saveLastModified(response.replace(".", "").replace("/", ""), iconFile.lastModified() + "");
					BaseConstants.UserIconPath = response;
					BaseConstants.UserIconDrawable = ImageUtils.getDrawableByPath(response);
					LoginUtil.saveFilePath("UserIconDrawable", response);
				}
			}
		});
	}

	File iconFile;
}
