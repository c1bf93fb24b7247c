// Stand-in for the ShareSDK service (cn.sharesdk.tencent.qq.QQ): the QQ platform (sign-in and share).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}
}
