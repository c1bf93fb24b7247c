/*
 * Holds one goods comment as strings with getters and setters, each starting as "".
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One comment on a goods item (product/good-detail "comments").
 */
public class GoodsDetials_CommentsInfo implements Serializable {
	public String user = "";
	public String phone = "";
	/**
	 * The comment's time is kept as a plain string in whatever form it was set.
	 */
	public String comment_at = "";
	public String content = "";

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getComment_at() {
		return comment_at;
	}
	public void setComment_at(String comment_at) {
		this.comment_at = comment_at;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
