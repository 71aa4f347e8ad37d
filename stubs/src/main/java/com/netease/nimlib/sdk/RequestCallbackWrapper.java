// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

/** Folds the three outcomes of RequestCallback into one onResult(code, result, exception). */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
  public abstract void onResult(int code, T result, Throwable exception);

  @Override
  public void onSuccess(T param) {
    onResult(ResponseCode.RES_SUCCESS, param, null);
  }

  @Override
  public void onFailed(int code) {
    onResult(code, null, null);
  }

  @Override
  public void onException(Throwable exception) {
    onResult(ResponseCode.RES_EXCEPTION, null, exception);
  }
}
