// Stand-in for the ShareSDK service (cn.sharesdk.wechat.moments.WechatMoments): the WeChat Moments platform (sign-in and share).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}
}
