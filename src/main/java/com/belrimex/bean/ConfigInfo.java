package com.belrimex.bean;

/**
 * sys/config. The three distances are numbers of metres as strings; actIsOpen and bxIsOpen are "1"
 * when the activity icon and the treasure box are on; the images and audios are download ids.
 */
public class ConfigInfo {
    private String actUrl;
    private String actIsOpen;
    private String actImg;
    private String actImgMime;
    private String bxIsOpen;
    private String storeDistance;
    private String userPushDistance;
    private String userDistance;
    private String userPushImg;
    private String userPushImgMime;
    private String coinAudio;
    private String otherAudio;
    private String serviceTel;

    public String getActUrl() {
        return actUrl;
    }

    public String getActIsOpen() {
        return actIsOpen;
    }

    public String getActImg() {
        return actImg;
    }

    public String getActImgMime() {
        return actImgMime;
    }

    public String getBxIsOpen() {
        return bxIsOpen;
    }

    public String getStoreDistance() {
        return storeDistance;
    }

    public String getUserPushDistance() {
        return userPushDistance;
    }

    public String getUserDistance() {
        return userDistance;
    }

    public String getUserPushImg() {
        return userPushImg;
    }

    public String getUserPushImgMime() {
        return userPushImgMime;
    }

    public String getCoinAudio() {
        return coinAudio;
    }

    public String getOtherAudio() {
        return otherAudio;
    }

    public String getServiceTel() {
        return serviceTel;
    }
}
