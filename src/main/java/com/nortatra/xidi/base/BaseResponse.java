/*
 * Abstract response contract: a success flag, a status code, a payload of type T and a message.
 */
package com.nortatra.xidi.base;

/**
 * 接口返回的基类, ApiResponse 实现
 */
public abstract class BaseResponse<T> {

    public abstract boolean isSuccess();

    public abstract int getResponseCode();

    public abstract T getResponseData();

    public abstract String getResponseMsg();
}
