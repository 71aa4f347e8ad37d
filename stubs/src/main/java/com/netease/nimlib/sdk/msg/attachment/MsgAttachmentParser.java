// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Turns the attachment text of a received custom message back into an attachment. */
public interface MsgAttachmentParser extends Serializable {
  MsgAttachment parse(String attach);
}
