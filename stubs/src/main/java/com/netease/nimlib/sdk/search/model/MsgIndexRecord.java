// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.io.Serializable;

/** One search hit: a session, the words asked for, the newest matching message and how many matched. */
public class MsgIndexRecord implements Comparable<MsgIndexRecord>, Serializable {
  /** The counted part of a hit. */
  public static class Record implements Serializable {
    public int count;
    public long time;
  }

  private final Record record = new Record();
  private final String query;
  private final IMMessage message;

  public MsgIndexRecord(String query, IMMessage message, int count) {
    this.query = query;
    this.message = message;
    record.count = count;
    record.time = message.getTime();
  }

  public Record getRecord() {
    return record;
  }

  public String getQuery() {
    return query;
  }

  public IMMessage getMessage() {
    return message;
  }

  public String getSessionId() {
    return message.getSessionId();
  }

  public SessionTypeEnum getSessionType() {
    return message.getSessionType();
  }

  public String getText() {
    return message.getContent();
  }

  public long getTime() {
    return record.time;
  }

  public int getCount() {
    return record.count;
  }

  /** Newest first. */
  @Override
  public int compareTo(MsgIndexRecord o) {
    return Long.compare(o.getTime(), getTime());
  }
}
