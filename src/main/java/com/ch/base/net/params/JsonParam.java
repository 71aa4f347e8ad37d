package com.ch.base.net.params;

/**
 *  标记接口，完整的Json 对象实现这个接口
 */
public interface JsonParam {

}
