package com.belrimex.bean;

/**
 * One barrage (danmu) item: its text, the id of what it refers to and its type.
 */
public class Extra {
    private String msg;
    private String id;
    private String type;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
