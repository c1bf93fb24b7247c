/*
 * Shows a bottom sheet that offers to take a photo or pick one from the gallery, then turns the
 * result into an image path for the caller. The clip type and file name arrive through
 * getInstance's arguments and are read in onCreate. The camera, gallery and crop screens are
 * started from the host activity with request codes 1, 2 and 3, and onActivityResult routes each
 * result. With a nonzero clip type the image goes to the system crop screen, whose output path is
 * given to ICallBack. With clip type 0 the image is compressed, and the bitmap and path go to
 * ICallBackPath.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.content.Intent;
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

/**
 * 拍照或选图相册DialogFragment
 */
public class CameraDialogFragment extends DialogFragment implements View.OnClickListener {
    private final int CAMERA_REQUEST = 1; //拍照
    private final int PHOTO_REQUEST = 2; //图库选图
    private final int PHOTO_CLIP = 3; //裁剪图片

    private Activity activity;

    /**
     * 0 means no cropping. Values 1 and 2 select the crop presets in photoClip, and any other
     * nonzero value launches the crop without a preset.
     */
    private int clipType;
    private TextView tv_photo_camera;
    private TextView tv_photo_pic;

    private String fileName;
    private String path;
    /**
     * Called only after a crop, and without a null check, so it must be set whenever clipType is
     * nonzero.
     */
    private ICallBack callBack;
    /**
     * comImg calls this without a null check, so it must be set when clipType is 0.
     */
    private ICallBackPath callBackPath;
    private Uri imageUri;
    private File file;
    private Intent intent;

    private Bitmap photo;
    //      接口   只获取url
    public interface ICallBack {
        void handleBitmap(String path);
    }

    //      接口    获取url和bitmap对象
    public interface ICallBackPath {
        void handleBitmapAndPath(Bitmap photo, String path);
    }

    /**
     * The values travel in the fragment arguments, so they are restored when the fragment is
     * recreated and are read back in onCreate.
     */
    public static CameraDialogFragment getInstance(int clipType, String fileName) {
        CameraDialogFragment fragment = new CameraDialogFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);//设置没有标题样式，必须放在setContentView之前
        View view = inflater.inflate(R.layout.fragment_photo, container);
        setView(view);
        return view;
    }

    private void setView(View view) {
        view.findViewById(R.id.tv_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_photo_cancle).setOnClickListener(this);
        // The host activity is cached here. It is used both to start the external screens and to
        // size the dialog in onStart.
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_photo_camera://拍照上传
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full photo to this file instead of
                // returning it in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ApiConfig.CACHE_IMG_TEMP_PATH, fileName)));
                // The request is started through the activity, so its result reaches the
                // activity's onActivityResult. The handler in this fragment runs only if the
                // activity passes that result on.
                activity.startActivityForResult(intent, CAMERA_REQUEST);
                break;
            case R.id.tv_photo_pic://相册选图
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, PHOTO_REQUEST);
                break;
            case R.id.tv_photo_cancle:
                dismiss();
                break;
        }
        // Runs after every branch, so the sheet closes as soon as an option is chosen. For cancel,
        // dismiss is simply called a second time.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // styling
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Stretches the dialog to the full screen width and anchors it to the bottom. The
        // transparent background lets the layout draw its own edges.
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // With cropping, the photo goes to the crop screen and its result returns
                    // later as PHOTO_CLIP. Without cropping, it is compressed and returned
                    // directly. If the file is missing, the flow ends with no callback.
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
            //相册选图
            case PHOTO_REQUEST:
                // Unlike the camera branch, resultCode is not checked here; only a null result
                // Intent stops the flow.
                if (data != null) {
                    if (clipType != 0) {
                        try {
                            path = FileUtils.getPath(activity, data.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The crop screen receives the returned Uri itself.
                        photoClip(data.getData());
                    } else {
                        Uri uri = data.getData();
                        String imagePathString = null;
                        // A null Uri reaches comImg as null, which only shows the not-found toast.
                        if (uri == null) {
                            comImg(imagePathString);
                            break;
                        }
                        // A content Uri is resolved to a file path through ImageUtils. A file Uri
                        // has its scheme prefix stripped and is percent-decoded, so %20 turns back
                        // into a space.
                        if (uri.toString().contains("content://")) {
                            imagePathString = ImageUtils.getAbsoluteImagePath
                                    (activity, uri);
                        } else if (uri.toString().contains
                                ("file:///")) {
                            imagePathString = uri.toString()
                                    .replace("file:///", "");

                            try {
                                imagePathString = URLDecoder
                                        .decode
                                                (imagePathString, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if (imagePathString != null) {
                            try {
                                imagePathString = URLDecoder
                                        .decode
                                                (imagePathString, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // If no branch produced a path, comImg receives null and shows the toast.
                        comImg(imagePathString);
                    }

                }
                break;
            //裁剪返回
            case PHOTO_CLIP:
                if (resultCode == Activity.RESULT_OK) {
                    // photoClip told the crop screen to write its output to clip.png in the temp
                    // cache, so only that fixed path is reported.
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
        // The crop app reads these extras. Type 1 gives a square 150×150 avatar. Type 2 gives a
        // 600×400 background, and since 600/400 = 3/2 the output matches the 3:2 selection box.
        switch (clipType) {
            case 1://1头像
                intent.putExtra("aspectX", 1);//设置剪切框的宽高比
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 150);//保存图片的分辨率
                intent.putExtra("outputY", 150);
                break;
            case 2://2背景图
                intent.putExtra("aspectX", 3);
                intent.putExtra("aspectY", 2);
                intent.putExtra("outputX", 600);
                intent.putExtra("outputY", 400);
                break;
        }
        // With return-data false, the crop app saves the result to the output Uri below instead of
        // putting a bitmap into the result Intent.
        intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回 fasle为直接裁剪图片

        // 图片保存路径
        file = new File(ApiConfig.CACHE_IMG_TEMP_PATH + "clip.png");
        // Every crop writes to the same clip.png and overwrites the previous one; the PHOTO_CLIP
        // branch reads back this same path.
        intent.putExtra("output", Uri.fromFile(file));
        activity.startActivityForResult(intent, PHOTO_CLIP);
    }

    /**
     * 200 × 1024 = 204 800 bytes, passed to ImageUtils.compressImg as its size argument.
     */
    private long FILE_LARGEIMAGE_MAXSIZE = 200 * 1024;

    private void comImg(String imgpath) {

        // An empty or null path ends with a toast and no callback.
        if (StringUtils.isEmpty(imgpath)) {
            ToastUtils.show("未找到相关图片");
        } else {
            // On an I/O failure a toast is shown and no callback runs.
            try {
                File fromTansToImg = ImageUtils.compressImg(new File(imgpath),
                        FILE_LARGEIMAGE_MAXSIZE, activity, false, false);

                // When compression returns null, the uncompressed original file is used instead.
                if (fromTansToImg == null) {
                    fromTansToImg = new File(imgpath);
                }

                String temppicpath = fromTansToImg.getAbsolutePath();
                photo = BitmapFactory.decodeFile(temppicpath);
                // A file that can't be decoded only produces a toast; the callback below still
                // runs with a null bitmap and the path.
                if (photo == null){
                    ToastUtils.show("未找到相关图片");
                    photo =null;
                }


                callBackPath.handleBitmapAndPath(photo, temppicpath);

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
