package com.belrimex.bean;

import java.io.Serializable;

/**
 * One shipping address of the gold mall (mall/userAddressList). area is the province, city and
 * district joined; address the street part. isDefault "1" marks the default address. Kept in
 * LocalData as JSON and passed between screens as an extra.
 */
public class AddressInfo implements Serializable {
    private String id;
    private String name;
    private String phone;
    private String area;
    private String address;
    private String isDefault;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getIsDefault() {
        return isDefault;
    }
    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
