/*
 * Launches image picking and cropping screens through the Album and Durban libraries, tagging each
 * launch with a request code declared here so the calling activity can tell results apart. One
 * instance is created lazily and shared, and it holds no other state, so its methods can be called
 * in any order. The four picker methods differ only in request code and toolbar title, and each
 * lets the user pick one image from a three-column grid. cropAvatar takes picked image paths and
 * starts a square crop.
 */
package club.brivoza.app.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import club.brivoza.app.R;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.util.ArrayList;

public class AlbumManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AlbumManager albumManager;

    public static final int REQUEST_ALBUM_ADD = 9000;
    public static final int REQUEST_ALBUM_AVATAR = 9001;
    public static final int REQUEST_ALBUM_UPDATE = 9002;
    public static final int REQUEST_APPLY_VIEW = 9999;

    public static final int REQUEST_CROP_AVATAR = 8001;


    private AlbumManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static AlbumManager getInstance() {
        if (albumManager == null) {
            synchronized (AlbumManager.class) {
                if (albumManager == null) {
                    albumManager = new AlbumManager();
                }
            }
        }
        return albumManager;
    }

    /**
     * multipleChoice combined with selectCount(1) allows at most one image; the toolbar and status
     * bar colours come from the app's theme resources.
     */
    public void showAddAlbum(Activity activity) {
        Album.album(activity)
                .multipleChoice()
                .requestCode(REQUEST_ALBUM_ADD)
                .widget(Widget.newDarkBuilder(activity)
                        .statusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(activity.getResources().getColor(R.color.colorPrimary))
                        .title("图片")
                        .build())
                .selectCount(1)
                .columnCount(3)
                .start();
    }

    public void showUpdateAlbum(Activity activity) {
        Album.album(activity)
                .multipleChoice()
                .requestCode(REQUEST_ALBUM_UPDATE)
                .widget(Widget.newDarkBuilder(activity)
                        .statusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(activity.getResources().getColor(R.color.colorPrimary))
                        .title("图片")
                        .build())
                .selectCount(1)
                .columnCount(3)
                .start();
    }

    /**
     * Uses REQUEST_ALBUM_AVATAR, the same code as showApplyAvatar, so results from both pickers
     * arrive under one request code.
     */
    public void showApplyAlbum(Activity activity) {
        Album.album(activity)
                .multipleChoice()
                .requestCode(REQUEST_ALBUM_AVATAR)
                .widget(Widget.newDarkBuilder(activity)
                        .statusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(activity.getResources().getColor(R.color.colorPrimary))
                        .title("申请浏览")
                        .build())
                .selectCount(1)
                .columnCount(3)
                .start();
    }

    public void showApplyAvatar(Activity activity) {
        Album.album(activity)
                .multipleChoice()
                .requestCode(REQUEST_ALBUM_AVATAR)
                .widget(Widget.newDarkBuilder(activity)
                        .statusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(activity.getResources().getColor(R.color.colorPrimary))
                        .title("上传头像")
                        .build())
                .selectCount(1)
                .columnCount(3)
                .start();
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Crops each given path to a 1:1 aspect ratio at no more than 500 by 500 pixels with quality
     * 90; the result is tagged with REQUEST_CROP_AVATAR.
     */
    public void cropAvatar(Activity activity, ArrayList<String> pics) {

        Durban.with(activity)
                .title("裁剪图片")
                .statusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .inputImagePaths(pics)
                .maxWidthHeight(500, 500)
                .aspectRatio(1, 1)
                .compressFormat(0)
                .compressQuality(90)
                .gesture(3)
                .controller(
                        Controller.newBuilder()
                                .enable(false)
                                .rotation(true)
                                .rotationTitle(true)
                                .scale(true)
                                .scaleTitle(true)
                                .build())
                .requestCode(REQUEST_CROP_AVATAR)
                .start();
    }
}
