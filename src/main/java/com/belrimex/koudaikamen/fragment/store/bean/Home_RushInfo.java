/*
 * Holds one flash-sale item. Its string fields start as "" and duration starts at 0. The screens
 * set duration and then count it down, so it is the one field that changes after loading.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One rush (flash sale) item. end_at is a time of day ("HH:mm:ss"); duration is the number of
 * seconds left, set by the screens from end_at or sent by product/rush-list, and counted down.
 */
public class Home_RushInfo implements Serializable {
	public String good_id = "";
	public String pic = "";
	public String name = "";
	public String volum = "";
	public String sale_price = "";
	public String original_price = "";
	public String unit = "";
	public String limit = "";
	/**
	 * A time of day without a date, so the seconds left come from comparing it with the current
	 * time of day.
	 */
	public String end_at = "";
	/**
	 * Being a long, it starts at 0 when never set. For example, with end_at "18:00:00" at
	 * 17:59:00, duration is 60 and goes down by one each second.
	 */
	public long duration;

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
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getEnd_at() {
		return end_at;
	}
	public void setEnd_at(String end_at) {
		this.end_at = end_at;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
}
