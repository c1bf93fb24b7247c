package com.belrimex.bean;

/**
 * 登录信息封装bean
 */
public class YzmLoginInfo {
}
