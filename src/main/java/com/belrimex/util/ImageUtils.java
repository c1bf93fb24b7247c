/*
 * Shrinks image files under a byte limit, first by optional power-of-two downsampling to the
 * screen size and then by lowering JPEG quality step by step. Other helpers decode files into a
 * Bitmap or Drawable, rescale bitmaps with a Matrix, and resolve a gallery content Uri to a file
 * path through MediaStore. compressImg decides whether any work is needed and where the output
 * goes, then hands off to compressToFile, which decodes, re-encodes and writes the file.
 */
package com.belrimex.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.belrimex.application.ApiConfig;
import com.belrimex.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {

    /**
     * 压缩图片文件到 maxSize 字节以内（JPEG，逐步降低质量）。
     * 文件本来就不超过 maxSize 时原样返回；文件不存在或无法解码时返回 null。
     *
     * @param replace true 时覆盖原文件，否则写到 ApiConfig.CACHE_IMG_ZIP_PATH 下同名文件
     * @param scale   true 时先把尺寸缩到不超过屏幕大小
     */
    public static File compressImg(File file, long maxSize, Context context, boolean replace, boolean scale)
            throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        if (file.length() <= maxSize) {
            return file;
        }
        // With replace, the JPEG bytes overwrite the source file under its own name, even if it
        // held another format; otherwise a file of the same name is written in the cache
        // directory.
        File dest = replace ? file : new File(ApiConfig.CACHE_IMG_ZIP_PATH, file.getName());
        int maxW = 0, maxH = 0;
        // Leaving maxW and maxH at 0 makes compressToFile decode at full size.
        if (scale) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            maxW = dm.widthPixels;
            maxH = dm.heightPixels;
        }
        return compressToFile(file, maxSize, dest, maxW, maxH);
    }

    /**
     * 解码 src（maxW、maxH 大于 0 时按 2 的倍数缩小到不超过该尺寸），以 JPEG 质量 100 起每次降 10、
     * 最低 10 压缩，直到不超过 maxSize，写入 dest。无法解码时返回 null。
     */
    static File compressToFile(File src, long maxSize, File dest, int maxW, int maxH) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (maxW > 0 && maxH > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
            // Doubles the sample size until both reduced sides fit; e.g. a 4000x3000 image on a
            // 1080x1920 screen goes 1 (4000>1080), 2 (2000>1080), 4 (1000 and 750 fit), so it
            // decodes at about 1000x750.
            while (opts.outWidth / opts.inSampleSize > maxW || opts.outHeight / opts.inSampleSize > maxH) {
                opts.inSampleSize *= 2;
            }
            // Must be cleared, or the second decode would again return only bounds and a null
            // bitmap.
            opts.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 90, ... down to 10; if even 10 is over maxSize, the loop stops and
        // that last, still oversized, encoding is written anyway.
        while (baos.size() > maxSize && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            baos.writeTo(fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return dest;
    }

    /**
     * 读取图片文件为 Drawable；读不出时返回 null
     */
    public static Drawable getDrawableByPath(String path) {
        Bitmap bitmap = getBitmapByPath(path);
        if (bitmap == null) {
            return null;
        }
        // Passing the application's resources makes the drawable use the device density.
        return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
    }

    /**
     * 读取图片文件为 Bitmap；读不出时返回 null
     */
    public static Bitmap getBitmapByPath(String path) {
        // A missing path gives null before any decode; a file that exists but is not an image also
        // yields null from decodeFile.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 缩放到指定宽高(px)
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // Each axis has its own factor, so the aspect ratio can change: 200x100 to 100x100 gives
        // 0.5 horizontally and 1.0 vertically.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 按比例缩放
     */
    public static Bitmap zoomImage(Bitmap bgimage, float scale) {
        Matrix matrix = new Matrix();
        // One factor on both axes keeps the aspect ratio, e.g. 0.5 turns 800x600 into 400x300.
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
    }

    /**
     * 相册 content:// 地址对应的图片文件路径；查不到时返回 null
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no such column, instead of
                // returning an invalid index.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
