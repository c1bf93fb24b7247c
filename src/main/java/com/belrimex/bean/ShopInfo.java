/*
 * Serializable holder of location, contact and image strings, two string lists, one
 * Card_infoEntity and a list of Store_goodsEntity. Both nested classes are inner rather than
 * static, so each instance is bound to an enclosing ShopInfo and can only be created through one.
 * Serializing an inner instance therefore also serializes the ShopInfo it belongs to. Image, name
 * and logo fields start as "", while the other strings, the lists and card_info start null.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopInfo implements Serializable {

	/**
	 * images and is_images_360 are separate lists, and no code here ties one to the other, so any
	 * pairing by index is left to the caller.
	 */
	private ArrayList<String> images;

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<String> getIs_images_360() {
		return is_images_360;
	}

	public void setIs_images_360(ArrayList<String> is_images_360) {
		this.is_images_360 = is_images_360;
	}

	private ArrayList<String> is_images_360;
	/**
	 * user_coins, lat and lng are text and start null, so callers must null-check and parse them
	 * before any arithmetic or distance maths.
	 */
	private String user_coins;
	private String lat;
	private String lng;
	public String getUser_coins() {
		return user_coins;
	}

	public void setUser_coins(String user_coins) {
		this.user_coins = user_coins;
	}

	public String getLat() {
		return this.lat;
	}

	public String getLng() {
		return this.lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	private String store_id;
	private String address;
	/**
	 * The five image_N fields, name and logo start as "", so their getters return "" rather than
	 * null until a setter stores something else.
	 */
	private String image_5 = "";
	private String image_4 = "";
	private String comment_stars;
	private String intro;
	private String name = "";
	private String image_1 = "";
	private String logo = "";
	private String tel;
	private String image_3 = "";
	private String image_2 = "";
	/**
	 * card_info and store_goods stay null until set, so a reader gets null from the getter, not an
	 * empty object or list.
	 */
	private Card_infoEntity card_info;
	private ArrayList<Store_goodsEntity> store_goods;

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setImage_5(String image_5) {
		this.image_5 = image_5;
	}

	public void setImage_4(String image_4) {
		this.image_4 = image_4;
	}

	public void setComment_stars(String comment_stars) {
		this.comment_stars = comment_stars;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage_1(String image_1) {
		this.image_1 = image_1;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setImage_3(String image_3) {
		this.image_3 = image_3;
	}

	public void setImage_2(String image_2) {
		this.image_2 = image_2;
	}

	/**
	 * Accepts any Card_infoEntity; it must have been created from some ShopInfo, but nothing
	 * checks that it was this one.
	 */
	public void setCard_info(Card_infoEntity card_info) {
		this.card_info = card_info;
	}

	public void setStore_goods(ArrayList<Store_goodsEntity> store_goods) {
		this.store_goods = store_goods;
	}

	public String getStore_id() {
		return this.store_id;
	}

	public String getAddress() {
		return this.address;
	}

	public String getImage_5() {
		return this.image_5;
	}

	public String getImage_4() {
		return this.image_4;
	}

	public String getComment_stars() {
		return this.comment_stars;
	}

	public String getIntro() {
		return this.intro;
	}

	public String getName() {
		return this.name;
	}

	public String getImage_1() {
		return this.image_1;
	}

	public String getLogo() {
		return this.logo;
	}

	public String getTel() {
		return this.tel;
	}

	public String getImage_3() {
		return this.image_3;
	}

	public String getImage_2() {
		return this.image_2;
	}

	public Card_infoEntity getCard_info() {
		return this.card_info;
	}

	public ArrayList<Store_goodsEntity> getStore_goods() {
		return this.store_goods;
	}

	/**
	 * Inner class, so creating one needs an enclosing instance, for example shop.new
	 * Card_infoEntity(). Every field starts as "", so no getter here returns null unless a setter
	 * stored null.
	 */
	public class Card_infoEntity implements Serializable {
		private String max_grewth = "";
		private String ucard_grewth = "";
		private String name = "";
		private String user_card_id = "";

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public String getGold_deductible() {
			return gold_deductible;
		}

		public void setGold_deductible(String gold_deductible) {
			this.gold_deductible = gold_deductible;
		}

		private String discount = "";
		private String gold_deductible = "";

		public String getUser_card_id() {
			return user_card_id;
		}

		public void setUser_card_id(String user_card_id) {
			this.user_card_id = user_card_id;
		}

		public void setMax_grewth(String max_grewth) {
			this.max_grewth = max_grewth;
		}

		public void setUcard_grewth(String ucard_grewth) {
			this.ucard_grewth = ucard_grewth;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMax_grewth() {
			return this.max_grewth;
		}

		public String getUcard_grewth() {
			return this.ucard_grewth;
		}

		public String getName() {
			return this.name;
		}

	}

	/**
	 * Inner class for one element of store_goods, tied to an enclosing ShopInfo. isCheck is the
	 * only non-string field and starts false, while the strings start null.
	 */
	public class Store_goodsEntity implements Serializable {
		/**
		 * Under JavaBeans naming this getter and setCheck form a property called check, not
		 * isCheck.
		 */
		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean check) {
			isCheck = check;
		}

		private boolean isCheck;
		// 是否有限时
		private String is_has_expiry;

		public String getIs_has_expiry() {
			return is_has_expiry;
		}

		public void setIs_has_expiry(String is_has_expiry) {
			this.is_has_expiry = is_has_expiry;
		}

		// 返金宝
		private String deductible;

		public String getDeductible() {
			return deductible;
		}

		public void setDeductible(String deductible) {
			this.deductible = deductible;
		}

		/**
		 * date_begin and date_end are plain strings with no parsing or ordering check, so any pair
		 * is stored exactly as given.
		 */
		private String date_begin;
		// 折扣
		private String discount;

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

		public void setDate_begin(String date_begin) {
			this.date_begin = date_begin;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setUser_goods_id(String user_goods_id) {
			this.user_goods_id = user_goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public void setMod_file(String mod_file) {
			this.mod_file = mod_file;
		}

		public void setDate_end(String date_end) {
			this.date_end = date_end;
		}

		public String getDate_begin() {
			return this.date_begin;
		}

		public String getIntro() {
			return this.intro;
		}

		public String getUser_goods_id() {
			return this.user_goods_id;
		}

		public String getGoods_id() {
			return this.goods_id;
		}

		public String getMod_file() {
			return this.mod_file;
		}

		public String getDate_end() {
			return this.date_end;
		}

		private String intro;
		private String user_goods_id;
		private String goods_id;
		private String mod_file;
		private String date_end;

	}
}
