/*
 * Common request metadata (app and server versions, channel, device, user, location, model, OS,
 * timestamp and nonce) is copied from BaseConfig's static values when each instance is
 * constructed, so later BaseConfig changes do not reach existing objects. Every field is transient
 * and also marked ExcludeParam, which keeps it out of JSON both through Gson's default transient
 * rule and through AnnotationExclusionStrategy.
 */
package com.ch.base.net.params;

import com.ch.base.BaseConfig;
import com.ch.base.net.annotation.ExcludeParam;

public class BaseParam {

    @ExcludeParam
    public transient long happ;
    /*客户端版本*/ @ExcludeParam
    public transient String cversion = BaseConfig.cversion;
    /*服务端版本*/ @ExcludeParam
    public transient String sversion = BaseConfig.sversion;
    /*渠道*/ @ExcludeParam
    public transient String channel = BaseConfig.channel;
    /*机子id*/ @ExcludeParam
    public transient String mid = BaseConfig.MID;
    /*客户端*/ @ExcludeParam
    public transient String client = "android";
    /*用户id*/ @ExcludeParam
    public transient String uid = BaseConfig.uid;
    /*纬度*/  @ExcludeParam
    public transient double latitude = BaseConfig.latitude;
    /*经度*/  @ExcludeParam
    public transient double longitude = BaseConfig.longitude;
    /*城市名*/ @ExcludeParam
    public transient String hcity = BaseConfig.city;
    /*设备型号*/ @ExcludeParam
    public transient String hmodel = BaseConfig.hmodel;
    /*操作系统*/  @ExcludeParam
    public transient String hos = BaseConfig.hos;

    /* 时间戳 */  @ExcludeParam
    public transient long timestamp = 0;
    /*随机数 */  @ExcludeParam
    public transient String nonce = null;


}
