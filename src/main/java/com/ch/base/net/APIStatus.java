package com.ch.base.net;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Outcome of one API call: the HTTP status (or a client-side code such as -101 for a transport
 * failure), the message to show, and the server's business code from the error body.
 */
public class APIStatus implements Serializable {
    private int code;
    private String message;
    private String msgCode;
    private int decodeType;
    private JSONObject requestInfo;

    public APIStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public APIStatus code(int code) {
        this.code = code;
        return this;
    }

    public APIStatus message(String message) {
        this.message = message;
        return this;
    }

    public APIStatus message(String message, String msgCode) {
        this.message = message;
        this.msgCode = msgCode;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    public JSONObject getRequestInfo() {
        return requestInfo;
    }

    @Override
    public String toString() {
        return "APIStatus{code=" + code + ", msgCode=" + msgCode + ", message=" + message + "}";
    }
}
