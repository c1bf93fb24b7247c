/*
 * Serializable wrapper around one string and a list of StoreAR. The getter returns the stored list
 * itself, so editing it edits this object, and it is null until set.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreARInfo implements Serializable {
	private String loading_indicator;
	private ArrayList<StoreAR> sars;

	public String getLoading_indicator() {
		return loading_indicator;
	}

	public void setLoading_indicator(String loading_indicator) {
		this.loading_indicator = loading_indicator;
	}

	public ArrayList<StoreAR> getSars() {
		return sars;
	}

	public void setSars(ArrayList<StoreAR> sars) {
		this.sars = sars;
	}

}
