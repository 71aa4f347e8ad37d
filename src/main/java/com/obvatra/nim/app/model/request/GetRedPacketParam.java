package com.obvatra.nim.app.model.request;

import com.ch.base.net.params.BaseTokenParam;

/**
 * 查询红包
 */
public class GetRedPacketParam extends BaseTokenParam {
    public String id;
}
