// Stand-in for the ShareSDK service (cn.sharesdk.framework.PlatformActionListener): the callback
// through which sign-in and share report their result.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
