/*
 * Serializable holder of a message and a list of Goods, and serializing it needs each Goods in the
 * list to be serializable too.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PutInfo implements Serializable {
	private String msg;
	private ArrayList<Goods> goods;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setGoods(ArrayList<Goods> goods) {
		this.goods = goods;
	}

	public String getMsg() {
		return this.msg;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public ArrayList<Goods> getGoods() {
		return this.goods;
	}

}
