/*
 * Read-only: package-private fields have no setters, getters expose them under camelCase names,
 * and only is_open has a default.
 */
package com.belrimex.bean;

public class TreasureBoxInfo {

	public String getIsOpen() {
		return is_open;
	}

	public String getNextGetSeconds() {
		return next_get_seconds;
	}

	public String getCoins() {
		return coins;
	}

	public String getCanGet() {
		return can_get;
	}

	String is_open="0";
	String next_get_seconds;
	String coins;
	String can_get;
}
