/*
 * Serializable record of one bill entry: code, creation time, file path, sender name and count,
 * all kept as Strings.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class BillInfo implements Serializable{
    /**
     * code : 0302
     * mod_file : /upload/file/20170811161602.png
     * nums : 1
     */

    private String code;
    /**
     * Absent from the sample in the comment above, so a payload without it leaves this null, as it
     * does from_name.
     */
    private String created_at;
    private String mod_file;
    private String from_name;
    /**
     * Held as a String such as "1", so it must be parsed before arithmetic; a non-numeric value
     * fails at that parse, not here.
     */
    private String nums;


    public void setCode(String code) {
        this.code = code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setMod_file(String mod_file) {
        this.mod_file = mod_file;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getCode() {
        return code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMod_file() {
        return mod_file;
    }

    public String getFrom_name() {
        return from_name;
    }

    public String getNums() {
        return nums;
    }
}
