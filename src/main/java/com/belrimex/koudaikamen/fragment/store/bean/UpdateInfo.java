/*
 * Holds an app update's version name, numeric version code, download address and change text.
 * getFromJsonObject builds it from a Gson JsonObject.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import com.belrimex.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class UpdateInfo {
	String verName;//版本名字
	int lastVerCode=0;//版本号
	String apkUrl;//地址
	String updateContent;//更新内容
	
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public int getLastVerCode() {
		return lastVerCode;
	}
	public void setLastVerCode(int lastVerCode) {
		this.lastVerCode = lastVerCode;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}
	public static UpdateInfo getFromJsonObject(JsonObject jsonObject){
		// Returns null only when the input is null. Otherwise it returns an object even if reading
		// a field fails.
		UpdateInfo updateInfo=null;
		if(jsonObject!=null){
			updateInfo=new UpdateInfo();
			// Fields are set in this order, so an exception skips the remaining setters. Fields
			// already set keep their values, later ones stay null, and lastVerCode stays 0 if its
			// read fails.
			try {
				updateInfo.setApkUrl(JsonUtils.getJsonString(jsonObject.get("apkUrl")));
				updateInfo.setLastVerCode(JsonUtils.getJsonInt(jsonObject.get("lastVerCode")));
				updateInfo.setUpdateContent(JsonUtils.getJsonString(jsonObject.get("updateContent")));
				updateInfo.setVerName(JsonUtils.getJsonString(jsonObject.get("verName")));
			} catch (JsonParseException e) {
				
			}catch (Exception e) {
				
			}
		}
		return updateInfo;
	}
}
