/*
 * A variant of a photo sheet that stays invisible. Once its view is built, a simulated tap on the
 * gallery option after 100 ms starts a picker for the caller's MIME type and closes the sheet. The
 * picker app is chosen from the activities that PackageManager resolves and is launched from the
 * host activity. On return, a nonzero clip type sends the image to the system crop screen, which
 * saves it as clip.png for ICallBack. Otherwise comImg passes non-image paths straight through, or
 * compresses images and reports them to whichever callbacks are set.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrimex.application.ApiConfig;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 拍照或选图相册DialogFragment
 */
public class CameraDialogFragment1 extends DialogFragment implements View.OnClickListener {
	private final int CAMERA_REQUEST = 1; // 拍照
	private final int PHOTO_REQUEST = 2; // 图库选图
	private final int PHOTO_CLIP = 3; // 裁剪图片
	View view;

	private Activity activity;

	String mimeType; // 单个MimeType

	private int clipType;// 图片裁剪参数 上传1头像 2背景 0不裁剪
	private TextView tv_photo_camera;
	private TextView tv_photo_pic;

	private String fileName;
	private String path;
	private ICallBack callBack;
	private ICallBackPath callBackPath;
	private Uri imageUri;
	private File file;
	private Intent intent;

	private Bitmap photo;

	// 接口 只获取url
	public interface ICallBack {
		void handleBitmap(String path);
	}

	// 接口 获取url和bitmap对象
	public interface ICallBackPath {
		void handleBitmapAndPath(Bitmap photo, String path);
	}

	public static CameraDialogFragment1 getInstance(int clipType, String fileName ) {
		CameraDialogFragment1 fragment = new CameraDialogFragment1();
		Bundle bundle = new Bundle();
		bundle.putInt("clipType", clipType);
		bundle.putString("fileName", fileName);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setCallback(ICallBack callback) {
		this.callBack = callback;
	}

	public void setCallBackPath(ICallBackPath callBackPath) {
		this.callBackPath = callBackPath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (null != bundle) {
			clipType = bundle.getInt("clipType");
			fileName = bundle.getString("fileName");

		}
	}

	// 增加 mimeType
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 设置没有标题样式，必须放在setContentView之前
		view = inflater.inflate(R.layout.fragment_photo, container);
		setView(view);
		return view;
	}

	private void setView(final View view) {

		view.findViewById(R.id.tv_photo_camera).setOnClickListener(this);
		view.findViewById(R.id.tv_photo_pic).setOnClickListener(this);
		view.findViewById(R.id.tv_photo_cancle).setOnClickListener(this);
		activity = getActivity();
		// The sheet stays invisible. The delayed click below opens the gallery picker, and onClick
		// then dismisses the sheet, so the user sees only the picker.
		view.setVisibility(View.INVISIBLE);
		// 延时100毫秒模拟点击“相册”
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.findViewById(R.id.tv_photo_pic).performClick();
			}
		}, 100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_photo_camera:// 拍照上传
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the photo to this file; the camera branch of
			// onActivityResult then checks that the file exists.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ApiConfig.CACHE_IMG_TEMP_PATH, fileName)));
			activity.startActivityForResult(intent, CAMERA_REQUEST);

			break;
		case R.id.tv_photo_pic:// 相册选图
			try {

				 PackageManager pm = getActivity().getPackageManager();
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setAction(Intent.ACTION_PICK);
				// This Intent is only a query: it asks PackageManager which activities handle
				// ACTION_PICK for mimeType, and the file Uri gives it a data part.
				intent.setDataAndType(Uri.fromParts("file", " ", null), mimeType);
				List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
				// 取最后一个名称含“图”或“相册”的应用，没有则用第一个
				int index = 0;
				// Later matches overwrite earlier ones. With labels ["文件", "相册", "图库"], index ends
				// at 2; with no match, it stays 0.
				for (int i = 0; i < resInfo.size(); i++) {
					if(resInfo.get(i).loadLabel(pm).toString().contains("图")||resInfo.get(i).loadLabel(pm).toString().contains("相册")){
						index = i;
					}
				}
				
				Intent LaunchIntent = new Intent(); 
				// An empty resolve list makes get(index) throw. The catch below only logs it, so
				// no picker opens, yet the sheet is still dismissed.
				LaunchIntent.setComponent(new ComponentName(resInfo.get(index).activityInfo.packageName, resInfo.get(index).activityInfo.name));
				LaunchIntent.setAction(Intent.ACTION_PICK); 
				// The launch targets the chosen activity explicitly and asks for MediaStore images
				// of the given mimeType.
				LaunchIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);
				activity.startActivityForResult(LaunchIntent, PHOTO_REQUEST);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_photo_cancle:
			dismiss();
			break;
		}
		// Runs after every branch, including the simulated gallery tap, so the sheet closes as
		// soon as an external screen starts.
		dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();

		// styling
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		// Full screen width, anchored at the bottom, with a transparent window background.
		layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
		layoutParams.gravity = Gravity.BOTTOM;
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 拍照
		case CAMERA_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				if (clipType != 0) {
					File picture = new File(ApiConfig.CACHE_IMG_TEMP_PATH + fileName);
					path = picture.getAbsolutePath();
					if (picture.exists()) {
						photoClip(Uri.fromFile(picture));
					}
				} else {
					File picture = new File(ApiConfig.CACHE_IMG_TEMP_PATH + fileName);
					if (picture.exists()) {
						comImg(picture.getAbsolutePath());
					}
				}

			}
			break;
		// 相册选图
		case PHOTO_REQUEST:
			// resultCode is not checked here; only a null result Intent stops the flow.
			if (data != null) {
				if (clipType != 0) {
					try {
						path = FileUtils.getPath(activity, data.getData());
					} catch (Exception e) {
						e.printStackTrace();
					}
					photoClip(data.getData());
				} else {
					Uri uri = data.getData();
					String imagePathString = null;
					if (uri == null) {
						comImg(imagePathString);
						break;
					}
					// A content Uri is resolved through ImageUtils. A file Uri loses its scheme
					// prefix and is percent-decoded, so %20 turns back into a space.
					if (uri.toString().contains("content://")) {
						imagePathString = ImageUtils.getAbsoluteImagePath(activity, uri);
					} else if (uri.toString().contains("file:///")) {
						imagePathString = uri.toString().replace("file:///", "");

						try {
							imagePathString = URLDecoder.decode(imagePathString, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						try {
							if (imagePathString != null) {
								imagePathString = URLDecoder.decode(imagePathString, "utf-8");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					comImg(imagePathString);
				}

			}
			break;
		// 裁剪返回
		case PHOTO_CLIP:
			if (resultCode == Activity.RESULT_OK) {
				// The crop output is always the fixed clip.png set in photoClip. callBack is
				// called without a null check, so it must be set for cropping.
				callBack.handleBitmap(ApiConfig.CACHE_IMG_TEMP_PATH + "clip.png");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片
	 */
	private void photoClip(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Type 1 yields a square 150×150 image and type 2 a 3:2 image of 600×400. Other nonzero
		// types launch the crop with no size preset.
		switch (clipType) {
		case 1:// 1头像
			intent.putExtra("aspectX", 1);// 设置剪切框的宽高比
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);// 保存图片的分辨率
			intent.putExtra("outputY", 150);
			break;
		case 2:// 2背景图
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 400);
			break;
		}
		intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回 fasle为直接裁剪图片

		// 图片保存路径
		file = new File(ApiConfig.CACHE_IMG_TEMP_PATH + "clip.png");
		// Every crop overwrites the same clip.png, which the PHOTO_CLIP branch then reports.
		intent.putExtra("output", Uri.fromFile(file));
		activity.startActivityForResult(intent, PHOTO_CLIP);
	}

	/**
	 * 200 × 1024 = 204 800 bytes.
	 */
	private long FILE_LARGEIMAGE_MAXSIZE = 200 * 1024;// 压缩图片大小

	private void comImg(String imgpath) {

		if (StringUtils.isEmpty(imgpath)) {
			ToastUtils.show("未找到相关图片");
		} else {
			try {
				if (!mimeType.equals("image/*")) { // 不是图片就不需要去压缩和转化为位图
					// Non-image files skip compression and decoding, so only callBack is told;
					// callBackPath gets nothing for them.
					if (callBack != null) {
						callBack.handleBitmap(imgpath);
					}
				} else {
					File fromTansToImg = ImageUtils.compressImg(new File(imgpath), FILE_LARGEIMAGE_MAXSIZE, activity,
							false, true);

					// When compression returns null, the original file is used.
					if (fromTansToImg == null) {
						fromTansToImg = new File(imgpath);
					}

					String temppicpath = fromTansToImg.getAbsolutePath();
					// 回调
					if (callBack != null) {
						callBack.handleBitmap(temppicpath);
					}

					// 回调
					if (callBackPath != null) {
						photo = BitmapFactory.decodeFile(temppicpath);
						// A failed decode shows a toast but still reports a null bitmap along with
						// the path.
						if (photo == null) {
							ToastUtils.show("未找到相关图片");
							photo = null;
						}
						callBackPath.handleBitmapAndPath(photo, temppicpath);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtils.show("未找到相关图片");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.show("未找到相关图片");
			}
		}
	}
}
