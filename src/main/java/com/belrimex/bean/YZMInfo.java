package com.belrimex.bean;

/**
 * Reply data of /mkm/api/account/getMobileMsg: the SMS code the server issued.
 */
public class YZMInfo {
	private String code;

	public String getCode() {
		return code;
	}
}
