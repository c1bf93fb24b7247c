// Stand-in for the ShareSDK service (cn.sharesdk.framework.ShareSDK): sign-in and share services
// for QQ, WeChat and Sina Weibo. Only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	/** Prepares the service for the application; the platforms keep their accounts in its preferences. */
	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/** The context given to initSDK, or null before it ran. */
	static Context getContext() {
		return appContext;
	}
}
