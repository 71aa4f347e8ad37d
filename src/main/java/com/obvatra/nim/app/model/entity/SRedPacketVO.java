/*
 * Holds a red packet returned by the server and turns its raw codes into display text: the amount
 * in yuan, the payment method name, and status lines that depend on state and owner.
 */
package com.obvatra.nim.app.model.entity;

import com.ch.base.net.result.CommonResult;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SRedPacketVO implements CommonResult, Serializable {

  public String id;     //红包编号

  public String type;   //红包类型

  public String state;  //红包状态[available-等待领取，finished-已领完，expired-已过期]

  public String title;  //红包标题

  public boolean opened;    //红包是否已拆开

  public long money;    //红包金额，单位分

  public String payWay; //支付方式[wallet-钱包，wx-微信，zfb-支付宝]

  public String leftMoney;  //红包剩余金额

  public RedPacketUser sender;  //红包发送人信息

  public RedPacketUser toUser;  //红包接收人信息

  public ArrayList<RedPacketUser> recvUsers;    //领取红包人员列表

  public SWalletDetailVO walletDetail;    //钱包详情

  public boolean owner;

  public String getMoney(){
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    // money is in fen and is divided by 100 into two decimals, e.g. 1234 becomes "12.34"; the
    // division uses float, not exact decimal arithmetic.
    return decimalFormat.format(money/100f);
  }

  public boolean canOpen(){
    return "available".equalsIgnoreCase(state);
  }

  public String getPayWay(){
    // A null or unknown payWay maps to "原路", the fallback label.
    return "wallet".equalsIgnoreCase(payWay)?"钱包":
            "wx".equalsIgnoreCase(payWay)?"微信":
                    "zfb".equalsIgnoreCase(payWay)?"支付宝":"原路";
  }

  public String getDetailStateTips(){
    String str = "";
        // state must be non-null, since a switch on a String needs a value; available and any
        // unknown state take the default branch.
        switch (state){
            default:
                str = "如果对方24小时内没有领取红包，金额将退回"+getPayWay();
                break;
            case "finished":
                // The packet's owner gets no tip once the packet is finished.
                str = owner?"":"你已领取红包，金额已存入钱包";
                break;
            case "expired":
                str = "由于对方24小时内没有领取红包，金额已退回到"+getPayWay();
                break;
        }
    return str;
  }

  public String getDetailStateString(){
    String str = "";
    switch (state){
      default:
        str = "等待对方领取";
        break;
      case "finished":
        str = owner?"对方已领取":"你已领取红包";
        break;
      case "expired":
        str = "红包已过期被退回";
        break;
    }
    return str;
  }
}
