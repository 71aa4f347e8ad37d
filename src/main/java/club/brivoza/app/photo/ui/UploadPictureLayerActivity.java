package club.brivoza.app.photo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;

/**
 * The guide layer laid over the photo screens once a picture is picked: it points at the burn and
 * self-tag options and closes on a tap anywhere.
 */
public class UploadPictureLayerActivity extends AppBaseActivity implements View.OnClickListener {

    public static void newInstance(Activity activity) {
        activity.startActivity(new Intent(activity, UploadPictureLayerActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_upload_picture_layer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
        mRootView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}
