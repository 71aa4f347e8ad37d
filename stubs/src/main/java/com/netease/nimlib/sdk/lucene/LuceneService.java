// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import java.util.List;

public interface LuceneService {
  /** One record per session whose messages hold the words, newest first, 20 to a page. */
  InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int page);
}
