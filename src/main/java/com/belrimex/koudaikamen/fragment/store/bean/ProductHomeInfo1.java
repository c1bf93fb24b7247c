/*
 * Groups four lists of Home_TypeInfo, Home_HotInfo, Home_RushInfo and Home_VipInfo entries, each
 * null until set and returned as the same list object by its getter.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductHomeInfo1 implements Serializable {
	public ArrayList<Home_TypeInfo> type;
	public ArrayList<Home_HotInfo> hot;
	/**
	 * Here rush and vip are lists, whereas ProductHomeInfo2 holds a single entry for each.
	 */
	public ArrayList<Home_RushInfo> rush;
	public ArrayList<Home_VipInfo> vip;

	public ArrayList<Home_TypeInfo> getType() {
		return type;
	}

	public void setType(ArrayList<Home_TypeInfo> type) {
		this.type = type;
	}

	public ArrayList<Home_HotInfo> getHot() {
		return hot;
	}

	public void setHot(ArrayList<Home_HotInfo> hot) {
		this.hot = hot;
	}

	public ArrayList<Home_RushInfo> getRush() {
		return rush;
	}

	public void setRush(ArrayList<Home_RushInfo> rush) {
		this.rush = rush;
	}

	public ArrayList<Home_VipInfo> getVip() {
		return vip;
	}

	public void setVip(ArrayList<Home_VipInfo> vip) {
		this.vip = vip;
	}

	
}
