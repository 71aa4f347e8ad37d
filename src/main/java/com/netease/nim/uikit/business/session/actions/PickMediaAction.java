package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.netease.nim.uikit.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Asks the system for a picture or a video and sends what the user picked. */
public abstract class PickMediaAction extends BaseAction {
    private static final int PICK = 1;
    private final String mimeType;

    protected PickMediaAction(int iconResId, int titleId, String mimeType) {
        super(iconResId, titleId);
        this.mimeType = mimeType;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        getActivity().startActivityForResult(intent, makeRequestCode(PICK));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        File file = copyToCache(data.getData());
        if (file != null) onPicked(file);
    }

    private File copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        File out = new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            return out;
        } catch (Exception e) {
            out.delete();
            Toast.makeText(getActivity(), R.string.nim_pick_read_fail, Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
