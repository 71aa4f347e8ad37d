// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.util.List;

public interface MsgServiceObserve {
  void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

  void observeMsgStatus(Observer<IMMessage> observer, boolean register);

  void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);

  void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

  void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register);

  void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
