// Stand-in for the ShareSDK service (cn.sharesdk.framework.Platform): one sign-in platform (QQ,
// WeChat, Sina Weibo). Signing in completes on the main thread as the account named by the Java
// system property "app.oauth.user": the account's user id is that value and its access token is
// derived from it (MD5 hex of "<platform NAME>:<user id>"). Without that property no account can
// sign in and the listener gets onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public abstract class Platform {

	/** Action of showUser: sign in (when needed) and read the user's profile. */
	public static final int ACTION_USER_INFOR = 8;

	/** The system property naming the account that signs in. */
	private static final String OAUTH_USER_PROPERTY = "app.oauth.user";

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context, String name) {
		this.name = name;
		Context appContext = ShareSDK.getContext() != null ? ShareSDK.getContext() : context.getApplicationContext();
		this.db = new PlatformDb(appContext, name);
	}

	/** True while an account is signed in on this platform. */
	public boolean isAuthValid() {
		return db.getToken().length() > 0;
	}

	/** Signs the account out; removeCookie also drops the web sign-in cookies. */
	public void removeAccount(boolean removeCookie) {
		db.removeAccount();
		if (removeCookie) {
			CookieManager.getInstance().removeAllCookies(null);
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: sign in through the web page instead of the platform's client app (single sign-on). */
	public void SSOSetting(boolean disable) {
		this.ssoDisabled = disable;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Reads a user's profile (account null = the signed-in user's own), signing in first when no
	 * account is signed in. The result reaches the listener on the main thread.
	 */
	public void showUser(final String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isAuthValid()) {
					String user = System.getProperty(OAUTH_USER_PROPERTY);
					if (user == null || user.trim().length() == 0) {
						if (listener != null) {
							listener.onError(Platform.this, ACTION_USER_INFOR,
									new Throwable(name + ": no account to sign in (" + OAUTH_USER_PROPERTY + " is not set)"));
						}
						return;
					}
					user = user.trim();
					db.putAccount(user, tokenFor(user));
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				String id = account == null ? db.getUserId() : account;
				res.put("id", id);
				res.put("nickname", id);
				res.put("platform", name);
				res.put("sso", !ssoDisabled);
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	private String tokenFor(String user) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((name + ":" + user).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
