package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One value of a goods filter (brand, breed, smell, ... in ClassificationOfGoodsInfo).
 */
public class Classification_Brand implements Serializable {
	public String id = "";
	public String name = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
