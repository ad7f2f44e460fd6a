/*
 * Generic reply envelope: a status code, a message and a typed data payload, filled by Gson.
 */
package com.prinorel.common.mvp.model;

public class Response<T> {
    public int code;
    public String msg;
    public T data;
}
