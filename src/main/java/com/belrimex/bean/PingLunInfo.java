package com.belrimex.bean;

/**
 * One comment on a video topic (social/topicComment): who wrote it and what.
 */
public class PingLunInfo {

	private String nickName;
	private String content;

	public PingLunInfo() {
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
