// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A call's outcome, handed to its callback on the main thread once both are there. */
public class ImFuture<T> implements AbortableFuture<T> {
  private RequestCallback<T> callback;
  private boolean done;
  private boolean aborted;
  private T result;
  private int code;
  private Throwable error;

  public static <T> ImFuture<T> of(T value) {
    ImFuture<T> f = new ImFuture<>();
    f.success(value);
    return f;
  }

  public synchronized void success(T value) {
    finish(200, value, null);
  }

  public synchronized void fail(int code) {
    finish(code, null, null);
  }

  public synchronized void error(Throwable t) {
    finish(1000, null, t);
  }

  private void finish(int code, T value, Throwable t) {
    if (done) return;
    done = true;
    this.code = code;
    this.result = value;
    this.error = t;
    deliver();
  }

  @Override
  public synchronized void setCallback(RequestCallback<T> callback) {
    this.callback = callback;
    if (done) deliver();
  }

  @Override
  public synchronized boolean abort() {
    aborted = true;
    return !done;
  }

  private void deliver() {
    final RequestCallback<T> cb = callback;
    if (cb == null || aborted) return;
    callback = null;
    ImCore.get().post(() -> {
      if (error != null) cb.onException(error);
      else if (code == 200) cb.onSuccess(result);
      else cb.onFailed(code);
    });
  }
}
