/*
 * Sends every request through one static OkHttpClient after rewriting its address with
 * toServerUrl. deliverResult reads the reply text, stores it in the shared json field and converts
 * it with Gson to the Type that ResultCallback captured from its subclass. It then posts onR and
 * onResponse, or onError, to the main thread through a Handler. downloadAsyn streams the body to a
 * file and reports its path, while getAsyn blocks and returns the Response itself. json is written
 * on network threads and again on the main thread just before onError.
 */
package com.belrimex.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;

/**
 * OkHttp 请求封装：表单 POST、文件上传、文件下载、同步 GET。
 * 回调都在主线程执行；返回内容按回调声明的类型(ResultCallback&lt;T&gt; 的 T)用 Gson 解析，
 * T 为 String 时直接返回原文。
 * <p>
 * 服务器设置：Java 系统属性 app.server（如 http://127.0.0.1:8155）设置后，所有请求都发到该服务器，
 * 路径和参数保持不变；未设置时按原地址请求（见 toServerUrl）。
 */
public class OkHttpClientManager {

    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper; each callback is posted here instead of running on OkHttp's worker
     * thread.
     */
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());
    private static final Gson mGson = new Gson();
    private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * 最近一次请求返回的原文（解析前保存），解析失败时可在 onError 中按别的类型重新解析
     */
    public static String json;

    /**
     * 按服务器设置改写地址：系统属性 app.server 设置时，http/https 地址换成该服务器，
     * 保留原地址的路径和参数；未设置时原样返回。
     * 例：app.server=http://127.0.0.1:8155 时 https://api.example/mkm/api/a?id=1 变为
     * http://127.0.0.1:8155/mkm/api/a?id=1
     */
    public static String toServerUrl(String url) {
        // The property is read on every call, so a change applies to the next request.
        String server = System.getProperty("app.server");
        if (server == null || server.trim().length() == 0 || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        // The scheme check ignores case; other addresses, such as file: ones, pass through
        // unchanged.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int hostEnd = url.length();
        // The host ends at the earliest '/', '?' or '#' after the scheme; if none occurs, the
        // whole remainder is host and rest is empty.
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < hostEnd) {
                hostEnd = i;
            }
        }
        String rest = url.substring(hostEnd);
        // Adds a separator when only a query or fragment follows the host, e.g. ?x=1 becomes
        // /?x=1; an empty rest becomes /.
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        server = server.trim();
        // Trailing slashes are stripped so that server plus rest never has a double slash.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }

    /**
     * 异步表单 POST；参数值为 null 时按空字符串发送
     */
    public static <T> Call postAsyn(String url, ResultCallback<T> callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped and do not count toward the body.
                if (entry.getKey() == null) {
                    continue;
                }
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                empty = false;
            }
        }
        // With no usable entries, a zero-length form-typed body is sent instead of building from
        // the empty builder.
        RequestBody body = empty ? RequestBody.create(MEDIA_TYPE_FORM, "") : builder.build();
        Request request = new Request.Builder().url(toServerUrl(url)).post(body).build();
        return deliverResult(callback, request);
    }

    /**
     * 异步 POST，无参数
     */
    public static <T> Call postAsyn(String url, ResultCallback<T> callback) {
        return postAsyn(url, callback, (Map<String, String>) null);
    }

    /**
     * 异步上传文件（multipart/form-data）：文件放在 fileKey 字段，其余参数为普通字段
     */
    public static <T> Call postAsyn(String url, ResultCallback<T> callback, File file, String fileKey, Param... params) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Param param : params) {
                // Plain fields are added before the file part, so they come first in the multipart
                // body.
                builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
            }
        }
        String fileName = file.getName();
        // The part's content type is guessed from the file name; the file contents are read when
        // OkHttp writes the request.
        RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
        builder.addFormDataPart(fileKey, fileName, fileBody);
        Request request = new Request.Builder().url(toServerUrl(url)).post(builder.build()).build();
        return deliverResult(callback, request);
    }

    /**
     * 异步下载文件到 destFileDir，文件名取自地址（参数不同的地址存为不同文件），
     * 成功时 onResponse 收到保存后的文件路径
     */
    public static void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(toServerUrl(url)).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailedCallback(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx reply closes the body and becomes an IOException, so it takes the
                    // same onError path as transport errors.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    File dir = new File(destFileDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The name comes from the url as given, not the rewritten one, and an existing
                    // file of that name is overwritten.
                    File file = new File(dir, getFileName(url));
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The saved path is passed both as the raw text for onR and as the result for
                    // onResponse.
                    sendSuccessCallback(file.getAbsolutePath(), file.getAbsolutePath(), callback);
                } catch (IOException e) {
                    sendFailedCallback(response.request(), e, callback);
                } finally {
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
        });
    }

    /**
     * 同步 GET（须在子线程调用）；HTTP 错误状态抛出 IOException
     */
    public static Response getAsyn(String url) throws IOException {
        Request request = new Request.Builder().url(toServerUrl(url)).build();
        // Runs on the calling thread and blocks; on success the caller owns the Response and must
        // close its body.
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + " " + url);
        }
        return response;
    }

    /**
     * Enqueues the call and returns it so the caller can cancel it.
     */
    private static Call deliverResult(final ResultCallback<?> callback, Request request) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailedCallback(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                String string = null;
                try {
                    // string() reads the whole body and closes it; the text goes into json before
                    // the status check, so error replies are kept too.
                    string = response.body().string();
                    json = string;
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
                    }
                    // A String type skips Gson and delivers the reply text unchanged.
                    if (callback.mType == String.class) {
                        sendSuccessCallback(string, string, callback);
                    } else {
                        Object o = mGson.fromJson(string, callback.mType);
                        // Gson returns null for an empty reply or a literal null, which is
                        // reported as a parse error instead of passing null to onResponse.
                        if (o == null) {
                            throw new JsonParseException("empty reply: " + response.request().urlString());
                        }
                        sendSuccessCallback(string, o, callback);
                    }
                } catch (IOException e) {
                    // If reading the body failed, string is still null and json keeps its earlier
                    // value.
                    sendFailedCallback(response.request(), e, callback, string);
                } catch (RuntimeException e) {
                    // Gson's JsonParseException and friends: the reply is not of the expected type.
                    sendFailedCallback(response.request(), e, callback, string);
                }
            }
        });
        return call;
    }

    private static void sendFailedCallback(Request request, Exception e, ResultCallback<?> callback) {
        sendFailedCallback(request, e, callback, null);
    }

    /**
     * raw 为收到的原文（没有时为 null），回调前再存入 json，使 onError 中读到的是本次请求的原文
     */
    private static void sendFailedCallback(final Request request, final Exception e, final ResultCallback<?> callback,
                                           final String raw) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (raw != null) {
                    // Another reply may have overwritten json since this one was read on the
                    // network thread; restoring it here lets onError see its own reply.
                    json = raw;
                }
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccessCallback(final String raw, final Object object, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onR(raw);
                    callback.onResponse(object);
                }
            }
        });
    }

    /**
     * 地址最后一段作文件名；带参数时把参数并入文件名（扩展名保留在最后），
     * 如 .../download?id=12 → download_id_12，.../a.mp4?id=3 → a_id_3.mp4
     */
    private static String getFileName(String url) {
        String path = url;
        String query = "";
        // The fragment is removed first so that a '?' or '/' inside it cannot split the address.
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        // The last path segment is the name; a path ending in '/' leaves it empty, so the fallback
        // download is used.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = "download";
        }
        if (query.length() == 0) {
            return name;
        }
        // Each character other than a letter, digit, dot, underscore or hyphen becomes '_', e.g.
        // k=a&b=2 gives _k_a_b_2.
        String suffix = "_" + query.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot as part of the base name, so .env with x=1 gives
        // .env_x_1.
        if (dot > 0) {
            return name.substring(0, dot) + suffix + name.substring(dot);
        }
        return name + suffix;
    }

    private static String guessMimeType(String path) {
        // Looks up the JDK's extension-to-type table by file name; an unknown extension falls back
        // to the generic binary type.
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(path);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }

    /**
     * 请求回调。返回内容的类型取自匿名子类声明的泛型参数 T（String 表示原文）。
     */
    public static abstract class ResultCallback<T> {

        Type mType;

        public ResultCallback() {
            // getClass() is the concrete subclass, e.g. an anonymous new
            // ResultCallback<List<String>>() {}, whose type argument survives erasure in its
            // generic superclass.
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Class<?> c = subclass;
            // Walks up to the class that directly extends ResultCallback, since only that class's
            // extends clause names T.
            while (c != null && c.getSuperclass() != ResultCallback.class) {
                c = c.getSuperclass();
            }
            if (c == null) {
                return String.class;
            }
            Type superclass = c.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                // new ResultCallback() without a type argument: hand over the raw text.
                return String.class;
            }
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // A plain class or a parameterized type is passed to Gson as is; a type variable from
            // a generic intermediate subclass falls back to Object, which Gson reads as maps,
            // lists, strings, numbers and booleans.
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
            return Object.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        /**
         * 收到的原文（下载时为保存后的路径），在 onResponse 之前调用；需要时重写
         */
        public void onR(String response) {
            // 默认不处理
        }
    }

    /**
     * 上传时的普通表单字段
     */
    public static class Param {
        /**
         * Read directly by the upload overload; a null value is sent as an empty string.
         */
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
