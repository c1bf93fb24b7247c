package com.belrimex.bean;

/**
 * Number of unread messages from home/getUserIsReadCount.
 */
public class MessageCount {

	private int count;

	public int getCount() {
		return count;
	}
}
