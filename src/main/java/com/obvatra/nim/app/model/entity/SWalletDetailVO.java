/*
 * Carries a wallet's password flag, limits, fee, salt and balance as serializable data with no
 * behavior.
 */
package com.obvatra.nim.app.model.entity;

import java.io.Serializable;

public class SWalletDetailVO implements Serializable {

  public boolean hasPassword;	//是否设置密码

  public int limitMin;	//未设置密码额度

  public float brokerage;	//钱包手续费

  public String salt;	//安全设置盐

  public int wallet;	//钱包余额
}
