/*
 * Generic response envelope: a status code, a typed data payload and a message, all public.
 */
package com.ch.base.net.result;

import java.io.Serializable;

public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public T data;
    public String msg;

}
