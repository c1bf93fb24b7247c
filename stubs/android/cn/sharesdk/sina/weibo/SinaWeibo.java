// Stand-in for the ShareSDK service (cn.sharesdk.sina.weibo.SinaWeibo): the Sina Weibo platform (sign-in and share).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, NAME);
	}
}
