/*
 * Holds one GifDecoder at a time: read swaps in a decoder for a new stream, then getFrameCount and
 * getFrame query whichever decoder is current.
 */
package com.belrimex.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

/**
 * GIF 解码，交给 android-gif-drawable 的 GifDecoder：read() 读入 GIF，
 * 之后可用 getFrameCount() / getFrame(n) 取各帧图片。
 */
public class gifOpenHelper {

    private GifDecoder decoder;

    /**
     * 读入 GIF；解码器按需从流中读取各帧
     *
     * @return 0 成功 / 1 格式错误 / 2 打开失败
     */
    public int read(InputStream is) {
        if (is == null) {
            return 2;
        }
        try {
            // The new decoder is built before the old one is recycled, so a stream that fails to
            // decode leaves the previous GIF in place.
            GifDecoder next = new GifDecoder(new InputSource.InputStreamSource(new BufferedInputStream(is)));
            if (decoder != null) {
                decoder.recycle();
            }
            decoder = next;
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /**
     * 帧数
     */
    public int getFrameCount() {
        return decoder == null ? 0 : decoder.getNumberOfFrames();
    }

    /**
     * 第 n 帧（从 0 开始）的完整画面
     */
    public Bitmap getFrame(int n) {
        // Each call allocates a new ARGB_8888 bitmap at the GIF's size and has the decoder render
        // frame n into it, which needs a successful read first.
        Bitmap frame = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
        decoder.seekToFrame(n, frame);
        return frame;
    }
}
