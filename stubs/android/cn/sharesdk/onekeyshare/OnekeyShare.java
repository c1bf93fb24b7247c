// Stand-in for the ShareSDK service (cn.sharesdk.onekeyshare.OnekeyShare): shares a title, text,
// link and image to one platform and reports the result to the callback on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	/** Action reported to the callback for a share. */
	private static final int ACTION_SHARE = 9;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private boolean silent;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	/** The NAME of the platform to share to. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** true: share at once without the edit page. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Sends the share. The callback gets onComplete with the shared content, or onError when the
	 * platform is unknown; both on the main thread. With no callback the result is a toast.
	 */
	public void show(final Context context) {
		final HashMap<String, Object> res = new HashMap<String, Object>(params);
		res.put("platform", platform);
		res.put("silent", silent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform target = createPlatform(context, platform);
				if (callback == null) {
					// Without a callback OnekeyShare tells the user itself.
					Toast.makeText(context, target == null ? "分享失败" : "分享成功", Toast.LENGTH_SHORT).show();
					return;
				}
				if (target == null) {
					callback.onError(null, ACTION_SHARE, new Throwable("unknown share platform: " + platform));
				} else {
					callback.onComplete(target, ACTION_SHARE, res);
				}
			}
		});
	}

	private static Platform createPlatform(Context context, String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}
