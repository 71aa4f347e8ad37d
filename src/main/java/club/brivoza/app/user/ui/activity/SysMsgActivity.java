/*
 * Hosts a single SysMsgFragment inside the activity_sys_msg layout. The launching intent's
 * EXTRA_ID string is handed to the fragment under "key", and EXTRA_DATA becomes the SDK title
 * bar's title when there is one. The left title-bar button closes the screen.
 */
package club.brivoza.app.user.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.ui.fragment.SysMsgFragment;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class SysMsgActivity extends AppBaseActivity {

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_sys_msg;
    }

    @Override
    protected void initView(Bundle savedState) {
        SysMsgFragment sysMsgFragment = new SysMsgFragment();
        Bundle bundle = new Bundle();
        // getStringExtra returns null when the launcher did not set EXTRA_ID, so the fragment then
        // receives a null "key".
        bundle.putString("key", getIntent().getStringExtra("EXTRA_ID"));
        sysMsgFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // FragmentTransaction.add returns the same transaction, so the analytics call and the
        // commit both act on the one transaction.
        FragmentTransaction addTransaction = transaction.add(R.id.fragment_content_layout, sysMsgFragment);
        // report the added fragment to the analytics agent
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_content_layout, sysMsgFragment, addTransaction);
        addTransaction.commit();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedState) {
        // mSDKTitleBar is only touched when the base class reports that a title bar exists.
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle(getIntent().getStringExtra("EXTRA_DATA"));
        }
    }

    @Override
    public void onLeftClicked() {
        finish();
    }
}
