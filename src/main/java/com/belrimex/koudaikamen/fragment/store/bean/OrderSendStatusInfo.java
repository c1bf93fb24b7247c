/*
 * Holds an order's delivery status as seven strings that start empty, plus a list of
 * OrderList_DetailsInfo entries, all kept in public fields with getters and setters.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.util.ArrayList;

/*
 * 我的订单 新的立即配送
 * */
public class OrderSendStatusInfo {
	/**
	 * order_id and order_code are separate strings; nothing here links them or checks that either
	 * is set.
	 */
	public String order_id="";
	public String state="";
	public String service_phone="";
	public String send_code="";
	public String order_code="";
	public String send_person="";
	public String send_phone="";
    /**
     * detail starts as null, not as an empty list, and getDetail returns the held list itself, so
     * adding to it changes this bean.
     */
    public ArrayList<OrderList_DetailsInfo> detail;

    public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getService_phone() {
		return service_phone;
	}
	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}
	public String getSend_code() {
		return send_code;
	}
	public void setSend_code(String send_code) {
		this.send_code = send_code;
	}
	public String getOrder_code() {
		return order_code;
	}
	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}
	public String getSend_person() {
		return send_person;
	}
	public void setSend_person(String send_person) {
		this.send_person = send_person;
	}
	public String getSend_phone() {
		return send_phone;
	}
	public void setSend_phone(String send_phone) {
		this.send_phone = send_phone;
	}
	public ArrayList<OrderList_DetailsInfo> getDetail() {
		return detail;
	}
	public void setDetail(ArrayList<OrderList_DetailsInfo> detail) {
		this.detail = detail;
	}
}
