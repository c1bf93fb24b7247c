/*
 * Carries the store home's VIP item as eight text fields, each starting as "" so a field never
 * filled reads as empty rather than null. The public fields and the getters and setters reach the
 * same values.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * The VIP item of the store home.
 */
public class Home_VipInfo implements Serializable {
	public String good_id = "";
	public String pic = "";
	public String number = "";
	public String name = "";
	public String volum = "";
	/**
	 * Both prices stay text as received, so code that computes with them must parse them first,
	 * and parsing the empty default throws.
	 */
	public String sale_price = "";
	public String original_price = "";
	public String unit = "";

	public String getGood_id() {
		return good_id;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVolum() {
		return volum;
	}
	public void setVolum(String volum) {
		this.volum = volum;
	}
	public String getSale_price() {
		return sale_price;
	}
	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}
	public String getOriginal_price() {
		return original_price;
	}
	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
