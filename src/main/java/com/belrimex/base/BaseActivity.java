/*
 * Base for the app's screens. Every screen registers with BaseApplication in onCreate and gets the
 * input method manager. The title-bar helpers look up their views by id at each call and return
 * quietly when the layout lacks them. Image display options are built by the static getOptions
 * overloads, with optional placeholder and caching. Dialogs are created lazily, one per screen.
 */
package com.belrimex.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belrimex.application.BaseApplication;
import com.belrimex.application.MyBroadCast;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.LoadingDialog;
import com.belrimex.util.NoDoubleClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 基础Activity：加载对话框、图片加载、标题栏（titlebar_back / titlebar_name / titlebar_right，
 * 布局中没有标题栏时相关方法不做任何事）。onCreate 时登记到 BaseApplication。
 */
public class BaseActivity extends FragmentActivity {

    /** 默认图片显示参数（无占位图，缓存） */
    public static DisplayImageOptions options = getOptions(null);

    /**
     * Shared loader, set up in BaseApplication.onCreate.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected LoadingDialog lDialog;
    protected BAlertDialog bAlertDialog;

    // 头部
    protected TextView titlebar_name;
    /**
     * Set by setRight and null until then.
     */
    protected TextView titlebar_right;

    protected InputMethodManager manager;
    protected MyBroadCast myBroadCast;

    // 分页
    protected int pageIndex = 1;
    /**
     * Paging starts at page 1 with 20 items per page.
     */
    protected int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets BaseApplication.exit close this screen.
        BaseApplication.getInstance().addActivity(this);// 管理
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 本界面共用的加载对话框
     */
    public LoadingDialog getlDialog() {
        // Created on first use and then reused for this screen.
        if (lDialog == null) {
            lDialog = new LoadingDialog(this);
        }
        return lDialog;
    }

    /**
     * 图片显示参数
     *
     * @param resId 加载中/失败/空地址时显示的图片，null 为不显示
     */
    public static DisplayImageOptions getOptions(Integer resId) {
        // Caching is on by default.
        return getOptions(resId, true);
    }

    /**
     * 图片显示参数
     *
     * @param resId   加载中/失败/空地址时显示的图片，null 为不显示
     * @param isCache 是否缓存到内存和磁盘
     */
    public static DisplayImageOptions getOptions(Integer resId, boolean isCache) {
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and it drops transparency.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(isCache)
                .cacheOnDisk(isCache)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // With a null resId, no placeholder shows while loading, on failure or for an empty
        // address.
        if (resId != null) {
            builder.showImageOnLoading(resId)
                    .showImageForEmptyUri(resId)
                    .showImageOnFail(resId);
        }
        return builder.build();
    }

    public DisplayImageOptions getOptions() {
        return getOptions(null);
    }

    /**
     * 标题栏返回键；listener 为 null 时点击关闭本界面
     */
    public void setBack(View.OnClickListener listener) {
        // Layouts without a back button are left alone.
        View back = findViewById(R.id.titlebar_back);
        if (back == null) {
            return;
        }
        if (listener != null) {
            back.setOnClickListener(listener);
        } else {
            // With no listener given, the back button finishes this screen.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 同时显示在标题栏 titlebar_name 上
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title view is looked up at each call, so this works whenever it is called after
        // setContentView.
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        if (titlebar_name != null) {
            titlebar_name.setText(title);
        }
    }

    /**
     * 标题栏右侧按钮
     *
     * @param resId    左侧图标，0 为无
     * @param text     文字
     * @param listener 点击事件
     */
    public void setRight(int resId, String text, View.OnClickListener listener) {
        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        if (titlebar_right == null) {
            return;
        }
        // The right button is made visible only by this call.
        titlebar_right.setVisibility(View.VISIBLE);
        titlebar_right.setText(text);
        // A resId of 0 sets no icon.
        titlebar_right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // A null listener removes any earlier click handler.
        titlebar_right.setOnClickListener(listener);
    }

    /**
     * 本界面的提示对话框，第一次调用时创建（并显示）
     */
    public BAlertDialog getBAlertDialog(Context context) {
        if (bAlertDialog == null) {
            // The context is used only on the first call; later calls return the same dialog
            // whatever context is passed.
            bAlertDialog = new BAlertDialog(context);
        }
        return bAlertDialog;
    }

    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 90 dp at density 3.0 gives 270.5, which becomes
        // 270, and 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 标题栏上的宝物数量 tv_title_goods：点击进入仓库
     */
    public void setGoodsButton() {
        View goods = findViewById(R.id.tv_title_goods);
        if (goods == null) {
            return;
        }
        goods.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens the storehouse screen.
                startActivity(new Intent(BaseActivity.this, StoreHouseMainActivity.class));
            }
        });
    }

    /**
     * 标题栏上的金币数量 tv_title_coins
     */
    public void setCoinsButton(String coins) {
        View view = findViewById(R.id.tv_title_coins);
        // The instanceof check also covers a layout without this view, since null is not a
        // TextView.
        if (view instanceof TextView) {
            ((TextView) view).setText(coins);
        }
    }
}
