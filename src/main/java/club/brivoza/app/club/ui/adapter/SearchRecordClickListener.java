/*
 * Sends a tap on a chat-record row to SearchAdapter.onRecordClick. That method opens a single
 * message's session or the full match list, depending on the record's count.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

final class SearchRecordClickListener implements View.OnClickListener {
    private final SearchAdapter adapter;
    private final MsgIndexRecord record;

    SearchRecordClickListener(SearchAdapter adapter, MsgIndexRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Uses the record captured at bind time, not one looked up again from the holder's
        // position.
        adapter.onRecordClick(record, view);
    }
}
