/*
 * Pairs of names for local key-value storage. Each NAME_ constant names a store, and the SP_
 * constant after it is the key for the single value kept in that store. The pairs cover user data,
 * phone, token, service phone and address.
 */
package com.belrimex.base;

/**
 * A value is read with its matching NAME_ and SP_ pair; mixing pairs looks in a different store
 * and finds nothing.
 */
public class SpNameAndKey {

    //个人信息存储
    public static final String NAME_USER_DATA = "name_user_data";
    //键
    public static final String SP_USER_DATA = "user_data";
    //手机号存储
    public static final String NAME_USER_PHONE = "name_user_phone";
    //键
    public static final String SP_USER_PHONE = "user_phone";
    //token存储
    public static final String NAME_USER_TOKEN = "name_user_token";
    //键
    public static final String SP_USER_TOKEN = "user_token";
    //客服电话存储
    public static final String NAME_SERVICE_PHONE = "name_service_phone";
    //键
    public static final String SP_SERVICE_PHONE = "service_phone";
    //地址
    public static final String NAME_USER_ADDRESS = "name_user_address";
    //键
    public static final String SP_USER_ADDRESS = "user_address";

}
