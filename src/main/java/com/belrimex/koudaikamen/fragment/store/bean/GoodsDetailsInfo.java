/*
 * Holds the full detail of one good: string fields defaulting to empty, a list of picture strings,
 * a list of GoodsDetials_CommentsInfo entries and a long duration. All state sits in public
 * fields, and each getter returns the field itself, so a list obtained from getPics or getComments
 * is the same object the bean holds, and changes to it show up in the bean.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailsInfo implements Serializable {
	public String good_id="";
	/**
	 * pics starts as null rather than an empty list, so callers must test it before reading its
	 * size or elements.
	 */
	public ArrayList<String> pics;
	public String name="";
	public String volum="";
	public String number="";
	public String sale_price="";
	public String end_at="";
	public String original_price="";
	public String unit="";
	public String is_rush="";
	public String is_vip="";
	public String limit="";
	/**
	 * is_collected and is_active are strings, so checks compare text; the empty default differs
	 * from any non-empty value.
	 */
	public String is_collected="";
	public String is_active="";
	public String detail="";
	public String collection_id="";
	/**
	 * duration is a primitive long and defaults to 0 when never set, so 0 cannot be told apart
	 * from an unset value.
	 */
	public long duration;
	public String gold_price = "";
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
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}
	public String getGood_id() {
		return good_id;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public ArrayList<String> getPics() {
		return pics;
	}
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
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
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getIs_collected() {
		return is_collected;
	}
	public void setIs_collected(String is_collected) {
		this.is_collected = is_collected;
	}
	public String getIs_active() {
		return is_active;
	}
	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * The comments field this accessor reads is declared below the accessors; field order in
	 * source does not affect access, and it too starts as null.
	 */
	public ArrayList<GoodsDetials_CommentsInfo> getComments() {
		return comments;
	}
	public void setComments(ArrayList<GoodsDetials_CommentsInfo> comments) {
		this.comments = comments;
	}
	/**
	 * Serializing this bean also serializes every comment in the list, which requires
	 * GoodsDetials_CommentsInfo to be serializable.
	 */
	public ArrayList<GoodsDetials_CommentsInfo> comments;
	
	
	
}
