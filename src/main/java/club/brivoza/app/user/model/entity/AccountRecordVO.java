/*
 * One entry in a transaction history: a signed coin change with the balance before it, display
 * text and time, plus two optional navigation targets.
 */
package club.brivoza.app.user.model.entity;

import club.brivoza.app.wallet.model.entity.SWalletRecordRedirectVO;

/**
 * 内容交易明细
 */
public class AccountRecordVO {
    public int id;
    public String iconUrl;
    public String content;
    public int increment;//  推甜币数量:正时获得,负时消耗
    public String time;
    public int mybBeforeInc;//  推甜币增加前
    public String timeStr;

    public SWalletRecordRedirectVO redirect;
    public MessageRedirect jump;
}
