/*
 * Holds one inbox message. Only the read flag can be changed after parsing.
 */
package com.belrimex.bean;

/**
 * A message from home/getUserMsgList; isRead "0" means unread.
 */
public class MsgInfo {

	private String id;
	private String title;
	private String content;
	private String createTime;
	private String isRead;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * Lets the client mark the message on its own side. "0" stays the unread value.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
