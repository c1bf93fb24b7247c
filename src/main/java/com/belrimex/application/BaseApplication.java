/*
 * The application object. It keeps the single instance, the screen size in pixels and the list of
 * open activities. It configures the image loader so that every image address goes through
 * OkHttpClientManager.toServerUrl before download. exit finishes every listed activity, and
 * reLogin clears the stored login and restarts at the password login screen.
 */
package com.belrimex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.belrimex.koudaikamen.activity.PwdLoginActivity;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: keeps the one instance (ApiConfig and BaseConstants read it while their
 * classes load), the screen size, the list of open activities, and sets up the image loader.
 */
public class BaseApplication extends Application {

    /**
     * Set in the constructor, so it is available before onCreate runs.
     */
    private static BaseApplication instance;

    /** 屏幕宽高(px) */
    public static int w, h;

    /** 已打开的界面，exit() 时全部关闭 */
    private List<Activity> activityList = new ArrayList<Activity>();

    public BaseApplication() {
        // Set here rather than in onCreate: classes loaded during start-up already need it.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once at start-up, so w and h keep the orientation the app started in.
        w = dm.widthPixels;
        h = dm.heightPixels;
        initImageLoader(this);
    }

    /**
     * Images go through the same server setting as every other request
     * (OkHttpClientManager.toServerUrl).
     */
    private void initImageLoader(Context context) {
        // Three download threads and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(new BaseImageDownloader(context) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // The address is rewritten before the standard network download runs.
                        return super.getStreamFromNetwork(OkHttpClientManager.toServerUrl(imageUri), extra);
                    }
                })
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 添加界面到列表，界面已关闭的顺便移出列表
     */
    public void addActivity(Activity activity) {
        // Finishing activities are dropped on every add, so the list does not grow with closed
        // screens.
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        // Adding the same activity twice keeps one entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 退出应用：关闭所有界面
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Finished activities are no longer tracked once the list is cleared.
        activityList.clear();
    }

    /**
     * 登录失效，重新登录：清除登录信息并打开登录界面（清空原有界面栈）
     */
    public void reLogin(Context context) {
        // The login info is cleared before the login screen starts, so that screen sees a
        // logged-out user.
        LocalData.getInstance().setUserLoginInfo(null);
        Intent intent = new Intent(context, PwdLoginActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK removes
        // the existing activity stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
