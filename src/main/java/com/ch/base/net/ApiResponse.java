package com.ch.base.net;

/**
 * Error of a call as the older callbacks see it (onError): a code and a message.
 */
public class ApiResponse {
    private int code;
    private String message;

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
