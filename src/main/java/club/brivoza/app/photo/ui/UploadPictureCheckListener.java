package club.brivoza.app.photo.ui;

import android.widget.CompoundButton;

/**
 * The self-tag box of the upload screen: each change goes to the screen, which confirms it first.
 */
public class UploadPictureCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final UploadPictureActivity activity;

    public UploadPictureCheckListener(UploadPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.confirmSelfTag(buttonView, isChecked);
    }
}
