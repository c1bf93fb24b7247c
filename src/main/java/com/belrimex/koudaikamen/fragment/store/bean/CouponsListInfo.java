package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One coupon: its id, the amount it takes off and the order amount it needs.
 */
public class CouponsListInfo implements Serializable {
	public String ticket_id = "";
	public String discount = "";
	public String condition = "";

	public String getTicket_id() {
		return ticket_id;
	}
	public void setTicket_id(String ticket_id) {
		this.ticket_id = ticket_id;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getCondition() {
		return condition;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
