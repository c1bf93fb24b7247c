package com.belrimex.interfaces;

import com.belrimex.bean.Extra;

/**
 * 弹幕
 */
public interface IDanmn {
	/**
	 * 结果回调
	 * @param extra  回调参数
	 */
	public void onResult(Extra extra);
}
