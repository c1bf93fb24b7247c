// Stand-in for com.xyz.utils.Contact (contact-sorting helper outside this project; no registry serves it).
package com.xyz.utils;

import java.io.Serializable;

/**
 * Holder of what the server knows about a phone-book contact.
 */
public class Contact {

    /**
     * A registered user found by one of the phone-book numbers (social/contactUsers): the number
     * it was found by, the user's id, nickname and head image, and isFriend "1" when already a
     * friend. A contact nobody registered with keeps an empty nickname.
     */
    public static class Info implements Serializable {
        private String phone;
        private String id;
        private String nickName = "";
        private String headImg;
        private String isFriend;

        public String getPhone() {
            return phone;
        }

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getIsFriend() {
            return isFriend;
        }
    }
}
