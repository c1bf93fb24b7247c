/*
 * Shows a non-cancelable app update dialog built from an AppVersionInfo and an integer mode passed
 * through the fragment arguments. Tapping update checks for Wi-Fi, warning once before allowing
 * mobile data, and for storage write permission. It then either opens the update URL in another
 * app (mode 0) or downloads the APK in-app (mode 1). In mode 1, an existing file whose size
 * matches the server stream skips the download. Otherwise DownLoadService is started, and
 * MESSAGE_PROGRESS local broadcasts drive the seek bar and text until the install button appears.
 * The receiver is unregistered on dismiss and destroy, and the dismiss callback is then notified.
 */
package com.belrimex.koudaikamen.wxapi.update;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.bean.AppVersionInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.PwdLoginActivity;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.StringUtils;

import java.io.File;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Local broadcast action the receiver filters on; progress intents must carry this action to
     * reach the dialog.
     */
    public static final String MESSAGE_PROGRESS = "message_progress";
    private TextView tv_pro;
    private SeekBar mCb;
    private TextView mTv_update;
    private TextView mTv_update_cancle;
    private AppVersionInfo info;
    private DismissCallback callback;
    /**
     * Size of an APK already on disk, compared for equality with the server's stream size to
     * decide whether to skip downloading.
     */
    private long mFileSi;
    /**
     * Target APK file; assigned only on the mode 1 path of update(), and it is the same file the
     * install button hands to the system.
     */
    private File mFile;
    private Button mBtn_install;
    private LocalBroadcastManager bManager;
    /**
     * Request code passed with every storage permission request made here.
     */
    private int REQUEST_WRITE_STORAGE = 111;
    private LinearLayout mLl_tip;
    private LinearLayout mLl_down;
    /**
     * True until the first update tap off Wi-Fi; that tap only shows a warning toast, and later
     * taps proceed over mobile data.
     */
    private boolean first = true;
    /**
     * Host activity captured in onCreateView, used for connectivity, permission checks and
     * starting the service.
     */
    private Activity context;
    private Intent intent;
    private TextView tv_cancle;
    /**
     * Update mode from the arguments: 0 opens the URL externally, 1 downloads in-app; any other
     * value makes update() do nothing.
     */
    private int type = 0;

    /**
     * Both values go into the argument bundle so onCreate can read them back even when the system
     * recreates the fragment; info must be Serializable.
     */
    public static UpdateDialogFragment getInstance(AppVersionInfo info, int type) {
        UpdateDialogFragment f = new UpdateDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("info", info);
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, info stays null and type stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.info = (AppVersionInfo) bundle.getSerializable("info");
            this.type = bundle.getInt("type");
        }
    }

    /**
     * Returns this so it can be chained after getInstance; onDismiss invokes the stored callback.
     */
    public UpdateDialogFragment setDismissCallback(DismissCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is attached, so this
        // comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor outside taps close the dialog, so the user must choose one of its
        // buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.fragment_update, container);
        ((TextView) v.findViewById(R.id.tv_update_ver)).setText("版本：" + info.getVersion());
        ((TextView) v.findViewById(R.id.tv_update_info)).setText(info.getInfo().replace("|","\n"));
        mTv_update = (TextView) v.findViewById(R.id.tv_update);
        mTv_update_cancle = (TextView) v.findViewById(R.id.tv_update_cancle);
        mLl_tip = (LinearLayout) v.findViewById(R.id.ll_tip);
        mLl_down = (LinearLayout) v.findViewById(R.id.ll_down);
        tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        tv_pro = (TextView) v.findViewById(R.id.tv_pro);
        mCb = (SeekBar) v.findViewById(R.id.sb);
        mBtn_install = (Button) v.findViewById(R.id.btn_install);
        mBtn_install.setOnClickListener(this);
        // isFlag "1" marks a forced update: the secondary button reads "Exit" and quits the app,
        // otherwise it reads "Not now".
        if (info.getIsFlag().equals("1")) {
            mTv_update_cancle.setText("退出");
        } else {
            mTv_update_cancle.setText("暂不更新");
        }
        mTv_update.setOnClickListener(this);
        mTv_update_cancle.setOnClickListener(this);
        context = getActivity();
        return v;
    }

    @Override
    public void onClick(View v) {
        // Local variable that shadows the intent field; only the cancel branch uses it.
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_update_cancle:
                // Forced update: leaving the dialog means quitting the whole application.
                if (info.getIsFlag().equals("1")) {
                    BaseApplication.getInstance().exit();
                } else {
                    // Optional update: continue to the password login screen when no token is
                    // stored, otherwise to the map screen; this branch does not dismiss the
                    // dialog.
                    if (LocalData.getInstance().getUserLoginInfo().getToken() == null) {
                        intent = new Intent(getActivity(), PwdLoginActivity.class);
                    } else {
                        intent = new Intent(getActivity(), TreasureHuntMapActivity.class);
                    }
                    startActivity(intent);
                }

                break;
            case R.id.tv_update:
                // On Wi-Fi the download path proceeds on the first tap; off Wi-Fi the first tap
                // only warns.
                if (isWifi(context)) {
                    boolean hasPermission = false;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                    }
                    if (!hasPermission) {

                        // When permission is missing, this tap only requests it and update() is
                        // not called, so a further tap is needed after granting.
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            return;
                        }
                    } else {
                        update();
                    }
                } else {
                    if (first) {
                        ToastUtils.show("您不在wifi环境，再次点击将使用流量下载");
                        first = false;
                    } else {
                        // Second and later taps off Wi-Fi run the same permission check as the
                        // Wi-Fi path, now using mobile data.
                        boolean hasPermission = false;
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            hasPermission = true;
                        }
                        if (!hasPermission) {

                            ActivityCompat.requestPermissions(context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);

                            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                return;
                            }
                        } else {
                            update();
                        }
                    }
                }
                break;
            case R.id.tv_cancle:
                // This button becomes visible only once mode 1 of update() runs; it exits the app.
                BaseApplication.getInstance().exit();
                break;
            case R.id.btn_install:
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                Uri uri = null;
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= 24) {
                    //高版本兼容
                    uri = FileProvider.getUriForFile(getActivity(), "com.belrimex.koudaikamen.fileprovider", mFile);//在AndroidManifest中的android:authorities值
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(mFile);
                }
                // The APK MIME type routes the view intent to the system package installer.
                intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent1);
                break;
        }
    }

    /**
     * Acts on type. Any exception, such as a null URL from info, is caught and printed, leaving
     * the dialog as it was.
     */
    private void update() {
        try {
            switch (type) {
                case 0:
                    // Mode 0: the update URL is opened by whichever app handles ACTION_VIEW for
                    // it; an empty URL only shows a toast.
                    if (!info.getUrl().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
                        startActivity(intent);
                    } else {
                        ToastUtils.show("抱歉，未找到更新链接");
                    }
                    break;
                case 1:
                    // The tip area is swapped for the progress area before any check, so even the
                    // URL error below appears in the progress view.
                    mLl_tip.setVisibility(View.INVISIBLE);
                    mLl_down.setVisibility(View.VISIBLE);
                    tv_cancle.setVisibility(View.VISIBLE);
                    // Only URLs starting with "http", which includes "https", proceed; anything
                    // else shows a failure in the progress text.
                    boolean isHttpUrl = info.getUrl().startsWith("http");
                    if (!isHttpUrl) {
                        mCb.setProgress(0);
                        tv_pro.setText("下载失败,服务器网址有误");
                        return;
                    }
                    // Fixed location under the external storage root, checked here for a leftover
                    // file and opened later by the install button.
                    mFile = new File(Environment.getExternalStorageDirectory() + "/NewMKM", "updata.apk");

                    // A leftover file is reused only if its size equals the size the server
                    // reports for the stream.
                    if (mFile.exists()) {
                        try {
                            // If reading the size throws, mFileSi keeps its previous value, 0 on
                            // first use, and that value is what gets compared.
                            mFileSi = FileUtils.getFileSi(mFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new OkhttpDownload(null).getStreamSize(info.getUrl(), new OkhttpDownload.GetStreamSize() {
                            @Override
                            public void onStreamSize(long size) {
                                Log.i("--------------", "mFileSi" + mFileSi);
                                Log.i("--------------", "size" + size);
                                // Equal sizes, for example 12,345,678 bytes both locally and
                                // remotely, mark the download complete without fetching; any
                                // mismatch, including a partial file, starts a new download.
                                if (mFileSi == size) {
                                    mBtn_install.setVisibility(View.VISIBLE);
                                    mCb.setProgress(100);
                                    tv_pro.setText("下载完成");
                                    Log.i("--------------", "文件已经存在");
                                } else {
                                    startDownload(info.getUrl());
                                }
                            }

                            @Override
                            public void onFiler() {
                                mCb.setProgress(0);
                                tv_pro.setText("下载失败,请检查网络设置");
                                ToastUtils.show("下载失败,请检查网络设置");
                            }
                        });
                    } else {
                        // No file yet, so the download starts at once without a size query.
                        startDownload(info.getUrl());
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when there is no active network as well as for mobile and other types, so
     * offline taps take the warn-then-proceed path.
     */
    private boolean isWifi(Context mContext) {
        boolean yes = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            yes = true;
        }
        return yes;
    }

    /**
     * Registers the progress receiver before starting the service, so broadcasts sent as soon as
     * it starts still reach the dialog; the URL travels as the "apkUrl" extra.
     */
    private void startDownload(String url) {
        registerReceiver();
        intent = new Intent(context, DownLoadService.class);
        intent.putExtra("apkUrl", url);
        context.startService(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // bManager is set only once a download has been started; until then no receiver is
        // registered.
        if (bManager != null) {
            bManager.unregisterReceiver(broadcastReceiver);
        }
        // setDismissCallback must have been called before the dialog is dismissed, because
        // callback is used here without a null check.
        callback.onDismiss();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    private void registerReceiver() {
        // Unregistering first means that repeated download starts leave the receiver registered
        // only once.
        bManager = LocalBroadcastManager.getInstance(getActivity());
        bManager.unregisterReceiver(broadcastReceiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MESSAGE_PROGRESS)) {
                // Expects a Parcelable Download under the "download" extra; a progress value of
                // 100 is taken as completion and reveals the install button.
                Download download = intent.getParcelableExtra("download");
                mCb.setProgress(download.getProgress());
                if (download.getProgress() == 100) {
                    tv_pro.setText("下载完成");
                    mBtn_install.setVisibility(View.VISIBLE);
                } else {
                    // While in progress, shows downloaded and total sizes as "current/total", each
                    // formatted by StringUtils.getDataSize.
                    tv_pro.setText(StringUtils.getDataSize(download.getCurrentFileSize()) + "/" + StringUtils.getDataSize(download.getTotalFileSize()));
                }

            }
        }
    };


    @Override
    public void onDestroy() {
        // Mirrors onDismiss so the receiver does not outlive the fragment if it is destroyed
        // without being dismissed.
        if (bManager != null) {
            bManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
