/*
 * File helpers: copying an asset into the app's files directory, measuring and formatting sizes,
 * recursive deletion, checks on paths and URLs, image compression through ImageUtils, and turning
 * a picked Uri into a filesystem path by querying its _data column. The methods are independent
 * static calls. The static path field is computed when the class loads, from BaseApplication's
 * instance, so that instance must already exist by then.
 */
package com.belrimex.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.belrimex.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 地图自定义样式文件（由 assets 中的 mystyle.data 复制而来）
     */
    public static String mFilePath_Data = BaseApplication.getInstance().getFilesDir().getAbsolutePath()
            + "/mystyle.data";

    /**
     * 把 assets 中的文件复制到应用文件目录下同名文件（mystyle.data 即 mFilePath_Data）
     */
    public static void initAssetsFile(Context context, String assetName) {
        // The copy keeps the asset's name, and an existing file is overwritten. IO errors are
        // printed and swallowed, so the method returns normally either way.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File out = new File(context.getFilesDir(), assetName);
            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so failing to close one still closes the
            // other.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 文件或文件夹（含所有子文件）的字节数
     */
    public static long getFolderSize(File file) {
        // listFiles is null for a plain file, which then counts its own length. Directories sum
        // their files recursively.
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return file.length();
        }
        for (File f : fileList) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * 字节数转为 KB/MB/GB/TB，保留两位小数；0 为 "0KB"
     */
    public static String getFormatSize(double size) {
        // Sizes of 0 or less give "0KB". Each step divides by 1024, and KB is the smallest unit:
        // 100 gives 0.10KB, 1536 gives 1.50KB and 5242880 gives 5.00MB.
        if (size <= 0) {
            return "0KB";
        }
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            // Rounds half up to two places; toPlainString keeps the text free of exponents.
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1024) {
            return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        double teraBytes = gigaByte / 1024;
        // Everything from 1024 GB upward is shown in TB.
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 删除文件夹中的所有内容（文件夹本身保留）；参数是文件时删除该文件
     */
    public static void delFileD(File file) {
        // Subdirectories are emptied recursively and then deleted, while the directory passed in
        // stays. Results of delete are ignored.
        File[] files = file.listFiles();
        if (files == null) {
            if (file.isFile()) {
                file.delete();
            }
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delFileD(f);
            }
            f.delete();
        }
    }

    /**
     * 按扩展名判断是否为图片
     */
    public static boolean isImage(String path) {
        // Extensions are matched case-insensitively, so ".JPG" counts.
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    /**
     * 地址所指的文件名：带 id 参数时（如 .../download?id=abc）为 id 的值，否则为路径最后一段
     */
    public static String getFileName(String url) {
        // The fragment is cut first. An id parameter's value is returned as written:
        // "/doc/a.txt?id=7&x=1" gives "7". Without one, the query is dropped:
        // "/files/report.pdf?v=2#p" gives "report.pdf".
        String path = url;
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            for (String param : path.substring(q + 1).split("&")) {
                if (param.startsWith("id=")) {
                    return param.substring(3);
                }
            }
            path = path.substring(0, q);
        }
        // A path without '/' is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 把图片压缩到 max 字节以内，写到 outDir 下同名文件（outDir 为原文件目录时即覆盖原文件）。
     * 不超过 max 时不处理直接返回原文件；无法解码时返回 null。
     */
    public static File compressImg(File file, long max, String outDir) throws IOException {
        // A file already within max is returned as is, without reading it.
        if (file.length() <= max) {
            return file;
        }
        return ImageUtils.compressToFile(file, max, new File(outDir, file.getName()), 0, 0);
    }

    /**
     * 文件字节数
     */
    public static long getFileSi(File file) throws Exception {
        // A missing file throws instead of giving the 0 that File.length would.
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(file.getAbsolutePath());
        }
        return file.length();
    }

    /**
     * 选图返回的 Uri 对应的文件路径（file://、content:// 及文档 Uri）；查不到时返回 null
     */
    public static String getPath(Activity context, Uri uri) {
        // Order: file Uris give their path directly, document Uris (API 19 and up) resolve by
        // authority, other content Uris query _data, and anything else is null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // An id such as "primary:DCIM/x.jpg" maps to the external storage directory plus
                // "/DCIM/x.jpg"; other volumes give null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Download document ids must be numeric; the number is appended to the public
                // downloads content Uri.
                long id;
                try {
                    id = Long.parseLong(docId);
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id);
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // An id such as "image:42" queries the images table for _id 42. Only image, video
                // and audio are handled.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null || split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Queries only the _data column and returns the first row's value, or null when there is no
     * cursor or no row. The cursor is closed in finally even after a return, and
     * getColumnIndexOrThrow throws if the column is absent.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
