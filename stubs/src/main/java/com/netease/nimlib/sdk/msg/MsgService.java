// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import java.util.List;

public interface MsgService {
  String MSG_CHATTING_ACCOUNT_ALL = "all";
  String MSG_CHATTING_ACCOUNT_NONE = null;

  InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

  InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

  InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time);

  void updateIMMessage(IMMessage msg);

  void updateIMMessageStatus(IMMessage msg);

  InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

  InvocationFuture<List<IMMessage>> queryMessageListByUuid(List<String> uuids);

  List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

  void deleteChattingHistory(IMMessage msg);

  void clearChattingHistory(String account, SessionTypeEnum sessionType);

  void clearMsgDatabase(boolean clearRecent);

  InvocationFuture<List<RecentContact>> queryRecentContacts();

  List<RecentContact> queryRecentContactsBlock();

  RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType);

  RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag, long time, boolean saveToDB);

  void updateRecent(RecentContact recent);

  void updateRecentByMessage(IMMessage msg, boolean notify);

  void deleteRecentContact(RecentContact recent);

  void deleteRecentContact2(String account, SessionTypeEnum sessionType);

  /** Deletes the copy of a recent chat that the IM cloud keeps for the account (here: the only copy). */
  void deleteRoamingRecentContact(String account, SessionTypeEnum sessionType);

  void clearUnreadCount(String account, SessionTypeEnum sessionType);

  int getTotalUnreadCount();

  void setChattingAccount(String account, SessionTypeEnum sessionType);

  AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);

  void registerCustomAttachmentParser(MsgAttachmentParser parser);

  void registerIMMessageFilter(IMMessageFilter filter);

  List<MsgIndexRecord> searchSessionBlock(String query, SessionTypeEnum sessionType, String sessionId);

  /** The messages of a chat whose text holds the keyword, oldest first. */
  InvocationFuture<List<IMMessage>> searchSession(String keyword, SessionTypeEnum sessionType, String sessionId);
}
