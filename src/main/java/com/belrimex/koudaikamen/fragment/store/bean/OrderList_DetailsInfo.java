/*
 * Carries one goods line of an order as six text fields, each starting as "" so an unset one reads
 * as empty, not null. The fields and the accessors share the same values.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One goods line of an order (OrderSendStatusInfo "detail").
 */
public class OrderList_DetailsInfo implements Serializable {
	public String good_id = "";
	public String pic = "";
	public String name = "";
	public String volum = "";
	/**
	 * amount and sale_price are text, so a line total needs both parsed; for example, "2" and
	 * "9.50" give 19.00.
	 */
	public String amount = "";
	public String sale_price = "";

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
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getSale_price() {
		return sale_price;
	}
	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}
}
