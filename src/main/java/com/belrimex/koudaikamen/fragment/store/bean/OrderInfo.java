/*
 * Holds an order's goods, merchant and price values as private strings, together with a nested
 * AddressEntity carrying the delivery address fields, all reached through setters and getters with
 * no other logic. Unlike the beans with public fields, every field here starts as null, so an
 * unset value reads back as null, not as an empty string. Both the outer class and the nested
 * class implement Serializable, so writing an OrderInfo with Java serialization also writes its
 * address.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
    /**
     * coins, gold_price, pro_price and price are strings; parsing one that is still null with
     * Integer.parseInt throws NumberFormatException, while Double.parseDouble throws
     * NullPointerException.
     */
    private String coins;
    private String name;
    private String pic;
    private String merchant;
    private String tel;
    private String good_name;
    private String gold_price;
    private String pro_price;
    /**
     * uid and id in the address are separate strings as well; nothing here relates either of them
     * to good_id.
     */
    private String price;
    /**
     * address stays null until setAddress is called, so getAddress().getCity() on a fresh
     * OrderInfo throws NullPointerException.
     */
    private AddressEntity address;
    private String good_id;

    public void setPro_price(String pro_price) {
        this.pro_price = pro_price;
    }

    /**
     * The entity passed in is stored as given; it may have been created from a different OrderInfo
     * instance, since nothing checks which outer object it belongs to.
     */
    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setGold_price(String gold_price) {
        this.gold_price = gold_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getPro_price() {
        return pro_price;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public String getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }

    public String getGold_price() {
        return gold_price;
    }

    public String getName() {
        return name;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTel() {
        return tel;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getPic() {
        return pic;
    }

    public String getGood_name() {
        return good_name;
    }

    /**
     * AddressEntity is an inner class, not static, so every instance keeps a hidden reference to
     * the OrderInfo that created it and must be built as order.new AddressEntity(). Serializing an
     * AddressEntity on its own therefore also serializes that enclosing OrderInfo.
     */
    public class AddressEntity implements Serializable {
        /**
         * created_time and updated_time are strings, so any ordering or date arithmetic needs
         * parsing first.
         */
        private String created_time;
        private String updated_time;
        private String address;
        /**
         * lng and lat are strings; converting with Double.parseDouble fails on null or non-numeric
         * text, while for example "121.5" gives 121.5.
         */
        private String lng;
        private String city;
        private String get_phone;
        /**
         * is_default and status are strings compared as text, not booleans.
         */
        private String is_default;
        private String uid;
        private String province;
        private String get_person;
        private String district;
        private String id;
        private String tag;
        private String region;
        private String lat;
        private String status;

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public void setUpdated_time(String updated_time) {
            this.updated_time = updated_time;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setGet_phone(String get_phone) {
            this.get_phone = get_phone;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setGet_person(String get_person) {
            this.get_person = get_person;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreated_time() {
            return created_time;
        }

        public String getUpdated_time() {
            return updated_time;
        }

        public String getAddress() {
            return address;
        }

        public String getLng() {
            return lng;
        }

        public String getCity() {
            return city;
        }

        public String getGet_phone() {
            return get_phone;
        }

        public String getIs_default() {
            return is_default;
        }

        public String getUid() {
            return uid;
        }

        public String getProvince() {
            return province;
        }

        public String getGet_person() {
            return get_person;
        }

        public String getDistrict() {
            return district;
        }

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public String getRegion() {
            return region;
        }

        public String getLat() {
            return lat;
        }

        public String getStatus() {
            return status;
        }
    }
}
