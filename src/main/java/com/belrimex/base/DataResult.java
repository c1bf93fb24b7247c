package com.belrimex.base;

/**
 * Reply of the index.php server: {"status":"200","msg":"","data":...}.
 * status "200" means success.
 */
public class DataResult<T> {

    private String status;
    private String msg;
    private T data;
    /** Total number of items of a paged list (product/hot-list), as text. */
    private String totalval;
    /** Message text some replies (product/hot-list) carry instead of msg. */
    private String message;

    public String getTotalval() {
        return totalval;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
