package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One category of the store home (product/home "type"): id, name and logo URL.
 */
public class Home_TypeInfo implements Serializable {
	public String id = "";
	public String name = "";
	public String logo = "";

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
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
}
