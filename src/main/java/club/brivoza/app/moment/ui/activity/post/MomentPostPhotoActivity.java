/*
 * Builds a picture moment from a three-column grid of the pictures passed in. The pictures are
 * edited in a separate picture editor, uploaded one by one, and then sent with the parent class's
 * description and mentions. initData fills pics, appends a placeholder item while fewer than nine
 * items are held, and opens the editor at once; the editor's result under request code 7777
 * replaces the list. publish starts one upload per item whose appIsNew is false and counts the
 * callbacks, and it assembles the request and calls sendMoment only after every upload has
 * succeeded. A round counter and a cancelled flag, shared with the loading dialog's back-key
 * handler, stop stale or cancelled uploads from sending.
 */
package club.brivoza.app.moment.ui.activity.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.menum.EnumMomentType;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.ui.activity.MomentPictureActivity;
import club.brivoza.app.moment.ui.adapter.PostImageAdapter;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This activity is both adapter listener: tapping a cell reopens the editor at that position, and
 * a cell's delete button removes that item from pics.
 */
public class MomentPostPhotoActivity extends MomentPostTextActivity implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Single adapter whose data is replaced with pics each time the list is swapped; initView
     * binds it to the grid.
     */
    PostImageAdapter photoAdapter = new PostImageAdapter();
    RecyclerView recyclerView;
    /**
     * One shared extra item; initData and onItemChildClick append this same instance after the
     * pictures.
     */
    MomentPic placeholderPic = new MomentPic(true);
    /**
     * Items of the current publish round keyed by appImgPath, in the order their uploads started.
     * Two items with the same path collapse into one entry, so the request gets one copy while
     * both uploads still count toward uploadCount.
     */
    LinkedHashMap<String, MomentPic> uploadedPics = new LinkedHashMap<>();
    /**
     * Successful upload callbacks in the current round, compared with the number of items whose
     * appIsNew is false to decide when all are done.
     */
    int uploadCount = 0;
    ArrayList<MomentPic> pics;
    LoadingDialog loadingDialog;

    /**
     * True while uploads are outstanding; the back key cancels only while this is set.
     */
    boolean uploading = false;
    /**
     * Set by the back key during uploads; the last success then skips sendMoment, although the
     * uploads themselves keep running.
     */
    boolean cancelled = false;
    /**
     * Bumped by each publish call; callbacks compare it with the round they captured and return
     * early once a newer publish has started, so an old round can neither send nor hide the new
     * dialog.
     */
    int publishRound = 0;

    /**
     * The list travels under extra_data and is read back in initData; USER_INFO is read by
     * MomentPostTextActivity.initData.
     */
    public static void start(Activity activity, SCoterieVO coterie, BaseUserVO user, ArrayList<MomentPic> pics) {
        Intent intent = new Intent(activity, MomentPostPhotoActivity.class);
        intent.putExtra("extra_coterie", coterie);
        intent.putExtra("extra_data", pics);
        intent.putExtra("USER_INFO", user);
        activity.startActivity(intent);
    }

    @Override
    final int getContentLayoutId() {
        return R.layout.activity_moment_post_photo;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        // The parent finds descEdit first, then the grid is attached with three columns.
        super.initView(savedInstanceState);
        recyclerView = findViewById(R.id.rv_moment_post_pics);
        GridLayoutManager lm = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    protected final void initListener() {
        super.initListener();
        photoAdapter.setOnItemClickListener(this);
        photoAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // pics is only set when extra_data is present, but openPictureEditor below runs either
        // way.
        if (getIntent().hasExtra("extra_data")) {
            pics = (ArrayList<MomentPic>) getIntent().getExtras().getSerializable("extra_data");
            if (pics == null) {
                pics = new ArrayList<>();
            }
            // Example: eight pictures get a ninth placeholder cell, while nine pictures get none.
            if (pics.size() < 9) {
                pics.add(placeholderPic);
            }
            photoAdapter.setNewData(pics);
        }
        // The editor opens on the first position straight away, and its result comes back in
        // onActivityResult.
        openPictureEditor(0);
    }

    @Override
    public final void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
        openPictureEditor(position);

    }

    /**
     * Opens the picture editor on the given picture; it returns the edited list for 7777.
     */
    private void openPictureEditor(int position) {
        Intent intent = new Intent(this, MomentPictureActivity.class);
        // The live list is passed with any appended placeholder, and the editor's copy replaces it
        // on return.
        intent.putExtra(MomentPictureActivity.EXTRA_PIC_LIST, pics);
        intent.putExtra(MomentPictureActivity.EXTRA_CLICK_POSITION, position);
        startActivityForResult(intent, 7777);
    }

    @Override
    public final void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.btn_del_img:
                // Removing shifts later items left. A placeholder is re-added only if the new last
                // item has appIsNew false. For example, deleting A from [A, B, placeholder] leaves
                // [B, placeholder] unchanged, while deleting one of nine pictures appends the
                // placeholder.
                pics.remove(position);
                if (!pics.get(pics.size() - 1).appIsNew) {
                    pics.add(placeholderPic);
                }
                // The whole list is refreshed because every position after the removed cell
                // changes.
                adapter.notifyDataSetChanged();
                break;
            default:

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent also handles request 7777 and reads a SELECT_USER extra from it in
        // super.onActivityResult.
        if (requestCode == 7777) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra(MomentPictureActivity.EXTRA_PIC_LIST)) {
                    // The editor's list replaces pics wholesale, and no placeholder is appended
                    // here.
                    pics = (ArrayList<MomentPic>) data.getSerializableExtra(MomentPictureActivity.EXTRA_PIC_LIST);
                    photoAdapter.setNewData(pics);
                }
            } else {
                // On cancel, a list with more than one item and a first item whose appIsNew is
                // false returns without calling super, which skips the parent's removal of a
                // pending '@'. Any other list, such as one holding only its placeholder, reaches
                // super.
                if (pics.size() > 1) {
                    if (!pics.get(0).appIsNew) {
                        return;
                    }
                }
            }
        }
        // A successful editor result also reaches here, so the parent checks it for SELECT_USER.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void publish() {
        // Each call starts a fresh round: older callbacks are fenced off by round, and the counter
        // and map are emptied before any upload starts.
        cancelled = false;
        final int round = ++publishRound;
        uploadCount = 0;
        uploadedPics.clear();
        final CreateMomentParam param = new CreateMomentParam();
        if (pics != null) {
            // Example: [A, B, placeholder] gives newPicCount 1, so two uploads start and the send
            // waits for uploadCount 2.
            int newPicCount = 0;
            for (MomentPic pic : pics) {
                if (pic.appIsNew) {
                    newPicCount++;
                }
            }
            // Any item with appIsNew false takes this branch, which returns before the text-only
            // branch, so pictures can be sent with an empty description.
            if (pics.size() - newPicCount > 0) {
                showProgress();
                // 上传图片动态
                param.pics = new ArrayList<>();
                for (MomentPic pic : pics) {
                    if (!pic.appIsNew) {
                        final MomentPic picc = pic;
                        // Each item is registered before its upload starts, so the map keeps the
                        // order of pics whichever upload finishes first.
                        uploadedPics.put(picc.appImgPath, picc);
                        uploading = true;
                        // flag is true when no sticker image is set, and it picks both the file
                        // and the upload call below.
                        final boolean flag = TextUtils.isEmpty(picc._stickerPic);
                        File file = flag ? new File(picc.appImgPath) : new File(picc._stickerPic);
                        // The count is copied to a final local because newPicCount is reassigned
                        // above, and an anonymous class can only capture effectively final locals.
                        final int placeholderCount = newPicCount;
                        ApiCallback<AliyunFileUrlResult> callback = new ApiCallback<AliyunFileUrlResult>() {

                            @Override
                            public void onSuccess2(AliyunFileUrlResult data) {
                                if (round != publishRound) {
                                    return;
                                }
                                uploadCount++;
                                // The uploaded URL is stored on the picture, and toPost is applied
                                // before the picture goes into the request.
                                picc.url = data.finalUrl;
                                picc.toPost();
                                // Only the callback that brings the count to the number of
                                // uploaded items builds the request. After any failure the count
                                // never reaches it, so nothing is sent.
                                if (uploadCount == pics.size() - placeholderCount) {
                                    uploading = false;
                                    for (Map.Entry<String, MomentPic> entry : uploadedPics.entrySet()) {
                                        MomentPic pic = entry.getValue();
                                        param.pics.add(pic);
                                    }
                                    if (param.pics == null || param.pics.isEmpty()) {
                                        param.momentType = EnumMomentType.WORDS.getValue();
                                    } else {
                                        param.momentType = EnumMomentType.PICS.getValue();
                                    }
                                    // A back-key cancel during uploads ends here: the request is
                                    // built but not sent, and the key handler has already
                                    // dismissed the dialog.
                                    if (!cancelled) {
                                        sendMoment(param);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiResponse error) {
                                if (round != publishRound) {
                                    return;
                                }
                                // The error clears uploading so the back key no longer cancels,
                                // then shows the message and closes the dialog. Other uploads in
                                // the round may still succeed but cannot complete the count.
                                super.onError(error);
                                uploading = false;
                                ToastUtils.showShort(error.getMessage());
                                hideProgress();
                            }
                        };
                        // 有贴纸时上传贴纸图，否则上传原图
                        if (flag) {
                            // Original images go through the image upload; sticker images are
                            // uploaded as plain files.
                            AliyunUploader.Companion.uploadImage(this, EnumUploadAliyunType.MOMENT, false, file, callback);
                        } else {
                            AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.MOMENT, file, callback);
                        }
                    }
                }
                return;
            }
        }
        // Reached with null pics or only appIsNew items; a blank description then stops with a
        // toast and no dialog.
        if (showNoCoterie()) {
            ToastUtils.showShort("不能交白卷哦");
            return;
        }
        showProgress();
        // 无图片动态
        param.momentType = EnumMomentType.WORDS.getValue();
        //发送逻辑
        sendMoment(param);
    }

    @Override
    public final void showProgress() {
        try {
            // A dialog is created only when none is showing, so repeated calls reuse the visible
            // one.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only a first back press counts, so a held key acts once. During uploads
                        // it cancels the send and dismisses; otherwise returning false leaves the
                        // event to the non-cancelable dialog, which stays open.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            if (uploading) {
                                cancelled = true;
                                loadingDialog.dismiss();
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                });
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception | Error e) {
            // A failure to build or show the dialog is logged and the reference cleared, so the
            // next call tries again.
            e.printStackTrace();
            loadingDialog = null;
        }
    }

    @Override
    public final void hideProgress() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
            // The reference is cleared even when nothing was dismissed, so showProgress builds a
            // new dialog next time.
            loadingDialog = null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            loadingDialog = null;
        }
    }
}
