package com.belrimex.bean;

import java.io.Serializable;

/**
 * Newest app version from /mkm/api/common/appVerion. version is an integer string compared with
 * the installed versionCode; url the download address; info the change notes, lines separated by
 * "|"; isFlag "1" marks a forced update. Passed to UpdateDialogFragment in its arguments.
 */
public class AppVersionInfo implements Serializable {
	private String version;
	private String url;
	private String info;
	private String isFlag;

	public String getVersion() {
		return version;
	}
	public String getUrl() {
		return url;
	}
	public String getInfo() {
		return info;
	}
	public String getIsFlag() {
		return isFlag;
	}
}
