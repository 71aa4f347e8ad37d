/*
 * Receives a status with typed data, or an error status alone.
 */
package com.ch.base.net;

public interface IAQueryCallback<T> {
    public void onResponse(APIStatus status, T data);

    public void onNetWorkError(APIStatus error);
}
