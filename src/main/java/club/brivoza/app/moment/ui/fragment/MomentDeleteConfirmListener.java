/*
 * Runs when the delete dialog is confirmed and passes the stored id to the list fragment's
 * deleteComment. Nothing happens until onConfirm is called.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.common.deletedialog.DeleteDialog;

final class MomentDeleteConfirmListener implements DeleteDialog.DeleteListener {
    final MomentListFragment fragment;
    final String momentId;

    MomentDeleteConfirmListener(MomentListFragment fragment, String momentId) {
        this.fragment = fragment;
        this.momentId = momentId;
    }

    @Override
    public final void onConfirm() {
        this.fragment.deleteComment(this.momentId);
    }
}
