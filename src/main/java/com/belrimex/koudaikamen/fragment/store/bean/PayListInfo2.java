package com.belrimex.koudaikamen.fragment.store.bean;

/**
 * One line of an order as sent in "from_val": Gson writes the field names as the keys.
 */
public class PayListInfo2 {
	public String good_id = "";
	public String amount = "";
	public String unit_price = "";

	public String getGood_id() {
		return good_id;
	}
	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getUnit_price() {
		return unit_price;
	}
	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}
}
