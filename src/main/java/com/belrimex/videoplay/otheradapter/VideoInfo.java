package com.belrimex.videoplay.otheradapter;

import java.io.Serializable;

/**
 * One video topic of the nearby feed (social/nearTopic). source is the id of the video file; the
 * thumbnail is the same id with "_cut".
 */
public class VideoInfo implements Serializable {

    private String id;
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
