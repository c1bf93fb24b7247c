/*
 * Opens a URL either in whatever app handles a view intent or in a given activity class, showing a
 * toast and returning false when starting fails.
 */
package com.belrimex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrimex.ui.ToastUtils;

public class ChormeUtil {

    public static boolean OutChorme(Context context, String url) {
        boolean isStart = true;
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);


        } catch (Exception e) {
            ToastUtils.show("地址无效");
            isStart = false;
            e.printStackTrace();
        }
        return isStart;
    }

    /**
     * url[0] is put in as the "url" extra and an optional url[1] as "name"; further values are
     * ignored, and an empty array fails into the catch.
     */
    public static boolean InChorme(Context context, Class<?> cls, String... url) {
        boolean isStart = true;
        try {
            Uri.parse(url[0]);
            Intent it = new Intent(context, cls);
            it.putExtra("url", url[0]);
            if (url.length > 1) {
                it.putExtra("name",url[1]);
            }
            context.startActivity(it);


        } catch (Exception e) {
            ToastUtils.show("地址无效");
            isStart = false;
            e.printStackTrace();
        }
        return isStart;
    }

}
