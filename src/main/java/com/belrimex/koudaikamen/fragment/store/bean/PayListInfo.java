/*
 * Holds one settlement line as six text fields, each defaulting to "" rather than null, with
 * getters and setters over the same public fields.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One line shown on the settlement screen: goods name, volume, picture, unit price, unit and amount.
 */
public class PayListInfo implements Serializable {
	public String name = "";
	public String volum = "";
	public String pic = "";
	/**
	 * unit_price and amount are kept as text, so a line total needs both parsed; for example, "3"
	 * at "4.5" gives 13.5, and the empty default fails to parse.
	 */
	public String unit_price = "";
	public String unit = "";
	public String amount = "";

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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getUnit_price() {
		return unit_price;
	}
	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
