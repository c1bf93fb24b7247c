/*
 * Thin wrappers over PreferencesUtils for small login and app values, most kept in a preference
 * file whose name equals the key. It also holds a singleton that caches push settings, and generic
 * Gson save and load keyed by class name. The static helpers need no instance; getJpushSettings
 * and setJpushSettings go through getInstance because they use the instance field info. saveObj,
 * getObj and the push settings all go through saveData and getData, so each value sits under a
 * file and key named after its data name.
 */
package com.belrimex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belrimex.bean.SettingsInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class LoginUtil {

	
	public static void saveToken(String token){
		PreferencesUtils.setStringPreferences("token", "token", token);
	}
	
	/**
	 * Reads the token that the logins store (LocalData's login info).
	 */
	public static String getToken(){
        return LocalData.getInstance().getUserLoginInfo().getToken();
	}
	
	public static void saveResid(String resid){
		PreferencesUtils.setStringPreferences("resid", "resid", resid);
	}
	
	public static String getResid(){
		return PreferencesUtils.getStringPreferences("resid", "resid", "");
	}
	
	public static void  saveIsFirst(String  name ,Boolean isF){
		PreferencesUtils.setBooleanPreferences(name, name, isF);
	}
	
	public static Boolean getIsFirst(String  name){
		// Defaults to true, so a name never saved reads as first.
		return PreferencesUtils.getBooleanPreferences(name,name, true);
		
	}
	
	public static void saveTutorial(String tutorial){
		PreferencesUtils.setStringPreferences("tutorial", "tutorial", tutorial);
	}
	
	public static String getTutorial(){
		return PreferencesUtils.getStringPreferences("tutorial", "tutorial", "");
	}
	
	public static void saveLastModified(String fileName, String lastModified){
		// Uses fileName as both file and key, the same slot saveFilePath and saveData write for
		// that name.
		PreferencesUtils.setStringPreferences(fileName, fileName, lastModified);
	}
	
	public static String getLastModified(String fileName){
		return PreferencesUtils.getStringPreferences(fileName, fileName, "");
	}
	
	public static void saveFilePath(String fileName, String filePath){
		PreferencesUtils.setStringPreferences(fileName, fileName, filePath);
	}
	
	public static String getFilePath(String fileName){
		return PreferencesUtils.getStringPreferences(fileName, fileName, "");
	}
	
	public static void saveData(String dataName, String data){
		PreferencesUtils.setStringPreferences(dataName, dataName, data);
	}
	
	public static String getData(String dataName){
		return PreferencesUtils.getStringPreferences(dataName, dataName, "");
	}
	
	
	public static void saveRegId(String regId){
		PreferencesUtils.setStringPreferences("regId","regId", regId);
	}
	
	public static String getRegId(){
		return PreferencesUtils.getStringPreferences("regId","regId", "");
	}
	

	public static String  JPUSH_SETTING="JpushSettings";
	public SettingsInfo  getJpushSettings(){
		if (info == null) {
			String jsonString_lastLogin = PreferencesUtils
					.getStringPreferences(JPUSH_SETTING,
							JPUSH_SETTING, null);
			if (jsonString_lastLogin != null
					&& !jsonString_lastLogin.equals("")) {
				try {
					// The check above reads the raw entry, and getData reads the same file and key
					// again for parsing.
					info = new Gson().fromJson(
							getData(JPUSH_SETTING),
							SettingsInfo.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
					info = new SettingsInfo();
				} catch (Exception e) {
					e.printStackTrace();
					info = new SettingsInfo();
				}
			} else {
				info = new SettingsInfo();
			}
		}
		return info;
	
	}
	
	public void  setJpushSettings(SettingsInfo info1){
		if(info1 == null){
			saveData(JPUSH_SETTING, "");
		}else{
			saveData(JPUSH_SETTING, new Gson().toJson(info1));
		}
		
		// Null clears the cache, so the next get re-reads the emptied entry and returns an empty
		// SettingsInfo.
		this.info =info1;
		
	}
	
		private static LoginUtil loginUtil = null;
		SettingsInfo info;
		
		/**
		 * Synchronized so concurrent first calls create only one instance.
		 */
		public static synchronized LoginUtil getInstance(){
			if(loginUtil == null){
				loginUtil = new LoginUtil();
			}
			return loginUtil;
		}
		
		public static  void  saveObj(Class<?> t,Object info1){
			// The key is the fully qualified class name, so one object is kept per class; getObj
			// must be given the same class.
			String name = t.getName();
			saveData(name, new Gson().toJson(info1));
		}
		
		@SuppressWarnings("unchecked")
		public static  <T>T  getObj(Class<T> t){
			
			T obj = null;
			String name = t.getName();
			// Nothing saved reads as "", which Gson parses to null, so the null check below builds
			// a default object.
			String data= getData(name);
			try{
				obj=new Gson().fromJson(data,t);
			}catch (JsonSyntaxException exception){
				
				try {
					// newInstance needs an accessible no-arg constructor; if it fails, obj stays
					// null and the method returns null.
					obj=t.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				exception.printStackTrace();
			}	
			
			if(obj==null){
				try {
					obj=t.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			return obj;
			
		}
	
	
	public static Map<String, String> getRequestMap(Context mActivity){
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceType", "1");
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE); 
		// getDeviceId needs the phone-state permission; a null id is replaced by a fixed id
		// string.
		String deviceId = tm.getDeviceId();
		if(deviceId == null)
			param.put("deviceid", "1234567890");
		else
			param.put("deviceid", deviceId);
		
		return param;
		
	}
}
