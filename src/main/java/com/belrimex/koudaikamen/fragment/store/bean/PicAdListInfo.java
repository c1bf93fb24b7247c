/*
 * Wraps a single picture address that defaults to "", so an unset one is never null.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * One advertisement picture of pic/ad-list.
 */
public class PicAdListInfo implements Serializable {
	public String pic = "";

	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
