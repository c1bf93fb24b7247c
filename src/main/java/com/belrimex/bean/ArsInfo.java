package com.belrimex.bean;

import java.io.Serializable;

/**
 * One AR content near the user (sys/ar). picUrl is the picture to recognise and arUrl the content
 * shown on it; both arrive as file ids and are turned into download links by ARorER, which keeps
 * the raw picture id in fileName. conType is the kind of content ("0" image, "1" video, "2"
 * sound, "-1" none); containerImg and its mime type give the container that is tapped for goods.
 */
public class ArsInfo implements Serializable {

	private String id;
	private String arUrl = "";
	private String picUrl = "";
	private String fileName = "";
	private String conType = "";
	private String containerImg = "";
	private String containerImgMime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArUrl() {
		return arUrl;
	}

	public void setArUrl(String arUrl) {
		this.arUrl = arUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getConType() {
		return conType;
	}

	public void setConType(String conType) {
		this.conType = conType;
	}

	public String getContainerImg() {
		return containerImg;
	}

	public void setContainerImg(String containerImg) {
		this.containerImg = containerImg;
	}

	public String getContainerImgMime() {
		return containerImgMime;
	}

	public void setContainerImgMime(String containerImgMime) {
		this.containerImgMime = containerImgMime;
	}
}
