/*
 * Closes itself while its view is being initialized, so it shows activity_trans at most briefly
 * and does nothing else.
 */
package club.brivoza.app.common.ui.activity;

import android.os.Bundle;

import club.brivoza.app.R;

import com.ch.chui.ui.activity.BaseActivity;

public class TransActivity extends BaseActivity {

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_trans;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {
        finish();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {

    }
}
