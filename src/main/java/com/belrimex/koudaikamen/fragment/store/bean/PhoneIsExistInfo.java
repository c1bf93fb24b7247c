/*
 * Wraps a single string isExist, empty by default, which callers compare as text.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

public class PhoneIsExistInfo {
	public String isExist="";

	public String getIsExist() {
		return isExist;
	}

	public void setIsExist(String isExist) {
		this.isExist = isExist;
	}
	
	
}
