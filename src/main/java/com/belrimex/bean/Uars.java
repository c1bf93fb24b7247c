/*
 * Serializable holder of one entry's strings in which two getters substitute other fields.
 * getCon_pic falls back to pic_url and getCon_url to ar_url when the first value is null or empty.
 * The remaining accessors store and return values unchanged.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class Uars implements Serializable {
	private String uar_id;
	private String con_type;
	private String con_pic;
	private String con_url;
	private String pic_url;
	private String ar_url;
	/**
	 * dis and dis_ are separate fields that both start as "0"; setting one leaves the other
	 * unchanged.
	 */
	private String dis = "0";
	private String lat;
	private String lnt;
	private String distance;
	private String mod_file;
	private String pic_name;
	private String dis_ = "0";

	public String getDis_() {
		return dis_;
	}
	public void setDis_(String dis_) {
		this.dis_ = dis_;
	}

	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	public String getAr_url() {
		return ar_url;
	}
	public void setAr_url(String ar_url) {
		this.ar_url = ar_url;
	}
	public String getPic_name() {
		return pic_name;
	}
	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}
	public String getUar_id() {
		return uar_id;
	}
	public void setUar_id(String uar_id) {
		this.uar_id = uar_id;
	}
	public String getCon_type() {
		return con_type;
	}
	public void setCon_type(String con_type) {
		this.con_type = con_type;
	}
	/**
	 * Returns con_pic unless it is null or "", then returns getPic_url(), which may itself be
	 * null. Example: con_pic "" and pic_url "a.png" gives "a.png".
	 */
	public String getCon_pic() {
		if(this.con_pic!=null&&!this.con_pic.equals("")){
			return con_pic; 
		}else{
			return getPic_url();
		}
	}
	public void setCon_pic(String con_pic) {
		this.con_pic = con_pic;
	}
	/**
	 * Returns con_url unless it is null or "", otherwise ar_url through getAr_url(), which may be
	 * null when ar_url was never set.
	 */
	public String getCon_url() {
		if(this.con_url!=null&&!this.con_url.equals("")){
			return con_url; 
		}else{
			return getAr_url();
		}
	}
	public void setCon_url(String con_url) {
		this.con_url = con_url;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLnt() {
		return lnt;
	}
	public void setLnt(String lnt) {
		this.lnt = lnt;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public String getMod_file() {
		return mod_file;
	}
	public void setMod_file(String mod_file) {
		this.mod_file = mod_file;
	}
	/**
	 * Prints the raw con_pic and con_url fields, not the fallbacks the getters apply. So
	 * con_pic='null' here can still come with a non-null result from getCon_pic.
	 */
	@Override
	public String toString() {
		return "Uars{" +
				"uar_id='" + uar_id + '\'' +
				", con_type='" + con_type + '\'' +
				", con_pic='" + con_pic + '\'' +
				", con_url='" + con_url + '\'' +
				", pic_url='" + pic_url + '\'' +
				", ar_url='" + ar_url + '\'' +
				", dis='" + dis + '\'' +
				", lat='" + lat + '\'' +
				", lnt='" + lnt + '\'' +
				", distance='" + distance + '\'' +
				", mod_file='" + mod_file + '\'' +
				", pic_name='" + pic_name + '\'' +
				'}';
	}
}
