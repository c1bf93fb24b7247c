package com.belrimex.bean;

/**
 * Splash image from /mkm/api/common/loadingImg: img is the download id of the picture, url the
 * page opened when it is tapped.
 */
public class LoadingImgInfo {
	private String img;
	private String url;

	public String getImg() {
		return img;
	}
	public String getUrl() {
		return url;
	}
}
