package com.netease.nim.uikit.api;

import com.netease.nimlib.sdk.media.record.RecordType;

public class UIKitOptions {
    /** The enter key sends the text instead of starting a new line. */
    public boolean enableSendMsgEnter;
    public RecordType audioRecordType = RecordType.AAC;
    /** Longest voice message, in seconds. */
    public int audioRecordMaxTime = 60;
    /** How many messages a page of the chat list loads. */
    public int messageCountLoadOnce = 20;
}
