/*
 * Hosts the list of recent contacts who sent greetings by adding a GreetRecentContactsFragment to
 * the fragment container during initData. The title bar's right label asks for confirmation and
 * then tells that fragment to clear its unread counts. A BC_GREET_REPLY broadcast closes the
 * screen, and every other broadcast is passed to the base class.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.ui.fragment.GreetRecentContactsFragment;
import club.brivoza.app.utils.ConfirmDialog;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class GreetRecentContactsActivity extends AppBaseActivity {
    GreetRecentContactsFragment greetFragment;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_greet_recent_contacts;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title bar is optional, so the title, right label and colour are set only when the
        // base activity provides one.
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("向你打招呼的人");
            mSDKTitleBar.setRightLabel("全部已读", null, 1);
            mSDKTitleBar.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        }

        greetFragment = GreetRecentContactsFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction addTransaction = transaction.add(R.id.fragment_container, greetFragment);
        // Reports the fragment add to the GrowingIO analytics agent before the transaction is
        // committed.
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_container, greetFragment, addTransaction);
        addTransaction.commit();
    }

    @Override
    public void onRightClicked() {
        ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity())
                .setTitleText("全部已读")
                .setMessage("将消除所有【陌生人消息】的红点，但消息不会丢失，也不会显示已读。")
                .setConfirmButton("确定", (button, text, dialog) -> {
                    // The fragment field is assigned in initData; the null check covers a confirm
                    // that arrives before that.
                    if (greetFragment != null) {
                        greetFragment.clearUnreadCounts();
                    }
                    return true;
                })
                .setCancelText("取消");
        confirmDialog.show();
        VdsAgent.showDialog((Dialog) confirmDialog);
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{"BC_GREET_REPLY"};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Other actions go to the base class; a greet reply ends this screen instead.
        if (!"BC_GREET_REPLY".equals(action)) {
            super.onReceiveBroadcast(action, intent);
        } else {
            finish();
        }
    }

}
