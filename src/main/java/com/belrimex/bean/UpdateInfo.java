/*
 * Holds the app's update and startup settings: the newest version code and name, change notes,
 * Android and iOS update addresses, and strings for the user logo, sound effects, start page and
 * store icons. Each field has a plain getter and setter except the APK download address, whose
 * getter falls back to the Android update address when unset. Implements Serializable, so
 * instances can be written out as a whole.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * 版本更新信息封装bean
 * 
 * 
 */
public class UpdateInfo implements Serializable{
	/**
	 * A primitive int, so it reads 0 until setLastVerCode is called.
	 */
	private int LastVerCode;//最新版本号
	private String VersionName;//最新版本名称
	private String UpContent;//版本信息
	/**
	 * Starts as the empty string, which getUpurl treats as unset and answers with ad_up_url
	 * instead.
	 */
	private String upurl = "";//apk下载路径
	private String ad_up_url = "";//安卓更新地址
	private String ios_up_url = "";//苹果更新
	private String user_logo = "";//用户Logo
	private String sfx_pickup_coin;//音效,拾取金币
	private String sfx_open_container;//音效,开箱子
	private String start_pic;//启动页,图片地址
	private String start_url;//启动页,页面地址
	private String store_loading_indicator;//店铺等待标志
	private String store_map_icon;//店铺MAP图标
	

	public String getStore_map_icon() {
		return store_map_icon;
	}
	public void setStore_map_icon(String store_map_icon) {
		this.store_map_icon = store_map_icon;
	}
	public String getStore_loading_indicator() {
		return store_loading_indicator;
	}
	public void setStore_loading_indicator(String store_loading_indicator) {
		this.store_loading_indicator = store_loading_indicator;
	}
	public String getUser_logo() {
		return user_logo;
	}
	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}
	public String getSfx_pickup_coin() {
		return sfx_pickup_coin;
	}
	public void setSfx_pickup_coin(String sfx_pickup_coin) {
		this.sfx_pickup_coin = sfx_pickup_coin;
	}
	public String getSfx_open_container() {
		return sfx_open_container;
	}
	public void setSfx_open_container(String sfx_open_container) {
		this.sfx_open_container = sfx_open_container;
	}
	public String getStart_pic() {
		return start_pic;
	}
	public void setStart_pic(String start_pic) {
		this.start_pic = start_pic;
	}
	public String getStart_url() {
		return start_url;
	}
	public void setStart_url(String start_url) {
		this.start_url = start_url;
	}
	public String getAd_up_url() {
		return ad_up_url;
	}
	public void setAd_up_url(String ad_up_url) {
		this.ad_up_url = ad_up_url;
	}
	public String getIos_up_url() {
		return ios_up_url;
	}
	public void setIos_up_url(String ios_up_url) {
		this.ios_up_url = ios_up_url;
	}
	public int getLastVerCode() {
		return LastVerCode;
	}
	public void setLastVerCode(int lastVerCode) {
		LastVerCode = lastVerCode;
	}
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	/**
	 * Returns upurl when it is non-null and non-empty, otherwise ad_up_url. For example, with
	 * upurl "" and ad_up_url "x" it returns "x". If both are left at their defaults it returns "",
	 * and after setAd_up_url(null) it can return null.
	 */
	public String getUpurl() {
		if (upurl != null && !upurl.equals("")){
			return upurl;
		} else {
			return getAd_up_url();
		}
	}
	public void setUpurl(String upurl) {
		this.upurl = upurl;
	}
	public String getUpContent() {
		return UpContent;
	}
	public void setUpContent(String upContent) {
		UpContent = upContent;
	}
	
	
}
