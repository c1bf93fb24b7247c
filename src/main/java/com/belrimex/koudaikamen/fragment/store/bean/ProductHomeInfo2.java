/*
 * Groups a list of Home_TypeInfo and a list of Home_HotInfo with one Home_RushInfo and one
 * Home_VipInfo; all four start as null.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductHomeInfo2 implements Serializable {
	public ArrayList<Home_TypeInfo> type;
	/**
	 * Serializing this bean also writes the single rush and vip objects, which requires their
	 * classes to be serializable.
	 */
	public Home_RushInfo rush;
	public Home_VipInfo vip;
	public ArrayList<Home_HotInfo> hot;
	
	public ArrayList<Home_TypeInfo> getType() {
		return type;
	}
	public void setType(ArrayList<Home_TypeInfo> type) {
		this.type = type;
	}
	public Home_RushInfo getRush() {
		return rush;
	}
	public void setRush(Home_RushInfo rush) {
		this.rush = rush;
	}
	public Home_VipInfo getVip() {
		return vip;
	}
	public void setVip(Home_VipInfo vip) {
		this.vip = vip;
	}
	public ArrayList<Home_HotInfo> getHot() {
		return hot;
	}
	public void setHot(ArrayList<Home_HotInfo> hot) {
		this.hot = hot;
	}
	
	
}
