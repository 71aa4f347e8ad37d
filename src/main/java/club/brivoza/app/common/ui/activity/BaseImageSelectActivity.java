/*
 * Base for screens that let the user pick one photo or video with the Album library, or take one
 * with the camera, and then pass it on. Each of the three pickers builds a request with the shared
 * requestCode and a result callback. That callback reads uploadType when the result arrives, not
 * when the picker opens. For normal uploads the chosen path goes back to the caller as an activity
 * result and the screen closes. For fire uploads the path goes to onImageChosen and the screen
 * stays open, so a subclass sets uploadType before starting a picker.
 */
package club.brivoza.app.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import club.brivoza.app.R;
import club.brivoza.app.common.EnumUploadImageMode;
import club.brivoza.app.common.constants.UploadImageTypeEnum;
import club.brivoza.app.ui.activity.BaseDialogActivity;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.Album;

import java.util.ArrayList;

public abstract class BaseImageSelectActivity extends BaseDialogActivity {

    /**
     * Keys of the extras in the result intent built on the normal upload path; read them through
     * these constants, since UPLOAD_THUMB_PATH maps to the text UPLOAD_FILE_PATH.
     */
    public static final String REQUEST_URL = "REQUEST_URL";
    public static final String UPLOAD_IMAGE_TYPE = "UPLOAD_IMAGE_TYPE";
    public static final String UPLOAD_TYPE = "UPLOAD_TYPE";
    public static final String UPLOAD_THUMB_PATH = "UPLOAD_FILE_PATH";

    /**
     * One request code shared by all three pickers, so a result cannot be told apart by its code
     * alone.
     */
    int requestCode = 1111;
    /**
     * Chooses how a picked file is handled; it starts as normal, and any value other than normal
     * or fire makes a result do nothing.
     */
    protected UploadImageTypeEnum uploadType = UploadImageTypeEnum.normal;
    protected EnumUploadImageMode uploadMode;

    /**
     * Every normal-path result ends here, so the screen closes with no enter animation for the
     * screen below and alpha_exit for this one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.alpha_exit);
    }

    /**
     * Hook for the fire path; the default does nothing, so a subclass that sets uploadType to fire
     * overrides it to use the chosen path.
     */
    protected void onImageChosen(String image) {

    }

    /**
     * Opens the image album limited to one choice and no camera cell; multipleChoice with
     * selectCount(1) still delivers a list, which holds at most one file.
     */
    protected void pickImages() {
        Widget albumWidget = Widget.newDarkBuilder(getActivity())
                .title("图片")
                .statusBarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getActivity().getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(Color.WHITE, getActivity().getResources().getColor(R.color.colorPrimary))
                .build();
        Album.image(getActivity())
                .multipleChoice()
                .selectCount(1)
                .camera(false)
                .widget(albumWidget)
                .requestCode(requestCode)
                .columnCount(3)
                .filterMimeType(new Filter<String>() {
                    // In Album's filter contract a true result excludes the item, and the value
                    // passed is the item's MIME type, so everything but image/jpeg and image/png,
                    // including an empty type, is filtered out.
                    @Override
                    public boolean filter(String filePath) {
                        return isAcceptable(filePath);
                    }

                    public boolean isAcceptable(String fileName) {
                        return TextUtils.isEmpty(fileName) || (!"image/jpeg".equals(fileName) && !"image/png".equals(fileName));
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        onAlbumResult(requestCode, result);
                    }

                    public void onAlbumResult(int requestCode, ArrayList<AlbumFile> result) {
                        // A cancelled or empty pick returns early, leaving the screen open with no
                        // result set.
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        AlbumFile aFile = result.get(0);
                        String filePath = aFile.getPath();
                        // uploadType is read when this callback runs, so a change made while the
                        // album was open takes effect.
                        if (uploadType == UploadImageTypeEnum.normal) {
                            Intent intent = new Intent();
                            intent.putExtra(BaseImageSelectActivity.REQUEST_URL, filePath);
                            intent.putExtra(BaseImageSelectActivity.UPLOAD_IMAGE_TYPE, uploadType);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (uploadType == UploadImageTypeEnum.fire) {
                            onImageChosen(filePath);
                        }

                    }
                }).start();
    }

    /**
     * Same flow as pickImages but over images and videos together, with a duration filter,
     * filtered items hidden, and the MIME type and thumbnail path added to the result.
     */
    protected void pickImagesAndVideos() {
        Widget albumWidget = Widget.newDarkBuilder(getActivity())
                .title("图片/视频")
                .statusBarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getActivity().getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(Color.WHITE, getActivity().getResources().getColor(R.color.colorPrimary))
                .build();
        Album.album(getActivity())
                .multipleChoice()
                .selectCount(1)
                .camera(false)
                .widget(albumWidget)
                .requestCode(requestCode)
                .columnCount(3)
                .filterMimeType(new Filter<String>() {
                    @Override
                    public boolean filter(String filePath) {
                        return isAcceptable(filePath);
                    }

                    // Unlike pickImages, an empty MIME type returns false here and is kept;
                    // video/mp4, image/jpeg and image/png also return false, so only other types
                    // are flagged.
                    public boolean isAcceptable(String fileName) {
                        return !TextUtils.isEmpty(fileName) && !"video/mp4".equals(fileName) && !"image/jpeg".equals(fileName)
                                && !"image/png".equals(fileName);
                    }
                })
                .filterDuration(new Filter<Long>() {
                    @Override
                    public boolean filter(Long duration) {
                        return isValidDuration(duration);
                    }

                    // Flags durations under one second or over sixty seconds, in milliseconds: 500
                    // and 61000 return true, 30000 returns false.
                    public boolean isValidDuration(Long duration) { //check video length
                        return duration < 1000 || duration > 60 * 1000;
                    }
                })
                .afterFilterVisibility(false)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        onAlbumResult(requestCode, result);
                    }

                    public void onAlbumResult(int requestCode, ArrayList<AlbumFile> result) {
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        AlbumFile aFile = result.get(0);
                        String filePath = aFile.getPath();
                        if (uploadType == UploadImageTypeEnum.normal) {
                            Intent intent = new Intent();
                            intent.putExtra(BaseImageSelectActivity.REQUEST_URL, filePath);
                            intent.putExtra(BaseImageSelectActivity.UPLOAD_IMAGE_TYPE, uploadType);
                            // These two extras are added only by this picker, so results from
                            // pickImages and pickSingleImage carry no UPLOAD_TYPE or
                            // UPLOAD_THUMB_PATH.
                            String mimeType = aFile.getMimeType();
                            String thumbPath = aFile.getThumbPath();
                            intent.putExtra(BaseImageSelectActivity.UPLOAD_TYPE, mimeType);
                            intent.putExtra(BaseImageSelectActivity.UPLOAD_THUMB_PATH, thumbPath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (uploadType == UploadImageTypeEnum.fire) {
                            onImageChosen(filePath);
                        }

                    }
                }).start();
    }

    /**
     * Opens the camera to take one photo; the callback gets the saved file's path as a plain
     * string and uses it with no empty check.
     */
    protected void pickSingleImage() {
        ImageCameraWrapper albumWidget = Album.camera(getActivity())
                .image();
        albumWidget
                .requestCode(requestCode)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, String result) {
                        onAlbumResult(requestCode, result);
                    }

                    public void onAlbumResult(int requestCode, String filePath) {
                        if (uploadType == UploadImageTypeEnum.normal) {
                            Intent intent = new Intent();
                            intent.putExtra(BaseImageSelectActivity.REQUEST_URL, filePath);
                            intent.putExtra(BaseImageSelectActivity.UPLOAD_IMAGE_TYPE, uploadType);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (uploadType == UploadImageTypeEnum.fire) {
                            onImageChosen(filePath);
                        }
                    }
                }).start();
    }
}
