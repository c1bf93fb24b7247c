package com.belrimex.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF 解码：read() 读入整个 GIF（GIF87a/89a），按帧合成（含透明色、隔行、帧处置方式），
 * 之后可用 getFrameCount() / getFrame(n) 取各帧图片。
 */
public class gifOpenHelper {

    /** 解码成功 */
    private static final int STATUS_OK = 0;
    /** 格式错误 */
    private static final int STATUS_FORMAT_ERROR = 1;
    /** 打开失败 */
    private static final int STATUS_OPEN_ERROR = 2;

    private static final int MAX_STACK_SIZE = 4096;

    private InputStream in;
    private int status;

    private int width; // 画布宽
    private int height; // 画布高
    private boolean gctFlag; // 有全局颜色表
    private int gctSize;
    private int[] gct; // 全局颜色表
    private int[] lct; // 本帧颜色表
    private int[] act; // 当前使用的颜色表
    private int bgIndex;
    private int bgColor;
    private int lastBgColor;

    private boolean lctFlag;
    private boolean interlace;
    private int lctSize;

    private int ix, iy, iw, ih; // 本帧区域
    private int lrx, lry, lrw, lrh; // 上一帧区域
    private int[] image; // 当前合成后的画布
    private int[] lastImage; // 上一帧合成后的画布
    private int[] restoreImage; // 处置方式 3 时要恢复的画布

    private byte[] block = new byte[256];
    private int blockSize = 0;

    // 图形控制扩展
    private int dispose = 0; // 0=未指定 1=保留 2=恢复背景 3=恢复之前
    private int lastDispose = 0;
    private boolean transparency = false;
    private boolean lastTransparency = false;
    private int transIndex;

    // LZW 解码
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] pixels;

    private ArrayList<Bitmap> frames;
    private int frameCount;

    /**
     * 读入并解码 GIF，读完关闭流
     *
     * @return STATUS_OK / STATUS_FORMAT_ERROR / STATUS_OPEN_ERROR
     */
    public int read(InputStream is) {
        init();
        if (is != null) {
            in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
            readHeader();
            if (!err()) {
                readContents();
            }
            try {
                is.close();
            } catch (IOException e) {
            }
        } else {
            status = STATUS_OPEN_ERROR;
        }
        return status;
    }

    /**
     * 已解码的帧数
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * 第 n 帧（从 0 开始）的完整画面；n 越界时返回 null
     */
    public Bitmap getFrame(int n) {
        if (n < 0 || n >= frameCount) {
            return null;
        }
        return frames.get(n);
    }

    private void init() {
        status = STATUS_OK;
        frameCount = 0;
        frames = new ArrayList<Bitmap>();
        gct = null;
        lct = null;
        image = null;
        lastImage = null;
        restoreImage = null;
        dispose = 0;
        lastDispose = 0;
        transparency = false;
        lastTransparency = false;
    }

    private boolean err() {
        return status != STATUS_OK;
    }

    private int read() {
        int curByte = 0;
        try {
            curByte = in.read();
            if (curByte < 0) {
                status = STATUS_FORMAT_ERROR;
                curByte = 0;
            }
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
        }
        return curByte;
    }

    private int readShort() {
        return read() | (read() << 8);
    }

    /**
     * 读一个数据子块到 block，返回读到的字节数
     */
    private int readBlock() {
        blockSize = read();
        int n = 0;
        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    int count = in.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (IOException e) {
            }
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    private int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            while (n < nbytes) {
                int count = in.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (IOException e) {
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        int[] tab = new int[256];
        int j = 0;
        for (int i = 0; i < ncolors; i++) {
            int r = c[j++] & 0xff;
            int g = c[j++] & 0xff;
            int b = c[j++] & 0xff;
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        readLSD();
        if (gctFlag && !err()) {
            gct = readColorTable(gctSize);
            if (gct != null) {
                bgColor = gct[bgIndex];
            }
        }
    }

    /**
     * 逻辑屏幕描述
     */
    private void readLSD() {
        width = readShort();
        height = readShort();
        int packed = read();
        gctFlag = (packed & 0x80) != 0;
        gctSize = 2 << (packed & 7);
        bgIndex = read();
        read(); // 像素宽高比
    }

    private void readContents() {
        boolean done = false;
        while (!(done || err())) {
            int code = read();
            switch (code) {
                case 0x2C: // 图像描述
                    readImage();
                    break;
                case 0x21: // 扩展
                    code = read();
                    if (code == 0xf9) {
                        readGraphicControlExt();
                    } else {
                        skip();
                    }
                    break;
                case 0x3b: // 结束
                    done = true;
                    break;
                case 0x00:
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControlExt() {
        read(); // 块大小
        int packed = read();
        dispose = (packed & 0x1c) >> 2;
        if (dispose == 0) {
            dispose = 1;
        }
        transparency = (packed & 1) != 0;
        readShort(); // 帧延时，按帧播放由调用者控制
        transIndex = read();
        read(); // 块结束
    }

    private void readImage() {
        ix = readShort();
        iy = readShort();
        iw = readShort();
        ih = readShort();
        int packed = read();
        lctFlag = (packed & 0x80) != 0;
        interlace = (packed & 0x40) != 0;
        lctSize = 2 << (packed & 7);
        if (lctFlag) {
            lct = readColorTable(lctSize);
            act = lct;
        } else {
            act = gct;
            if (bgIndex == transIndex) {
                bgColor = 0;
            }
        }
        int save = 0;
        if (transparency && act != null) {
            save = act[transIndex];
            act[transIndex] = 0;
        }
        if (act == null) {
            status = STATUS_FORMAT_ERROR;
        }
        if (err()) {
            return;
        }
        decodeImageData();
        skip();
        if (err()) {
            return;
        }
        setPixels();
        frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
        frameCount++;
        if (transparency) {
            act[transIndex] = save;
        }
        resetFrame();
    }

    /**
     * 把本帧画到画布上：先按上一帧的处置方式处理画布，再画本帧的非透明像素
     */
    private void setPixels() {
        int[] dest = new int[width * height];
        if (lastImage != null) {
            if (lastDispose == 3 && restoreImage != null) {
                System.arraycopy(restoreImage, 0, dest, 0, dest.length);
            } else {
                System.arraycopy(lastImage, 0, dest, 0, dest.length);
            }
            if (lastDispose == 2) {
                int c = lastTransparency ? 0 : lastBgColor;
                for (int y = lry; y < lry + lrh && y < height; y++) {
                    int start = y * width + lrx;
                    int end = Math.min(start + lrw, y * width + width);
                    for (int k = start; k < end; k++) {
                        dest[k] = c;
                    }
                }
            }
        }
        if (dispose == 3) {
            restoreImage = dest.clone();
        }

        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            if (line < height) {
                int k = line * width;
                int dx = k + ix;
                int dlim = dx + iw;
                if ((k + width) < dlim) {
                    dlim = k + width;
                }
                int sx = i * iw;
                while (dx < dlim) {
                    int index = pixels[sx++] & 0xff;
                    int c = act[index];
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }
        image = dest;
    }

    /**
     * LZW 解码本帧的像素索引到 pixels
     */
    private void decodeImageData() {
        int nullCode = -1;
        int npix = iw * ih;
        int available, clear, codeMask, codeSize, endOfInformation, inCode, oldCode, bits, code, count, i, datum,
                dataSize, first, top, bi, pi;

        if ((pixels == null) || (pixels.length < npix)) {
            pixels = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
        }
        if (suffix == null) {
            suffix = new byte[MAX_STACK_SIZE];
        }
        if (pixelStack == null) {
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }

        dataSize = read();
        clear = 1 << dataSize;
        endOfInformation = clear + 1;
        available = clear + 2;
        oldCode = nullCode;
        codeSize = dataSize + 1;
        codeMask = (1 << codeSize) - 1;
        for (code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        datum = bits = count = first = top = pi = bi = 0;
        for (i = 0; i < npix; ) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;

                if ((code > available) || (code == endOfInformation)) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = nullCode;
                    continue;
                }
                if (oldCode == nullCode) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                inCode = code;
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if (((available & codeMask) == 0) && (available < MAX_STACK_SIZE)) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        for (i = pi; i < npix; i++) {
            pixels[i] = 0;
        }
    }

    /**
     * 跳过剩余的数据子块（直到长度为 0 的块）
     */
    private void skip() {
        do {
            readBlock();
        } while ((blockSize > 0) && !err());
    }

    private void resetFrame() {
        lastDispose = dispose;
        lastTransparency = transparency;
        lrx = ix;
        lry = iy;
        lrw = iw;
        lrh = ih;
        lastImage = image;
        lastBgColor = bgColor;
        dispose = 0;
        transparency = false;
        lct = null;
    }
}
