/*
 * Serializable holder of one entry's string values plus a list of Pic_pos_arr, with a toString for
 * logging. Every accessor stores or returns its value with no checks. Several fields start as ""
 * and ready_time starts as "1", so their getters do not return null before being set. The
 * remaining fields start null.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreAR implements Serializable {

	private String store_id;
	/**
	 * code and pic_url start as "" rather than null, so their getters yield empty text until set.
	 */
	private String code = "";
	private String ar_url;
	private String con_type;
	private String goods_id;
	private String has_pic_pos;
	private String mod_file;
	private String type;
	private String pic_url = "";
	private String has_reward;
	private String sar_id;
	private String pic_name;
	private String sar_tid;

	public String getSar_tid() {
		return sar_tid;
	}

	public void setSar_tid(String sar_tid) {
		this.sar_tid = sar_tid;
	}

	/**
	 * Starts null. Serializing this object also serializes the list, which needs each Pic_pos_arr
	 * in it to be serializable.
	 */
	private ArrayList<Pic_pos_arr> pic_pos_arr;
	/**
	 * max_times, numerical and remain_times are text and start null. Nothing here relates
	 * remain_times to max_times, so any bound between them is kept by callers.
	 */
	private String max_times;
	private String numerical;
	private String remain_times;
	/**
	 * These four start as "", so their getters return empty text, not null, until set.
	 */
	private String mod_camera = "";
	private String mod_open = "";
	private String ready_img_url = "";
	/**
	 * ready_time is the only field with a non-empty default, so an unset value still parses as 1
	 * with Integer.parseInt.
	 */
	private String ready_time = "1";
	private String can_open = "";

	public String getAr_jump_url() {
		return ar_jump_url;
	}

	public void setAr_jump_url(String ar_jump_url) {
		this.ar_jump_url = ar_jump_url;
	}

	/**
	 * Declared after its accessors and starts as "", so getAr_jump_url returns "" until set.
	 */
	private String ar_jump_url = "";

	public String getCan_open() {
		return can_open;
	}

	public void setCan_open(String can_open) {
		this.can_open = can_open;
	}

	public String getReady_img_url() {
		return ready_img_url;
	}

	public void setReady_img_url(String ready_img_url) {
		this.ready_img_url = ready_img_url;
	}

	public String getReady_time() {
		return ready_time;
	}

	public void setReady_time(String ready_time) {
		this.ready_time = ready_time;
	}

	public String getMod_camera() {
		return mod_camera;
	}

	public void setMod_camera(String mod_camera) {
		this.mod_camera = mod_camera;
	}

	public String getMod_open() {
		return mod_open;
	}

	public void setMod_open(String mod_open) {
		this.mod_open = mod_open;
	}

	public String getMax_times() {
		return max_times;
	}

	public void setMax_times(String max_times) {
		this.max_times = max_times;
	}

	public String getNumerical() {
		return numerical;
	}

	public void setNumerical(String numerical) {
		this.numerical = numerical;
	}

	public String getRemain_times() {
		return remain_times;
	}

	public void setRemain_times(String remain_times) {
		this.remain_times = remain_times;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public ArrayList<Pic_pos_arr> getPic_pos_arr() {
		return pic_pos_arr;
	}

	public void setPic_pos_arr(ArrayList<Pic_pos_arr> pic_pos_arr) {
		this.pic_pos_arr = pic_pos_arr;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAr_url(String ar_url) {
		this.ar_url = ar_url;
	}

	public void setCon_type(String con_type) {
		this.con_type = con_type;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setHas_pic_pos(String has_pic_pos) {
		this.has_pic_pos = has_pic_pos;
	}

	public void setMod_file(String mod_file) {
		this.mod_file = mod_file;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setHas_reward(String has_reward) {
		this.has_reward = has_reward;
	}

	public void setSar_id(String sar_id) {
		this.sar_id = sar_id;
	}

	public void setPic_name(String pic_name) {
		this.pic_name = pic_name;
	}

	public String getStore_id() {
		return this.store_id;
	}

	public String getCode() {
		return this.code;
	}

	public String getAr_url() {
		return this.ar_url;
	}

	public String getCon_type() {
		return this.con_type;
	}

	public String getGoods_id() {
		return this.goods_id;
	}

	public String getHas_pic_pos() {
		return this.has_pic_pos;
	}

	public String getMod_file() {
		return this.mod_file;
	}

	public String getType() {
		return this.type;
	}

	public String getPic_url() {
		return this.pic_url;
	}

	public String getHas_reward() {
		return this.has_reward;
	}

	public String getSar_id() {
		return this.sar_id;
	}

	public String getPic_name() {
		return this.pic_name;
	}

	/**
	 * Builds a one-line form with each string in single quotes. A null field prints as the word
	 * null inside the quotes, for example store_id='null'. The list is printed through its own
	 * toString, without quotes.
	 */
	@Override
	public String toString() {
		return "StoreAR{" +
				"store_id='" + store_id + '\'' +
				", code='" + code + '\'' +
				", ar_url='" + ar_url + '\'' +
				", con_type='" + con_type + '\'' +
				", goods_id='" + goods_id + '\'' +
				", has_pic_pos='" + has_pic_pos + '\'' +
				", mod_file='" + mod_file + '\'' +
				", type='" + type + '\'' +
				", pic_url='" + pic_url + '\'' +
				", has_reward='" + has_reward + '\'' +
				", sar_id='" + sar_id + '\'' +
				", pic_name='" + pic_name + '\'' +
				", pic_pos_arr=" + pic_pos_arr +
				", max_times='" + max_times + '\'' +
				", numerical='" + numerical + '\'' +
				", remain_times='" + remain_times + '\'' +
				", mod_camera='" + mod_camera + '\'' +
				", mod_open='" + mod_open + '\'' +
				", ready_img_url='" + ready_img_url + '\'' +
				", ready_time='" + ready_time + '\'' +
				", can_open='" + can_open + '\'' +
				'}';
	}
}
