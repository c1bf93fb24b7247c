/*
 * Holds five push-related strings in private fields, each reachable only through its getter and
 * setter; unlike the other beans here, every field starts as null rather than empty.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class JpushInfo {
	
	private String pushextra;
	private String pushcode;//	对方的手机号码
	private String pushmsg;//	推送的信息
	/**
	 * pushtype and pushextra also start as null, so a comparison should put the constant on the
	 * left, as in "x".equals(pushtype), to avoid a NullPointerException.
	 */
	private String pushtype;
	private String pushkey;//	消息的密钥
	public String getPushextra() {
		return pushextra;
	}
	public void setPushextra(String pushextra) {
		this.pushextra = pushextra;
	}
	public String getPushcode() {
		return pushcode;
	}
	public void setPushcode(String pushcode) {
		this.pushcode = pushcode;
	}
	public String getPushmsg() {
		return pushmsg;
	}
	public void setPushmsg(String pushmsg) {
		this.pushmsg = pushmsg;
	}
	public String getPushtype() {
		return pushtype;
	}
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}
	public String getPushkey() {
		return pushkey;
	}
	public void setPushkey(String pushkey) {
		this.pushkey = pushkey;
	}
	
	

}
