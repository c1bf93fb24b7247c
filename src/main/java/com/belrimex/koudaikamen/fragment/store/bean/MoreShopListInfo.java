package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One shop that can deliver an order (shop/shop-list): shipping cost (send_bill), the order
 * amount from which shipping is free (no_send_need) and a note (tips).
 */
public class MoreShopListInfo implements Serializable {
	public String shop_id = "";
	public String name = "";
	public String tips = "";
	public String no_send_need = "";
	public String send_bill = "";

	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	public String getNo_send_need() {
		return no_send_need;
	}
	public void setNo_send_need(String no_send_need) {
		this.no_send_need = no_send_need;
	}
	public String getSend_bill() {
		return send_bill;
	}
	public void setSend_bill(String send_bill) {
		this.send_bill = send_bill;
	}
}
