package com.belrimex.bean;

/**
 * Data of the social/friendApply and social/friendDel answers. The callers only look at the
 * answer's errorCode and errorMsg, so nothing of it is read.
 */
public class AddFriendInfo {
}
