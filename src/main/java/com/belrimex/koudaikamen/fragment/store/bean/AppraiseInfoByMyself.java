/*
 * Holds one rating entry as three strings: a good_id, a good_star value and the content text, each
 * readable through its public field or its getter.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class AppraiseInfoByMyself {
	public String good_id="";
	public String good_star="";
	public String content="";
	
	public String getGood_id() {
		return good_id;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public String getGood_star() {
		return good_star;
	}
	public void setGood_star(String good_star) {
		this.good_star = good_star;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
