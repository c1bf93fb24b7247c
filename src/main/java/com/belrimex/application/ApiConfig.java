/*
 * Holds the app's static network and storage settings and builds request URLs from them. Every
 * cache path sits under external storage, in a folder named after the app_name string.
 * getApiGetUrl appends encoded query pairs to a given URL. getApiPostUrl appends a method name to
 * the fixed service url. requestImageUrl turns non-GIF image links into resizing requests.
 */
package com.belrimex.application;

import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import uk.co.senab.photoview.R;

public class ApiConfig {
    public static final long FILE_IMAGE_MAXSIZE = 400 * 1024;// 存储图片文件的大小
    public static final long IMAGE_MAXSIZE = 100;// 存储图片文件的大小
    public static int bisai =1;

    /**
     * This runs in the static initializer, so BaseApplication.getInstance() must return a live
     * instance before any field of this class is first used.
     */
    public static String Save_RootFile = BaseApplication.getInstance().getString(
            R.string.app_name);
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Save_RootFile;
    public final static String CACHE_SAVE_IMG_PATH = basePath+"/cache/save/";
    public final static String CACHE_IMG_TEMP_PATH = basePath+"/cache/temp/";
    public final static String CACHE_IMG_ZIP_PATH = basePath+"/cache/zip/";
    public final static String CACHE_VD_PATH = basePath+"/VD/";
    public final static String CACHE_AR_PATH = basePath+"/AR/";
    public final static String CACHE_3D_PATH = basePath+"/3D/";
    public final static String CACHE_JSON_PATH = basePath+"/json/ar.json";
    public static int TimeoutConnection = 5*1000; //网络连接超时   默认5*1000
    public static int TimeoutSocket = 5*1000;     //socket套接字连接超时 默认5*1000
    public static int pageSize = 5; //分页页数，默认5
    static String v = "v14";
    static String v1 = "14";
    static String uri = "http://203.0.113.1:8060/";
    public static final String AboutUsURL= " ";//关于我们
    /**
     * The URL already has a query string, which is why both URL builders append with "&" and not
     * "?".
     */
    public static String url = uri+v+"/ApiServiceUser.ashx?vsion="+v1+"&pkey=YOUR_PKEY";
    public static String baseUrl = uri+v;
    public static String webUrl = uri+v+"/pageUtil/racecontent.aspx?id=";
    public static String updateUrl = uri+"android_user_update.txt";





    /**
     * getApiGetUrl 拼接get请求的参数
     *
     * @param url
     *            基础地址
     * @param params
     *            请求参数
     * @return
     */
    public static String getApiGetUrl(String url, Map<String, String> params) {
        // With null params the URL is returned unchanged.
        if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);

                try {
                    // If encoding fails, the raw value read just above is kept.
                    value = URLEncoder.encode(params.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // For example, "a?x=1" with {k: "a b"} becomes "a?x=1&k=a+b". Pairs appear in the
                // map's iteration order.
                url += "&" + key + "=" + value;
            }
        }
        System.out.println("url-->" + url);
        return url;
    }




    /**
     * getApiPostUrl 得到post的url地址
     *
     * @param apiname
     *            接口名
     * @return
     */
    public static String getApiPostUrl(String apiname) {
        // For example, apiname "login" gives url + "&mn=login".
        return url + "&mn=" + apiname;
    }

    // 缩放图片
    public static String requestImageUrl(int screenWidth, int screenHeight,
                                         String url, int scale) {
        String result = url;
        // Only a URL with a slash whose last segment has an extension other than ".gif" (any case)
        // is rewritten. Any other URL is returned as given.
        if (url.contains("/")) {
            String nameImage = url
                    .substring(url.lastIndexOf('/') + 1);
            if (nameImage.contains(".")
                    && !nameImage.substring(nameImage.lastIndexOf('.')).equalsIgnoreCase(
                    ".gif")) {
                // For example, "h/p.jpg" at 720x1280 with scale 1 gives
                // "h/p.jpgimageandroidapi.php?width=720&height=1280&scale=1&path=h/p.jpg". Scale 2
                // returns the URL unchanged, and any other value behaves like 0.
                switch (scale) {
                    case 0:
                        result = url + "imageandroidapi.php?width=" + screenWidth
                                + "&height=" + screenHeight + "&scale=0&path="+url;
                        break;
                    case 1:
                        result = url + "imageandroidapi.php?width=" + screenWidth
                                + "&height=" + screenHeight + "&scale=1&path="+url;
                        break;
                    // 不缩放
                    case 2:
                        result = url;
                        break;
                    default:
                        result = url + "imageandroidapi.php?width=" + screenWidth
                                + "&height=" + screenHeight + "&scale=0&path="+url;
                        break;
                }
            }
        }

        return result;
    }

}
