/*
 * Describes one good in a hot list with fourteen string fields, each defaulting to the empty
 * string and reachable both as a public field and through a getter and setter pair. It carries the
 * same field names as GoodListInfo but shares no type with it, so copying between the two means
 * assigning each field separately.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * Implementing Serializable without a serialVersionUID means the id is computed from the class
 * shape, so adding a field breaks reading instances serialized before the change.
 */
public class Home_HotInfo implements Serializable {
	public String good_id="";
	public String pic="";
	public String name="";
	public String volum="";
	public String number="";
	/**
	 * Numeric-looking values are strings; parsing the empty default with Integer.parseInt throws
	 * NumberFormatException.
	 */
	public String sale_price="";
	public String end_at="";
	public String original_price="";
	public String unit="";
	public String limit="";
	/**
	 * is_rush and is_vip are strings, so tests use equals on text rather than boolean checks.
	 */
	public String is_rush="";
	public String is_vip="";
	public String gold_price="";
	public String promotion_price="";
	
	
	public String getPromotion_price() {
		return promotion_price;
	}
	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}
	public String getGold_price() {
		return gold_price;
	}
	public void setGold_price(String gold_price) {
		this.gold_price = gold_price;
	}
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
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getSale_price() {
		return sale_price;
	}
	public void setSale_price(String sale_price) {
		this.sale_price = sale_price;
	}
	public String getEnd_at() {
		return end_at;
	}
	public void setEnd_at(String end_at) {
		this.end_at = end_at;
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
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getIs_rush() {
		return is_rush;
	}
	public void setIs_rush(String is_rush) {
		this.is_rush = is_rush;
	}
	public String getIs_vip() {
		return is_vip;
	}
	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}
	
}
