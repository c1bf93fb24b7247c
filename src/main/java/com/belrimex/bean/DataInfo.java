package com.belrimex.bean;

/**
 * Reply data shared by several /mkm/api calls: url is the page a share links to (share/goods,
 * share/video); code (a voucher or prize code, "" when there is none), useUrl (where a prize is
 * redeemed) and result ("1" = tell the user it worked) answer userGoods/useGoods. editUser,
 * oauthBind and oauthLoginUnBind send it without reading a field.
 */
public class DataInfo {
	private String url;
	private String code;
	private String useUrl;
	private String result;

	public String getUrl() {
		return url;
	}
	public String getCode() {
		return code;
	}
	public String getUseUrl() {
		return useUrl;
	}
	public String getResult() {
		return result;
	}
}
