package com.belrimex.base;

/**
 * Reply of the /mkm/api/ server: {"errorCode":"0","errorMsg":"","data":...}.
 * errorCode "0" means success, "102" means the login has expired.
 */
public class BaseDataResult<T> {

    private String errorCode;
    private String errorMsg;
    private T data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
