/*
 * Serializable snapshot of an unsent draft: its text, a map of @-mention blocks that starts empty
 * rather than null, and a saved time.
 */
package com.netease.nim.uikit.app.model.entity;

import com.netease.nim.uikit.business.ait.AitBlock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

//草稿跟AIT信息
public class IMDraftEntity implements Serializable {
    public String draftString;
    public Map<String, AitBlock> aitBlocks = new HashMap<>();

    public long draftTime;
}
