/*
 * Holds three settings strings (service phone, about-us text and share URL) as public fields with
 * getters and setters. Each starts as an empty string rather than null.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class SettingInfo {
	public String service_phone="";

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String about_us="";
	public  String share_url="";

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getAbout_us() {
		return about_us;
	}

	public void setAbout_us(String about_us) {
		this.about_us = about_us;
	}
	
	
}
