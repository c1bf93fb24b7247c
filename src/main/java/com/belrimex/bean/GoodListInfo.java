/*
 * Serializable list of goods entries, each an inner _Goods record with dates, file path, store and
 * coupon details kept as Strings. Several fields have defaults, so an entry built without them
 * still reports nums "1", is_has_expiry "1" and award_gold_nums "0". The same entry reports empty
 * strings for number, weburl, is_combine, is_valid and goods_use_url. _Goods defines equals and
 * hashCode on user_goods_id together with goods_id. List and set lookups therefore treat two
 * entries with the same pair as one item, whatever their other fields hold.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries only the list; all per-entry rules live in _Goods.
 */
public class GoodListInfo implements Serializable {

    /**
     * Starts null, so getGoods returns null until setGoods runs.
     */
    private ArrayList<_Goods> goods;

    public ArrayList<_Goods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<_Goods> goods) {
        this.goods = goods;
    }

    /**
     * Non-static inner class, so each _Goods holds a reference to its GoodListInfo, and
     * serializing an entry also writes that outer object.
     */
    public class _Goods implements Serializable {
        /**
         * date_begin : 1502078365
         * date_end : 1534318398
         * mod_file : /upload/file/20170922095732.png
         */
        private String code;
        /**
         * date_begin and date_end are kept unparsed. Comparing them as strings orders correctly
         * only when both have the same digit count; for example, "999" sorts after "1000".
         */
        private String date_begin;
        private String date_end;
        private String mod_file;

        /**
         * store_id : 5100
         * address :
         * level :
         * intro :
         * user_goods_id : 22
         * name : 10元无门槛现金券
         * goods_id : 3105
         * is_lock : 0
         * tel :
         * nums : 1
         */
        private String store_id;
        /**
         * Like store_id and level, this has no default, so it reads as null unless set; the sample
         * shows it may also arrive as an empty string.
         */
        private String address;
        private String level;
        private String intro;
        /**
         * One half of the identity used by equals and hashCode, so it must be non-null before an
         * entry goes into a set, a map or a contains check.
         */
        private String user_goods_id;
        private String name;
        /**
         * The other half of that identity, under the same non-null requirement as user_goods_id.
         */
        private String goods_id;
        private String is_lock;
        private String tel;
        /**
         * Defaults to "1", so an entry whose payload lacks nums still reports a count of one; an
         * explicit setNums(null) replaces that default.
         */
        private String nums = "1";
        /**
         * Defaults to "1" instead of null, so reading it before any setter returns a defined
         * value.
         */
        private String is_has_expiry="1";
        private String number="";  //编号，242
        private String weburl="";
        private String is_combine="";
        private String is_valid="";  //是否有效
        /**
         * Defaults to "0", so reading it before any setter gives a parseable zero rather than
         * null.
         */
        private String award_gold_nums="0";
        private String goods_name;
        private String coupon_code;
        private String goods_use_url="";
        /**
         * The only flag without a default, so it reads as null unless setIsUserPush is called.
         */
        private String isUserPush;

        public String getIsUserPush() {
            return isUserPush;
        }

        public void setIsUserPush(String isUserPush) {
            this.isUserPush = isUserPush;
        }

        public String getGoods_use_url() {
            return goods_use_url;
        }

        public void setGoods_use_url(String goods_use_url) {
            this.goods_use_url = goods_use_url;
        }

        public String getAward_gold_nums() {
            return award_gold_nums;
        }

        public void setAward_gold_nums(String award_gold_nums) {
            this.award_gold_nums = award_gold_nums;
        }

        public String getIs_valid() {
            return is_valid;
        }

        public void setIs_valid(String is_valid) {
            this.is_valid = is_valid;
        }

        public String getIs_combine() {
            return is_combine;
        }

        public void setIs_combine(String is_combine) {
            this.is_combine = is_combine;
        }

        public String getIs_has_expiry() {
            return is_has_expiry;
        }

        public void setIs_has_expiry(String is_has_expiry) {
            this.is_has_expiry = is_has_expiry;
        }

        public String getWeburl() {
            return weburl;
        }

        public void setWeburl(String weburl) {
            this.weburl = weburl;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getCoupon_code() {
            return coupon_code;
        }

        public void setCoupon_code(String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDate_begin() {
            return date_begin;
        }

        public void setDate_begin(String date_begin) {
            this.date_begin = date_begin;
        }

        public String getDate_end() {
            return date_end;
        }

        public void setDate_end(String date_end) {
            this.date_end = date_end;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setAddress(String address) {
            this.address = address;
        }


        public void setLevel(String level) {
            this.level = level;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setUser_goods_id(String user_goods_id) {
            this.user_goods_id = user_goods_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setIs_lock(String is_lock) {
            this.is_lock = is_lock;
        }

        public void setMod_file(String mod_file) {
            this.mod_file = mod_file;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setNums(String nums) {
            this.nums = nums;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getAddress() {
            return address;
        }

        public String getLevel() {
            return level;
        }

        public String getIntro() {
            return intro;
        }

        public String getUser_goods_id() {
            return user_goods_id;
        }

        public String getName() {
            return name;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getIs_lock() {
            return is_lock;
        }

        public String getMod_file() {
            return mod_file;
        }

        public String getTel() {
            return tel;
        }

        public String getNums() {
            return nums;
        }

        /**
         * Equal when both user_goods_id and goods_id match by String.equals; name, dates and every
         * other field are ignored. For example, two entries with ids 22 and 3105 are equal even if
         * their names differ. user_goods_id on this entry must be non-null, or the call throws
         * NullPointerException. goods_id must be non-null once the first ids match.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // instanceof is false for null, so equals(null) returns false without touching any
            // field.
            if (obj instanceof _Goods) {
                _Goods _goods = (_Goods) obj;
                return user_goods_id.equals(_goods.user_goods_id) &&
                        goods_id.equals(_goods.goods_id);
            } else {
                return false;
            }
        }

        /**
         * Built from the same two ids as equals, so equal entries share a hash, as HashSet and
         * HashMap require. Both ids must be non-null here too.
         */
        @Override
        public int hashCode() {
            int result = user_goods_id.hashCode();
            // Standard 31-multiplier mix with int overflow wrapping. For user_goods_id "22", the
            // first hash is '2'*31 + '2' = 50*31 + 50 = 1600. The result is then 31*1600 plus the
            // hash of goods_id.
            result = 31 * result + goods_id.hashCode();
            return result;
        }
    }
}
