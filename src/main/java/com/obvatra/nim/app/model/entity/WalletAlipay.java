/*
 * Serializable pair of an Alipay account and its holder's name.
 */
package com.obvatra.nim.app.model.entity;

import java.io.Serializable;

public class WalletAlipay implements Serializable {

  public String account;    //支付宝账号

  public String name;    //支付宝姓名
}
