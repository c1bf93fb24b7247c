package com.belrimex.bean;

/**
 * A card category from store/cate or friend/store-type; checked marks the tab shown.
 */
public class CardTypeInfo {

	private String name;
	private String code;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
