/*
 * Shows a user's photos in a swipeable pager, switching between the original images and their
 * masked versions, and offers set-as-avatar, replace-masked-image and delete actions for the
 * current page. The images list and the two URL lists built from it are parallel and share the
 * index field with the pager, the radio listeners and every action. Setting the avatar downloads
 * the masked image, saves it locally, opens UCrop and uploads the result in onActivityResult.
 * Replacing picks one album image, uploads it to Aliyun, then updates the record. Deleting removes
 * the entry from all three lists and broadcasts the change.
 */
package club.brivoza.app.photo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants.BroadcastActions;
import club.brivoza.app.common.Constants.ExtraKeys;
import club.brivoza.app.common.album.AlbumLauncher;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.photo.ui.adapter.PhotoGalleryAdapter;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.request.DeletePicParam;
import club.brivoza.app.user.model.request.UpdatePicParam;
import club.brivoza.app.user.model.result.QiniuUploadResult;
import club.brivoza.app.utils.AppDirs;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CommonDialog;
import com.ch.chui.ui.activity.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PhotoGalleryActivity extends BaseActivity implements View.OnClickListener {
    /** 原图 */
    ArrayList<String> originUrls = new ArrayList<>();
    /** 打码图 */
    ArrayList<String> stickerUrls = new ArrayList<>();

    /**
     * Source records passed in by the caller; element i matches originUrls[i] and stickerUrls[i],
     * and only the delete path shrinks all three together.
     */
    ArrayList<SUserImageVO> images;
    /**
     * Position of the page in view, kept in step with the pager by onPageSelected and reused by
     * every action to pick the record it works on.
     */
    int index;

    /** 底部菜单 */
    View bottomLayout;
    /** 主页去打码 */
    View noMaskLayout;

    private ViewPager viewPager;
    TextView countView;

    Button setIconButton;

    private RadioButton orgRadio;
    private RadioButton stickerRadio;

    /** true:原图 false:打码图 */
    boolean showOrg = false;

    /**
     * Rebuilt whenever the mode radio changes, so code holding it must read this field rather than
     * keep its own copy.
     */
    PhotoGalleryAdapter adapter;

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_photo_gallery;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        bottomLayout = findViewById(R.id.ll_bottom);
        noMaskLayout = findViewById(R.id.ll_nomask);
        setIconButton = (Button) findViewById(R.id.btn_set_icon);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        countView = (TextView) findViewById(R.id.tv_gallery_count);
        orgRadio = (RadioButton) findViewById(R.id.rb_image_org);
        stickerRadio = (RadioButton) findViewById(R.id.rb_image_sticker);

        // With showOrg starting false, the masked view is selected first, matching the list that
        // initData hands to the adapter.
        orgRadio.setChecked(showOrg);
        stickerRadio.setChecked(!showOrg);
    }

    @Override
    protected final void initListener() {
        orgRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button becoming checked rebuilds the pager; the uncheck callback passes
                // false and does nothing.
                if (isChecked) {
                    showOrg = isChecked;
                    // A new adapter is built over the other list rather than changing data in
                    // place, so the pager drops its cached pages.
                    adapter = new PhotoGalleryAdapter(PhotoGalleryActivity.this, originUrls);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Keeps the same photo on screen after the switch, since setAdapter resets the
                    // pager position.
                    viewPager.setCurrentItem(index);

                    if (showOrg) {
                        bottomLayout.setVisibility(View.GONE);
                        noMaskLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);

                        SUserImageVO vo = images.get(index);
                        if (TextUtils.isEmpty(vo.furUrl)) {
                            setIconButton.setEnabled(false);
                        } else {
                            setIconButton.setEnabled(true);
                        }

                        if (vo.hasFurImage()) {
                            noMaskLayout.setVisibility(View.GONE);
                        } else {
                            noMaskLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        stickerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // showOrg becomes false here, so the code below takes the masked-mode branch
                    // and refreshes the bottom menu for the current record.
                    showOrg = !isChecked;

                    adapter = new PhotoGalleryAdapter(PhotoGalleryActivity.this, stickerUrls);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    viewPager.setCurrentItem(index);

                    if (showOrg) {
                        bottomLayout.setVisibility(View.GONE);
                        noMaskLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);

                        // The avatar button needs a masked URL, so a record with an empty furUrl
                        // gets a disabled button.
                        SUserImageVO vo = images.get(index);
                        if (TextUtils.isEmpty(vo.furUrl)) {
                            setIconButton.setEnabled(false);
                        } else {
                            setIconButton.setEnabled(true);
                        }

                        if (vo.hasFurImage()) {
                            noMaskLayout.setVisibility(View.GONE);
                        } else {
                            noMaskLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // mRootView comes from BaseActivity; all four buttons share onClick, which switches on the
        // view id.
        mRootView.findViewById(R.id.btn_set_icon).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_photo_update).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_photo_del).setOnClickListener(this);

        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        // The caller must put an ArrayList of SUserImageVO under EXTRA_PICS; the start index
        // defaults to 0 when absent.
        images = (ArrayList<SUserImageVO>) getIntent().getSerializableExtra("EXTRA_PICS");
        index = getIntent().getIntExtra("EXTRA_PICS_INDEX", 0);

        // Each record adds its url to originUrls and, for stickerUrls, its furUrl, falling back to
        // url when furUrl is empty; for records A(url a, no furUrl) and B(url b, furUrl b2) this
        // gives [a, b] and [a, b2].
        for (SUserImageVO img : images) {
            originUrls.add(img.url);
            if (TextUtils.isEmpty(img.furUrl)) {
                stickerUrls.add(img.url);
            } else {
                stickerUrls.add(img.furUrl);
            }
        }

        // With more than two photos the pager keeps two pages on each side of the current one
        // alive, e.g. pages 1–5 while showing page 3.
        if (images.size() > 2) {
            viewPager.setOffscreenPageLimit(2);
        }

        // showOrg is false at this point, so the masked list is shown first.
        adapter = new PhotoGalleryAdapter(this, showOrg ? originUrls : stickerUrls);
        viewPager.setAdapter(adapter);

        // Shared by swipes and the manual call below: in original mode both menus are hidden; in
        // masked mode the bottom menu is shown and its buttons follow the current record.
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position ) {
                index = position;

                if (showOrg) {
                    bottomLayout.setVisibility(View.GONE);
                    noMaskLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);

                    SUserImageVO vo = images.get(index);
                    if (TextUtils.isEmpty(vo.furUrl)) {
                        setIconButton.setEnabled(false);
                    } else {
                        setIconButton.setEnabled(true);
                    }

                    if (vo.hasFurImage()) {
                        noMaskLayout.setVisibility(View.GONE);
                    } else {
                        noMaskLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(listener);
        viewPager.setCurrentItem(index);
        // Called by hand because the pager only reports a page change; when index is 0 the pager
        // is already on page 0, so no callback would come and the menus would stay unset.
        listener.onPageSelected(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop started by the avatar flow is handled here; other request codes fall
        // through to the superclass only.
        if (requestCode == UCrop.REQUEST_CROP) {

            if (resultCode == Activity.RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);

                // UCrop wrote the crop over the downloaded file, so this is the same local file
                // saved in onResponse.
                File file = new File(resultUri.getPath());

                showProgress();
                // The cropped file is uploaded as the head image; the result only produces a toast
                // and does not change this screen.
                UserCreator.getAppController().uploadHeadImage(file, new APICallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);

                        ToastUtils.showShort("设置成功");
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);

                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();

                        // The temporary file is removed after the upload ends, whether it
                        // succeeded or failed.
                        file.delete();
                    }
                });

            } else {
                // Hides any progress left on screen when the crop was cancelled or failed.
                hideProgress();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_icon: {
                // Confirmation dialog; only the positive button starts the download and crop
                // chain.
                CommonDialog commonDialog = new CommonDialog(this);
                commonDialog.setTitle("设为头像");
                commonDialog.setMessage("确定把这张照片设为头像吗？");
                commonDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                commonDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        SUserImageVO img = images.get(index);
                        // The current record must exist and report a masked image, because the
                        // masked URL is what gets downloaded.
                        if (img == null || !img.hasFurImage()) {
                            ToastUtils.showShort("无法获取打码图，设置头像失败");
                            return;
                        }

                        showProgress();

                        Request request = new Request.Builder()
                            .get()
                            .url(img.furUrl)
                            .build();

                        // enqueue runs the callbacks on an OkHttp background thread, which is why
                        // the success path posts its UI work with runOnUiThread.
                        new OkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                hideProgress();

                                ToastUtils.showShort("设置头像失败，请稍后再试");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Bitmap bitmap;
                                try {
                                    // The stream is decoded into a full bitmap; the finally block
                                    // closes the body even if decoding throws.
                                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                } finally {
                                    response.body().close();
                                }
                                // A null bitmap means the body could not be decoded as an image;
                                // the user is told and nothing is written.
                                if (bitmap == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();

                                            ToastUtils.showShort("设置头像失败，请稍后再试");
                                        }
                                    });
                                    return;
                                }
                                // The name comes from the current millisecond time, e.g.
                                // <dir>/1700000000000.jpg, so repeated tries get distinct files.
                                final String sdcardPath = AppDirs.getInstance().getSugarDir() +
                                    "/" + System.currentTimeMillis() + ".jpg";
                                File file = new File(sdcardPath);
                                file.createNewFile();
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    // Written as JPEG at quality 100 so the crop starts from the
                                    // least lossy copy; the stream is closed even if compress
                                    // fails.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();

                                        String path = file.getPath();
                                        // inJustDecodeBounds reads only the dimensions, without
                                        // loading pixels, to get the saved image's width.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        int imgWidth = options.outWidth;

                                        // The source and destination are the same file, so the
                                        // crop overwrites the download; width is used for both
                                        // maximum sides, e.g. a 1080×1440 image gives at most
                                        // 1080×1080, and the result returns to onActivityResult.
                                        UCrop.of(Uri.fromFile(file), Uri.fromFile(file))
                                            .useSourceImageAspectRatio().withMaxResultSize(imgWidth, imgWidth).start(PhotoGalleryActivity.this);
                                    }
                                });
                            }
                        });
                    }
                });

                commonDialog.create().show();
            } break;

            case R.id.btn_photo_update: {
                // The launcher is initialised before each pick, so pickImage never runs without
                // it.
                AlbumLauncher.init();

                AlbumLauncher.pickImage(this, new Action() {
                    @Override
                    public void onAction(int requestCode, @NonNull final Object result) {
                        ArrayList<AlbumFile> imgFiles = (ArrayList<AlbumFile>) result;
                        ArrayList<String> imgs = new ArrayList<>();
                        for (AlbumFile img : imgFiles) {
                            imgs.add(img.getPath());
                        }

                        // Only the first chosen file is used; an empty selection does nothing and
                        // shows no progress.
                        if (!imgs.isEmpty()) {
                            File file = new File(imgs.get(0));
                            showProgress();
                            // The file is uploaded first; its returned finalUrl becomes the new
                            // masked URL for the current record.
                            AliyunUploader.Companion.uploadImage(PhotoGalleryActivity.this, EnumUploadAliyunType.PHOTO, false, file, new ApiCallback() {
                                @Override
                                public void onSuccess2(Object result) {
                                    final AliyunFileUrlResult r = (AliyunFileUrlResult) result;

                                    final UpdatePicParam param = new UpdatePicParam();
                                    // Uses index as it stands when the upload returns, so the
                                    // record updated is the one on screen at that time.
                                    param.id = images.get(index).id;
                                    param.furUrl = r.finalUrl;

                                    UserModule.getUserApi().updateImage(param, new ApiCallback() {
                                        @Override
                                        public void onSuccess2(final Object result) {
                                            super.onSuccess2(result);
                                            // Local state changes only when the server returns a
                                            // SUserImageVO; any other success result leaves the
                                            // lists untouched.
                                            if (result instanceof SUserImageVO) {
                                                Intent intent = new Intent();
                                                intent.setAction(BroadcastActions.PHOTO_UPDATE);
                                                intent.putExtra(ExtraKeys.IMG_VO, (SUserImageVO) result);
                                                LocalBroadcastHelper.sendIntent(intent);

                                                // Only the masked list changes; originUrls still
                                                // holds the unchanged original URL.
                                                stickerUrls.set(index, r.finalUrl);

                                                SUserImageVO vo = (SUserImageVO) result;
                                                images.get(index).update(vo);

                                                // The refresh runs 150 ms later on the root view; it
                                                // redraws the pager, updates the menu, shows the
                                                // toast and then closes the screen.
                                                mRootView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();

                                                        if (showOrg) {
                                                            bottomLayout.setVisibility(View.GONE);
                                                            noMaskLayout.setVisibility(View.GONE);
                                                        } else {
                                                            bottomLayout.setVisibility(View.VISIBLE);

                                                            SUserImageVO vo = images.get(index);
                                                            if (TextUtils.isEmpty(vo.furUrl)) {
                                                                setIconButton.setEnabled(false);
                                                            } else {
                                                                setIconButton.setEnabled(true);
                                                            }

                                                            if (vo.hasFurImage()) {
                                                                noMaskLayout.setVisibility(View.GONE);
                                                            } else {
                                                                noMaskLayout.setVisibility(View.VISIBLE);
                                                            }
                                                        }

                                                        ToastUtils.showShort("上传成功");
                                                        finish();
                                                    }
                                                }, 150);
                                            }
                                        }

                                        @Override
                                        public void onError(ApiResponse response) {
                                            super.onError(response);
                                            ToastUtils.showShort(response.getMessage());
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            hideProgress();
                                        }
                                    });
                                }

                                @Override
                                public void onError(ApiResponse response) {
                                    super.onError(response);
                                    ToastUtils.showShort(response.getMessage());
                                }

                                @Override
                                public void onFinish() {
                                    hideProgress();
                                }
                            });
                        }
                    }
                });
            } break;

            case R.id.btn_photo_del: {
                // 当前没有图片
                if (images.size() <= 0) {
                    finish();
                    return;
                }

                // Captured as final so the success callback can still broadcast its id after the
                // record is removed from the list.
                final SUserImageVO vo = images.get(index);
                showProgress();

                DeletePicParam param = new DeletePicParam();
                param.id = vo.id;
                // Local lists change only after the server confirms the delete; on error they stay
                // as they are.
                UserModule.sharedManager().deleteImage(param, new ApiCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        super.onSuccess2(result);

                        ToastUtils.showShort("删除成功");

                        // 显示删除后的业务逻辑
                        images.remove(index);
                        // The same position is removed from all three lists so they stay parallel
                        // before the adapter redraws.
                        originUrls.remove(index);
                        stickerUrls.remove(index);
                        adapter.notifyDataSetChanged();

                        {
                            // Other screens learn of the delete through a local broadcast carrying
                            // the removed record's id.
                            Intent intent = new Intent();
                            intent.setAction(BroadcastActions.PHOTO_DELETE);
                            intent.putExtra(ExtraKeys.IMG_ID, vo.id);
                            LocalBroadcastHelper.sendIntent(intent);
                        }

                        // 没有图片了，返回
                        if (images.isEmpty()) {
                            // Deleting the last photo closes the screen, so nothing below reads an
                            // empty list.
                            finish();
                            return;
                        }

                        // When the last page is deleted the index is pulled back, e.g. with three
                        // photos, deleting page 2 leaves size 2 and index becomes 1.
                        if (index >= images.size()) {
                            index = images.size() - 1;
                            viewPager.setCurrentItem(index);
                        }

                        // Refreshes the menu for the record now at index, since the pager may have
                        // moved to a different photo.
                        if (showOrg) {
                            bottomLayout.setVisibility(View.GONE);
                            noMaskLayout.setVisibility(View.GONE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);

                            SUserImageVO img = images.get(index);
                            if (TextUtils.isEmpty(img.furUrl)) {
                                setIconButton.setEnabled(false);
                            } else {
                                setIconButton.setEnabled(true);
                            }

                            if (img.hasFurImage()) {
                                noMaskLayout.setVisibility(View.GONE);
                            } else {
                                noMaskLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse response) {
                        super.onError(response);

                        ToastUtils.showShort(response.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
            } break;

            // Closes the screen without passing any result back to the caller.
            case R.id.btn_back: {
                finish();
            } break;

            default:
                break;
        }
    }
}
