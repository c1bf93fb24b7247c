package com.belrimex.koudaikamen.wxapi.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the APK download that DownLoadService sends with the local broadcast
 * UpdateDialogFragment.MESSAGE_PROGRESS (extra "download"): progress in percent (100 = done),
 * bytes received so far and the file's total size in bytes.
 */
public class Download implements Parcelable {

    private int progress;
    private long currentFileSize;
    private long totalFileSize;

    public Download(int progress, long currentFileSize, long totalFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readLong();
        totalFileSize = in.readLong();
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeLong(currentFileSize);
        dest.writeLong(totalFileSize);
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
