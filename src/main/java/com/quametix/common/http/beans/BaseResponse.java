/*
 * Gson fills these fields from the reply's code, message and data keys. isSuccess holds only for
 * code 200, and a missing code stays 0 and counts as failure.
 */
package com.quametix.common.http.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Common server reply: a result code, a message and the data.
 */
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
