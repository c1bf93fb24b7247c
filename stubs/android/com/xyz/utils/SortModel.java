// Stand-in for com.xyz.utils.SortModel (contact-sorting helper outside this project; no registry serves it).
package com.xyz.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a letter-sorted contact list: a phone-book contact (name, number, the provider's
 * sort key and all its numbers) or a friend (friend_id, head image). Models travel between
 * screens as serialized extras, so two models with the same name, number and friend id are
 * equal.
 */
public class SortModel implements Serializable {
    public String name;
    public String number;
    /** The number without dashes and spaces, for number search. */
    public String simpleNumber;
    public String sortKey;
    /** Upper-case initial A-Z, or "#". */
    public String sortLetters;
    public SortToken sortToken = new SortToken();
    public String friend_id;
    public ArrayList<String> numList;
    private String imgUrl;
    private Contact.Info info = new Contact.Info();

    public SortModel(String name, String number, String sortKey, ArrayList<String> numList) {
        this.name = name;
        this.number = number;
        this.sortKey = sortKey;
        this.numList = numList;
        if (number != null) {
            simpleNumber = number.replaceAll("\\-|\\s", "");
        }
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Contact.Info getInfo() {
        return info;
    }

    public void setInfo(Contact.Info info) {
        this.info = info;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SortModel)) {
            return false;
        }
        SortModel m = (SortModel) o;
        return same(name, m.name) && same(number, m.number) && same(friend_id, m.friend_id);
    }

    @Override
    public int hashCode() {
        return (number == null ? 0 : number.hashCode()) * 31 + (friend_id == null ? 0 : friend_id.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
