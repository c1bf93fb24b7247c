/*
 * Collects app-wide constants and shared fields. These include endpoints built from a host, an
 * environment segment c and a version v, and the QR and share links derived from them. It also
 * holds month and weekday tables, intent and preference keys, and mutable static fields set at
 * runtime. Loading the class reads app_name through BaseApplication, so the application instance
 * must exist first. getUserIconBitmap pulls the Bitmap out of a drawable.
 */
package com.belrimex.application;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import uk.co.senab.photoview.R;

/**
 *
 * 常量信息类
 *
 */
public class BaseConstants {

    // 地址
    public static final String HostIp = "203.0.113.2";
    // 端口
    public static final int HostPort = 8155;

    public static String c_Z = "simulate_pockets";
    static String c = "dev_pockets";
    static String v = "v5";
    /**
     * These URLs are concatenated once at class initialization, so reassigning c or v later does
     * not change them.
     */
    public static final String FRONT_URL = "https://api.example/" + c+ "/api/web/index.php/" + v	+ "/";
    public static final String V_URL = "https://api.example/" + c	+ "/api/web/index.php/" + v + "/";
    public static final String Base_URL = "https://api.example/" + c	+ "/api/web/index.php/shop/";
    /**
     * Callers append the code number after "num=".
     */
    public static String ewmUrl = FRONT_URL +"basic/qrweb?num="; //二维码
    public static String shareUrl = FRONT_URL +"basic/shareurlcontent";
    public static String shareUrl1 = FRONT_URL +"basic/user-share";
    public static String shareUrl_invite = FRONT_URL +"basic/share-invite";
    public static String getShareIcon(){
        // The value "papi" selects the first icon host. Any other value, including the current
        // "dev_pockets", selects the second.
        if (c.equals("papi")){
            return "http://papi.api.example/images/icon/icon.png";
        }
        return "http://dapi.api.example/images/icon/icon.png";
    }

    /**
     * Calendar.MONTH values index MONTHS directly, while Calendar.DAY_OF_WEEK values need 1
     * subtracted to index WEEKS.
     */
    public final static String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
    public final static String[] WEEKS = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY" };

    public static final String TAG = "tag";
    public static final String PHONE = "phone";
    public static final String REG_SOURCE = "reg_source";
    public static final String REGISTER_ID = "register_id";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String PUSH_TITLE = "通知";
    public static final String STATUS = "status";
    public static final int YZMSTATUS = 999;
    public static final String SharedPreferences_LoginInfo = "LoginInfo";

    /**
     * Also needs BaseApplication at class load. An app name "X" gives
     * "com.belrimex.X.accountmanager".
     */
    public static String Save_RootFile = BaseApplication.getInstance().getString(
            R.string.app_name);
    public static String AccountManager_NAME = "com.belrimex."
            + Save_RootFile + ".accountmanager";

    /**
     * These are not assigned here and stay null until set at runtime.
     */
    public static String store_map_icon;
    public static String store_loading_indicator;
    public static String sharePath;
    public static String sfx_open_container;
    public static String sfx_pickup_coin;

    public static String UPDATE_URL = "";

    public static int index = 0;
    public static int index1 = 0;

    public static String UserIconPath;
    public static Drawable UserIconDrawable;

    public static Bitmap getUserIconBitmap(Drawable userIcon) {
        Bitmap userBitmap;

        BitmapDrawable userIconDrawableBD = (BitmapDrawable) UserIconDrawable;
        BitmapDrawable userIconBD = (BitmapDrawable) userIcon;
        // A null argument returns null. A drawable that is not a BitmapDrawable throws
        // ClassCastException at the cast above.
        if (userIconBD != null) {
            userBitmap = userIconBD.getBitmap();
        } else {
            userBitmap = null;
        }
        return userBitmap;
    }


}
