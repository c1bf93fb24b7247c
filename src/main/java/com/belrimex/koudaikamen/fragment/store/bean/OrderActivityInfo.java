/*
 * Groups two string lists, bill_label and bill, with a vip string; the lists start as null, and
 * nothing here keeps their sizes or positions in step.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.util.ArrayList;

public class OrderActivityInfo {
	public ArrayList<String> bill_label;
	public ArrayList<String> bill;
	public String vip="";
	public ArrayList<String> getBill_label() {
		return bill_label;
	}
	public void setBill_label(ArrayList<String> bill_label) {
		this.bill_label = bill_label;
	}
	public ArrayList<String> getBill() {
		return bill;
	}
	public void setBill(ArrayList<String> bill) {
		this.bill = bill;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	
	
}
