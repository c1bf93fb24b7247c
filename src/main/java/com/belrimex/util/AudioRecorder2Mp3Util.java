/*
 * startRecording opens the microphone at 16 kHz mono 16-bit and starts a worker thread. The thread
 * copies each read into the raw file, paces itself to real time and posts a single start notice to
 * the main thread. The volatile isRecording is shared: the worker loops while it is true, and
 * stopRecordingAndConvertFile clears it, interrupts the worker and joins it so the raw file is
 * closed. It then stops AudioRecord and encodes raw to MP3 on the calling thread. close clears the
 * flag and releases the recorder without encoding, and cleanFile removes either output.
 */
package com.belrimex.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into rawPath, and on stop encodes it to the MP3 at
 * mp3Path (jump3r's LAME encoder). startRecording returns at once; the OnStartListener set after
 * it hears, on the main thread, when capture has begun, and isAudio() then tells whether sound
 * really arrives.
 */
public class AudioRecorder2Mp3Util {

    /**
     * Bit flags, combined with | for cleanFile.
     */
    public static final int RAW = 1;
    public static final int MP3 = 1 << 1;

    private static final String TAG = "AudioRecorder2Mp3Util";
    /**
     * At 2 bytes per sample this is 32000 bytes per second of raw audio, the rate the pacing uses.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Bitrate in kbit/s handed to the encoder.
     */
    private static final int MP3_BITRATE = 32;

    public interface OnStartListener {
        void onStart(boolean isStart);
    }

    /** The screen recording; the recorder itself needs none, so it may be null. */
    private final Activity activity;
    private final String rawPath;
    private final String mp3Path;
    /**
     * Posts listener calls to the main thread, whichever thread asks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Volatile because the caller's thread writes it and the worker reads it.
     */
    private volatile boolean isRecording;
    /**
     * Set by the worker on the first read that returns data.
     */
    private volatile boolean isAudio;
    private OnStartListener onStartListener;

    public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
        this.activity = activity;
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    public void setonStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    /** True once the microphone has delivered sound for this recording. */
    public boolean isAudio() {
        return isAudio;
    }

    /**
     * Deletes the files of the last recording: RAW, MP3 or both (RAW | MP3).
     */
    public void cleanFile(int mask) {
        // The two bits are checked separately. Results of delete are ignored, so a missing file is
        // no error.
        if ((mask & RAW) != 0) {
            new File(rawPath).delete();
        }
        if ((mask & MP3) != 0) {
            new File(mp3Path).delete();
        }
    }

    /**
     * Starts capturing into rawPath. Throws when the microphone can't be opened.
     */
    public void startRecording() throws Exception {
        // A second start during a recording does nothing.
        if (isRecording) {
            return;
        }
        // getMinBufferSize reports unsupported settings with a value of 0 or below; the fallback
        // is 0.1 s, 16000 * 2 / 10 = 3200 bytes.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2 / 10;
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        // The recorder's buffer is twice the size of each read.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        // Failure is thrown before any file is opened, and isRecording stays false.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("microphone not available");
        }
        new File(rawPath).getParentFile().mkdirs();
        // Opening the stream truncates any raw file left by an earlier recording.
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(rawPath));
        audioRecord.startRecording();
        isAudio = false;
        isRecording = true;
        // Local copies tie the worker to this recording's recorder and read size, even if the
        // fields change later.
        final AudioRecord record = audioRecord;
        final int readSize = bufferSize;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[readSize];
                long start = SystemClock.elapsedRealtime();
                long written = 0;
                boolean reported = false;
                try {
                    while (isRecording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            written += n;
                            isAudio = true;
                        }
                        // Reported after the first read whether or not it returned data, so the
                        // listener hears even from a silent microphone; isAudio tells the two
                        // apart.
                        if (!reported) {
                            reported = true;
                            postStart();
                        }
                        // A read of 0 or an error code ends the capture.
                        if (n <= 0) {
                            break;
                        }
                        // Keep the file to the time really recorded, whatever the device's read
                        // returns.
                        long aheadMs = written * 1000 / (SAMPLE_RATE * 2) - (SystemClock.elapsedRealtime() - start);
                        if (aheadMs > 0) {
                            Thread.sleep(aheadMs);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "recording stopped", e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close raw file", e);
                    }
                }
            }
        }, "AudioRecorder2Mp3Util");
        recordThread.start();
    }

    /**
     * Tells the listener on the main thread, unless the recording has stopped meanwhile.
     */
    private void postStart() {
        // isRecording is checked when the post runs, so a recording stopped in between is not
        // reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording && onStartListener != null) {
                    onStartListener.onStart(true);
                }
            }
        });
    }

    /**
     * Stops capturing and writes the MP3; when this returns the file at mp3Path is complete.
     */
    public void stopRecordingAndConvertFile() {
        // Without a running recording nothing is stopped or encoded.
        if (!isRecording) {
            return;
        }
        // The flag is cleared before the interrupt, so the loop cannot start another read.
        isRecording = false;
        try {
            if (recordThread != null) {
                recordThread.interrupt();
                // Joining waits until the raw file is closed, so the encoder reads every byte
                // written.
                recordThread.join();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "stop", e);
        }
        recordThread = null;
        try {
            // A failing stop is logged, and encoding still goes ahead.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop", e);
        }
        // Encoding runs on the caller's thread and takes longer as the recording grows.
        convertRawToMp3();
    }

    /**
     * The encoder's input format matches the recording: 16 kHz, 16-bit, mono, signed,
     * little-endian. Raw data goes in chunks of the encoder's PCM buffer size, and encodeFinish
     * writes whatever it still holds. Read and write errors are logged, not thrown.
     */
    private void convertRawToMp3() {
        LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(rawPath));
            out = new BufferedOutputStream(new FileOutputStream(mp3Path));
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int n;
            while ((n = readFully(in, pcm)) > 0) {
                int encoded = encoder.encodeBuffer(pcm, 0, n, mp3);
                out.write(mp3, 0, encoded);
            }
            int last = encoder.encodeFinish(mp3);
            out.write(mp3, 0, last);
        } catch (IOException e) {
            Log.e(TAG, "mp3 conversion failed", e);
        } finally {
            encoder.close();
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    /**
     * Loops until the buffer is full or the stream ends, and returns the bytes read, 0 at the end.
     * With 5000 bytes left and a 4608-byte buffer it returns 4608, then 392, then 0.
     */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Frees the microphone.
     */
    public void close() {
        // Signals the worker to stop without waiting for it, then releases the recorder; nothing
        // is encoded.
        if (isRecording) {
            isRecording = false;
            if (recordThread != null) {
                recordThread.interrupt();
            }
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
