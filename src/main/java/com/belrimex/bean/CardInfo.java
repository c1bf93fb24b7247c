package com.belrimex.bean;

/**
 * A membership card from store/cards or friend/cards; is_has "1" means the user already owns it.
 */
public class CardInfo {

	private String id;
	private String storeId;
	private String name;
	private String address;
	private String number;
	private String logo;
	private String storeTypeName;
	private String is_has;

	public String getId() {
		return id;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getNumber() {
		return number;
	}

	public String getLogo() {
		return logo;
	}

	public String getStoreTypeName() {
		return storeTypeName;
	}

	public String getIs_has() {
		return is_has;
	}
}
