/*
 * Request code and result key names shared by @-related screens that exchange activity results.
 */
package com.netease.nim.uikit.business.ait;

public class AitConstants {
    public static final int REQUEST_CODE = 16;//@相关
    
    public static final String RESULT_DATA = "data";
    
    public static final String RESULT_TYPE = "type";

}
