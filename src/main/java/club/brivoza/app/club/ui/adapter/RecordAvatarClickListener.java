/*
 * Handles a tap on a chat-record avatar by calling SearchAdapter.openRecordUser, which opens the
 * detail page for the record's session id.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

final class RecordAvatarClickListener implements View.OnClickListener {
    private final BaseViewHolder holder;
    private final MsgIndexRecord record;

    RecordAvatarClickListener(BaseViewHolder holder, MsgIndexRecord record) {
        this.holder = holder;
        this.record = record;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The call is static, so this listener needs no adapter reference, only the holder for its
        // context.
        SearchAdapter.openRecordUser(holder, record, view);
    }
}
