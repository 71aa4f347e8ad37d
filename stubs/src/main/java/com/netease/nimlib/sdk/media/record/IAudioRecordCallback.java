// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.media.record;

import java.io.File;

public interface IAudioRecordCallback {
  void onRecordReady();

  void onRecordStart(File audioFile, RecordType recordType);

  void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

  void onRecordFail();

  void onRecordCancel();

  void onRecordReachedMaxTime(int maxTime);
}
