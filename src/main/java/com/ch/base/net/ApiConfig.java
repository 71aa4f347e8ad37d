package com.ch.base.net;

/**
 * Configuration of the API path: the requester that sends the calls, the global error handlers by
 * code and the reporter of undecodable responses.
 */
public class ApiConfig extends ManagerConfig {
    private HttpRequester httpCallback;
    private NetErrorListener errorReporter;

    public void setHttpCallback(HttpRequester httpCallback) {
        this.httpCallback = httpCallback;
    }

    public HttpRequester getHttpCallback() {
        return httpCallback;
    }

    public void setErrorReporter(NetErrorListener errorReporter) {
        this.errorReporter = errorReporter;
    }

    public NetErrorListener getErrorReporter() {
        return errorReporter;
    }

    public void addErrorHandler(int code, ApiErrorHandler handler) {
        registerErrorHandle(code, handler);
    }
}
