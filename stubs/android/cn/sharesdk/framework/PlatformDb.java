// Stand-in for the ShareSDK service (cn.sharesdk.framework.PlatformDb): the signed-in account of one
// platform (user id and access token), kept in the app's SharedPreferences so that every instance of
// the same platform sees the same account until it is removed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private static final String KEY_USER_ID = "userId";
	private static final String KEY_TOKEN = "token";

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_platform_db_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString(KEY_USER_ID, "");
	}

	public String getToken() {
		return prefs.getString(KEY_TOKEN, "");
	}

	void putAccount(String userId, String token) {
		prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_TOKEN, token).commit();
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
