package com.belrimex.bean;

import java.io.Serializable;

/**
 * An uploaded file. The mkm upload (common/upload) answers id and path; the v5 upload
 * (upload/user-upload) answers file_url.
 */
public class FileInfo implements Serializable {

	private String id;
	private String path;
	private String file_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
}
