/*
 * Holds one store shipping address as plain string fields with getters and setters. Every field
 * starts as "", so a field that was never set reads as "" rather than null.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One store shipping address (address/add-list). is_default "1" marks the default; lat and lng
 * are decimal strings.
 */
public class AddressListInfo implements Serializable {
	public String address_id = "";
	/**
	 * Only "1" is described as meaning default; any other value, including "", is simply not the
	 * default.
	 */
	public String is_default = "";
	public String receiver = "";
	public String phone = "";
	/**
	 * Province, city, district and street are kept as separate strings beside address; nothing in
	 * this class joins them.
	 */
	public String province = "";
	public String city = "";
	public String district = "";
	public String street = "";
	public String address = "";
	/**
	 * Both coordinates are strings, so a caller must parse them before using them as numbers; ""
	 * does not parse.
	 */
	public String lat = "";
	public String lng = "";

	public String getAddress_id() {
		return address_id;
	}
	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}
	public String getIs_default() {
		return is_default;
	}
	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
}
