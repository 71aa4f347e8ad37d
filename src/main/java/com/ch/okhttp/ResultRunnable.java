/*
 * Bundles a result with its ApiResponse and ApiCallback so ApiClient.handleResponse runs on
 * whichever thread executes this Runnable, not where it was created.
 */
package com.ch.okhttp;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.ApiClient;

final class ResultRunnable implements Runnable {

    final Object result;
    final ApiResponse response;
    final ApiCallback callback;

     ResultRunnable(Object result, ApiResponse
            response, ApiCallback callback) {
        this.result = result;
        this.response = response;
        this.callback = callback;
    }

    @Override
    final public void run() {
        ApiClient.handleResponse(result, response, callback);
    }

}
