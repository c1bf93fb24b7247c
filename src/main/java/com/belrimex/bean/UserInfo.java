package com.belrimex.bean;

/**
 * The user kept under the "LoginInfo" entry (LocalData.getUserInfo / setUserInfo), as the old
 * /v5/basic/register answer gives it: token sent by the old-API calls (LoginUtil.getToken),
 * need_novice_boot "1" while the map's first-use guide is still to be shown, headimgurl the
 * head image address.
 */
public class UserInfo {
	private String token;
	private String need_novice_boot;
	private String headimgurl;

	public String getToken() {
		return token;
	}
	public String getNeed_novice_boot() {
		return need_novice_boot;
	}
	public void setNeed_novice_boot(String need_novice_boot) {
		this.need_novice_boot = need_novice_boot;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
}
