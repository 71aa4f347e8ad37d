/*
 * Picks its layout from the STYLE extra and returns whether the user chose to open settings.
 * newInstance starts it for a result with the caller's request code. STYLE 0, or no extra, gives
 * activity_set_location, and any other value gives the new-user layout.
 */
package club.brivoza.app.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.ui.activity.BaseDialogActivity;

import com.ch.base.utils.AppUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Describe：定位设置提示ui框
 */
public class SetLocationActivity extends BaseDialogActivity implements View.OnClickListener {
    public static final String STYLE = "STYLE";
    public static final int REQUESTCODE = 1026;

    public static void newInstance(Activity activity, int style,int requestCode) {
        Intent intent = new Intent(activity, SetLocationActivity.class);
        intent.putExtra(STYLE, style);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int provideLayoutResId() {
        int style = getIntent().getIntExtra(STYLE, 0);
        return style == 0 ? R.layout.activity_set_location : R.layout.activity_set_location_new_user;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {
        findViewById(R.id.tv_open_setting).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // RESULT_OK is set and the dialog closes right after the app settings screen is
            // launched, so the caller learns the choice, not whether the setting was changed.
            case R.id.tv_open_setting:
                AppUtils.openAppSettingsForResult(this, 0);
                setResult(RESULT_OK);
                finish();
                break;
            // Skip finishes without calling setResult, so the caller receives RESULT_CANCELED.
            case R.id.tv_skip:
                finish();
                break;
        }
    }
}
