package com.obvatra.nim.app.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 领取红包
 */
public class OpenRedPacketParam extends BaseTokenParam {
    public String id;
}
