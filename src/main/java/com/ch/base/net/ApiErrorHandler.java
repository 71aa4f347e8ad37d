package com.ch.base.net;

/**
 * A global handler of API errors by code (registered through ApiConfig.addErrorHandler).
 */
public interface ApiErrorHandler extends IAPIErrorHandle {
}
