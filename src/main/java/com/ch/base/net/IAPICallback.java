/*
 * Result contract; APICallback calls onFinish after onSuccess or onFailed.
 */
package com.ch.base.net;

/**
 * 接受网络结果的默认回调
 */
public interface IAPICallback {
    public void onSuccess(Object data);

    public void onFailed(APIStatus status);

    public void onFinish();
}
