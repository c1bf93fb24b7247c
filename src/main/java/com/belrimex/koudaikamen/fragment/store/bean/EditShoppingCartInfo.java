/*
 * Pairs a cert_id with an amount, both kept as strings that start empty; any arithmetic on amount
 * needs parsing first.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class EditShoppingCartInfo {
	public String cert_id="";
	public String amount="";
	public String getCert_id() {
		return cert_id;
	}
	public void setCert_id(String cert_id) {
		this.cert_id = cert_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	
}
