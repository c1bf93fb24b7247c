/*
 * Holds last_bill, pre_bill and set_pwd as strings that default to empty, so any numeric or flag
 * use needs parsing or text comparison by the caller.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class PersonalInfo {
	public String last_bill="";
	public String pre_bill="";
	public String set_pwd="";
	public String getPre_bill() {
		return pre_bill;
	}
	public void setPre_bill(String pre_bill) {
		this.pre_bill = pre_bill;
	}
	public String getSet_pwd() {
		return set_pwd;
	}
	public void setSet_pwd(String set_pwd) {
		this.set_pwd = set_pwd;
	}
	public String getLast_bill() {
		return last_bill;
	}
	public void setLast_bill(String last_bill) {
		this.last_bill = last_bill;
	}

}
