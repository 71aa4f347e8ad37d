package com.ch.base.net;

/**
 * Told about responses that could not be decoded.
 */
public interface NetErrorListener {
    void onRequestError(Object source, String error);

    void onTransformError(Exception e, String url, APIStatus apiStatus);
}
