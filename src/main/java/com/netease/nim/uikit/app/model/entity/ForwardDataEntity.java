/*
 * Serializable holder for a forward-target choice: the selected ids and the session type they
 * belong to.
 */
package com.netease.nim.uikit.app.model.entity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardDataEntity implements Serializable {//选中的id数据

    public ArrayList<String> selected;

    public SessionTypeEnum sessionTypeEnum;

}
