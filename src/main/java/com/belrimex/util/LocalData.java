/*
 * Process-wide cache of the signed-in user's data, backed by string preferences that hold Gson
 * JSON. Each getter parses its entry once and keeps the object; a missing, empty or unparsable
 * entry yields a fresh empty object instead of null. Setters write the JSON, or an empty string
 * for null, and replace the cached copy. UserInfo and MyUserInfo share the "LoginInfo" entry, so
 * each setter clears the other's cache; the login token, address and phone numbers live in entries
 * of their own.
 */
package com.belrimex.util;

import com.belrimex.application.BaseConstants;
import com.belrimex.bean.AddressInfo;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.bean.RegAndLogInfo;
import com.belrimex.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class LocalData {

	/**
	 * volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile LocalData localData = null;
	UserInfo userInfo = null;
	RegAndLogInfo userLoginInfo = null;
	MyUserInfo myuserInfo = null;
	AddressInfo mAddresInfo = null;

	public static LocalData getInstance() {
		if (localData == null)
			synchronized (LocalData.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (localData == null) {
					localData = new LocalData();
				}
			}
		return localData;
	}

	public boolean isLogin() {
		if (userLoginInfo == null) {
			getUserLoginInfo();
		}

		// Logged in means the stored login info carries a token of at least one character.
		return (userLoginInfo != null && userLoginInfo.getToken() != null && userLoginInfo
				.getToken().length() > 0);
	}

	public RegAndLogInfo getUserLoginInfo() {
		if (userLoginInfo == null) {
			String jsonString_lastLogin = PreferencesUtils
					.getStringPreferences("name_user_token", "user_token", null);
			if (jsonString_lastLogin != null
					&& !jsonString_lastLogin.equals("")) {
				try {
					userLoginInfo = new Gson().fromJson(jsonString_lastLogin,
							new TypeToken<RegAndLogInfo>() {
							}.getType());
				} catch (JsonParseException e) {
					e.printStackTrace();
					// Bad JSON falls back to an empty object, which is cached, so the entry is not
					// parsed again until a setter runs.
					userLoginInfo = new RegAndLogInfo();
				} catch (Exception e) {
					e.printStackTrace();
					userLoginInfo = new RegAndLogInfo();
				}
			} else {
				userLoginInfo = new RegAndLogInfo();
			}
		}
		return userLoginInfo;
	}

	/**
	 * Reads the same "LoginInfo" entry as getMyUserInfo. The two objects are parsed and cached
	 * separately; setMyUserInfo drops this cached copy, so it is parsed again from the new entry.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			String jsonString_lastLogin = PreferencesUtils
					.getStringPreferences(BaseConstants.AccountManager_NAME,
							"LoginInfo", null);
			if (jsonString_lastLogin != null
					&& !jsonString_lastLogin.equals("")) {
				try {
					userInfo = new Gson().fromJson(jsonString_lastLogin,
							new TypeToken<UserInfo>() {
							}.getType());
				} catch (JsonParseException e) {
					e.printStackTrace();
					userInfo = new UserInfo();
				} catch (Exception e) {
					e.printStackTrace();
					userInfo = new UserInfo();
				}
			} else {
				userInfo = new UserInfo();
			}
		}
		return userInfo;
	}

	public MyUserInfo getMyUserInfo() {
		if (myuserInfo == null) {
			String jsonString_lastLogin = PreferencesUtils
					.getStringPreferences(BaseConstants.AccountManager_NAME,
							"LoginInfo", null);
			if (jsonString_lastLogin != null
					&& !jsonString_lastLogin.equals("")) {
				try {
					myuserInfo = new Gson().fromJson(jsonString_lastLogin,
							new TypeToken<MyUserInfo>() {
							}.getType());
				} catch (JsonParseException e) {
					e.printStackTrace();
					myuserInfo = new MyUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
					myuserInfo = new MyUserInfo();
				}
			} else {
				myuserInfo = new MyUserInfo();
			}
		}
		return myuserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			PreferencesUtils.setStringPreferences(
					BaseConstants.AccountManager_NAME,
					"LoginInfo", "");
		} else {
			PreferencesUtils.setStringPreferences(
					BaseConstants.AccountManager_NAME,
					"LoginInfo", new Gson().toJson(userInfo));
		}

		// Passing null also clears the cache, so the next getUserInfo re-reads the emptied entry
		// and returns an empty UserInfo.
		this.userInfo = userInfo;
		// The shared entry now holds UserInfo JSON, so the cached MyUserInfo is dropped and
		// re-parsed from it on the next read.
		this.myuserInfo = null;

	}

	public void setMyUserInfo(MyUserInfo myuserInfo) {
		if (myuserInfo == null) {
			PreferencesUtils.setStringPreferences(
					BaseConstants.AccountManager_NAME,
					"LoginInfo", "");
		} else {
			PreferencesUtils.setStringPreferences(
					BaseConstants.AccountManager_NAME,
					"LoginInfo", new Gson().toJson(myuserInfo));
		}

		this.myuserInfo = myuserInfo;
		this.userInfo = null;

	}

	public void setUserLoginInfo(RegAndLogInfo userLoginInfo) {
		if (userLoginInfo == null) {
			PreferencesUtils.setStringPreferences("name_user_token",
					"user_token", "");
		} else {
			PreferencesUtils.setStringPreferences("name_user_token",
					"user_token", new Gson().toJson(userLoginInfo));
		}

		// With null, the next getUserLoginInfo finds the empty entry and caches an empty
		// RegAndLogInfo, so isLogin reports false.
		this.userLoginInfo = userLoginInfo;
	}

	public void setUserPhone(String userPhone) {
		// Stored as given with no cache; getUserPhone returns "" when nothing was saved.
		PreferencesUtils.setStringPreferences("name_user_phone", "user_phone",
				userPhone);

	}

	public String getUserPhone() {
		return PreferencesUtils.getStringPreferences("name_user_phone",
				"user_phone", "");
	}

	public void setAddress(AddressInfo info) {
		if (info == null) {
			PreferencesUtils.setStringPreferences("name_user_address",
					"user_address", "");
		} else {
			PreferencesUtils.setStringPreferences("name_user_address",
					"user_address", new Gson().toJson(info));
		}

		this.mAddresInfo = info;
	}

	public AddressInfo getAddress() {
		if (mAddresInfo == null) {
			String data = PreferencesUtils.getStringPreferences(
					"name_user_address", "user_address", null);
			if (data != null && !data.equals("")) {
				try {
					mAddresInfo = new Gson().fromJson(data,
							new TypeToken<AddressInfo>() {
							}.getType());
				} catch (JsonParseException e) {
					e.printStackTrace();
					mAddresInfo = new AddressInfo();
				} catch (Exception e) {
					e.printStackTrace();
					mAddresInfo = new AddressInfo();
				}
			} else {
				mAddresInfo = new AddressInfo();
			}
		}
		return mAddresInfo;
	}
	
	public void setServicePhone(String phone) {
		PreferencesUtils.setStringPreferences("name_service_phone", "service_phone", phone);

	}

	public String getServicePhone() {
		// Returns "" when no service phone was saved.
		return PreferencesUtils.getStringPreferences("name_service_phone", "service_phone", "");
	}
}
