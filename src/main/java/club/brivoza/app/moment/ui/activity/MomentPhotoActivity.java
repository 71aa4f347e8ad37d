/*
 * Shows a set of moment photos in a full-screen swipe pager on top of a burn-after-reading base
 * activity. From it the user can mark photos to burn, open a burned photo once, cancel a burn or
 * ask for real-person verification. The photo list, start index, edit flag and gender flag arrive
 * as intent extras and are held in pics, with the inherited currentPosition pointing at the page
 * on screen, so every handler acts on that photo. Server callbacks change the same MomentPic
 * objects in place, redraw through showImage and send local broadcasts, and finish hands the
 * changed list back to the caller.
 */
package club.brivoza.app.moment.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.common.fireimage.BaseBurnImageActivity;
import club.brivoza.app.common.fireimage.FireImageCallback;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.BCMomentPhotoFire;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.model.result.SDealMediaVO;
import club.brivoza.app.moment.ui.adapter.MomentPhotoPagerAdapter;
import club.brivoza.app.moment.ui.fragment.MomentControlFragment;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.STagSelfVO;
import club.brivoza.app.usercenter.model.request.SelfTagParam;
import club.brivoza.app.usercenter.model.request.TagVo;
import club.brivoza.app.usercenter.ui.activity.CertRealActivity;
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.netease.nim.avchatkit.R;

import java.io.File;
import java.util.ArrayList;

public class MomentPhotoActivity extends BaseBurnImageActivity {

    /**
     * Read once from the intent. It decides whether the fire toggle appears, whether view events
     * are tracked, and whether verification uploads a local file or tags a media item already on
     * the server.
     */
    boolean editMode = false;  // 编辑模式（用户可以做‘燃烧’、‘发起真人识别’操作）

    /**
     * Holds the same MomentPic objects the whole time, whose fire, fired, selfTag and URL fields
     * change in place; finish returns this list. Code indexes it by currentPosition without a
     * bounds check, so it is expected to be non-empty.
     */
    ArrayList<MomentPic> pics = new ArrayList<>();
    /**
     * Created on first use and reused afterwards; its isShowing check keeps a repeated
     * confirmation from starting a second request.
     */
    Dialog loadingDialog = null;
    private MomentPhotoPagerAdapter pagerAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {

        editMode = getIntent().getBooleanExtra("EXTRA_EDIT", false);
        // The extra must hold an ArrayList of MomentPic; its elements are copied into pics, which
        // is then used in place of the extra.
        pics.addAll((ArrayList<MomentPic>) getIntent().getExtras().getSerializable("EXTRA_DATA"));
        // Defaults to the first page when no start index is passed.
        currentPosition = getIntent().getIntExtra("EXTRA_POSITION", 0);

        // A true flag picks the label worded for a female subject, otherwise the male wording is
        // used.
        if (getIntent().getBooleanExtra("EXTRA_TAGER_GENDER", false)) {
            selfTagLayout.setTagText("此照片与她的面容对比一致");
        } else {
            selfTagLayout.setTagText("此照片与他的面容对比一致");
        }

        // For three photos opened at index 1 the counter reads "2/3"; a single photo hides the
        // counter.
        pageCount = pics.size();
        pageCountText.setText((currentPosition + 1) + "/" + pageCount);
        if (pageCount > 1) {
            pageCountText.setVisibility(View.VISIBLE);
        } else {
            pageCountText.setVisibility(View.GONE);
        }

        // Sets the inherited fromSelf flag as soon as one burned photo was posted by the current
        // user, then stops scanning.
        for (MomentPic pic : pics) {
            if (pic.fire) {
                if (pic._isMyPosted) {
                    fromSelf = true;
                    break;
                }
            }
        }

        KotlinUtilsKt.hide(getView(R.id.btn_back));

        if (BaseConfig.hideFire) {
            fireButton.setVisibility(View.GONE);
        }

        // Only changes local state; the new burn choice reaches the caller through the list
        // returned in finish.
        fireButton.setOnClickListener(this::toggleFire);

        // FLAG_SECURE stops screenshots and screen recording of this window, which matters for
        // burned photos.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //第一展示图发送growing
        if (!editMode && currentPosition == 0) {
            GrowingTracker.newEventBuilder(EventNames.momentPhotoView)
                .addProperty(ParamKeys.showHost, pics.get(currentPosition)._isMyPosted ? "主态" : "客态")
                .addProperty(ParamKeys.burnStatus, pics.get(currentPosition).fire ? "是" : "否")
                .track2();
        }
    }

    /**
     * Flips the burn flag of the photo on screen and swaps the button icon to match, coloured when
     * burn is on.
     */
    final void toggleFire(View v) {
        MomentPic pic = pics.get(currentPosition);
        pic.fire = !pic.fire;
        fireButton.setImageResource(pic.fire ? club.brivoza.app.R.drawable.btn_readburnpic_color
                : club.brivoza.app.R.drawable.btn_readburnpic);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the showing flag kept on MomentControlFragment's companion once this screen is
        // gone.
        MomentControlFragment.Companion.setPhotoShowing(false);
    }

    @Override
    public void onImageStartLoad(FireImageCallback callback) {
        super.onImageStartLoad(callback);
        // Only a photo not yet opened starts a burn view. Paging is switched off first so the user
        // cannot swipe away while the reveal is in progress.
        if (!pics.get(currentPosition).fired) {
            viewPager.setPagingEnabled(false);
            firePhoto(currentPosition, pics.get(currentPosition).appMomentId, pics.get(currentPosition)._isMyPosted, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches only send analytics events; super.onClick still does the real handling for
        // every view.
        if (v.getId() == club.brivoza.app.R.id.cv_self_tag_paste) {
            if (editMode) {
                //朋友圈照片燃烧真人识别
                GrowingTracker.newEventBuilder(EventNames.editPhotoSelfTagClick).track2();
            } else {
                //朋友圈客照片真人识别
                GrowingTracker.newEventBuilder(EventNames.photoSelfTagClick).track2();
            }
        } else if (v.getId() == club.brivoza.app.R.id.fl_pic) {
            GrowingTracker.newEventBuilder(EventNames.photoPicClick).track2();
        }

        super.onClick(v);
    }

    @Override
    protected void prepareBurnView() {
        MomentPic pic = pics.get(currentPosition);
        // Marking the photo fired keeps onImageStartLoad from starting another burn view for it.
        pic.fired = true;
        // Local listeners learn which photo, by index and moment id, has now been viewed.
        BCMomentPhotoFire bcFire = new BCMomentPhotoFire(pic.idx, pic.appMomentId);
        Intent intent = new Intent("Broadcast_MOMENT_PHOTO_FIRE");
        intent.putExtra("Broadcast_MOMENT_PHOTO_FIRE", bcFire);
        LocalBroadcasts.sendIntent(intent);
    }

    @Override
    protected void initPageViews() {
        pagerAdapter = new MomentPhotoPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFireImage(this);
        pagerAdapter.setSize(viewWidth, viewHeight);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before the adapter gets its data, so the later setCurrentItem
        // can already report through it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                pageCountText.setText((index + 1) + "/" + pageCount);
                currentPosition = index;
                // The 100 ms delay reads currentPosition when it runs, not the index passed in.
                // After quick swipes it shows the page the user stopped on.
                pageCountText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImage(currentPosition);
                    }
                }, 100);

                // In edit mode, GIFs and a global hideFire setting hide the fire toggle; outside
                // edit mode it is always hidden.
                if (editMode) {
                    if (pics.get(index).isGif() || BaseConfig.hideFire) {
                        fireButton.setVisibility(View.GONE);
                    } else {
                        fireButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    fireButton.setVisibility(View.GONE);
                }

                if (!editMode) {
                    GrowingTracker.newEventBuilder(EventNames.momentPhotoView)
                        .addProperty(ParamKeys.showHost, pics.get(currentPosition)._isMyPosted ? "主态" : "客态")
                        .addProperty(ParamKeys.burnStatus, pics.get(currentPosition).fire ? "是" : "否")
                        .track2();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The data is set and refreshed before setCurrentItem, so the pager can jump to the start
        // index passed in the intent.
        pagerAdapter.setPics(pics);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);

        // Gives the first page the same fire button visibility a swipe would, since no
        // page-selected event comes from that first display.
        if (editMode) {
            if (pics.get(currentPosition).isGif()) {
                fireButton.setVisibility(View.GONE);
            } else {
                fireButton.setVisibility(View.VISIBLE);
            }
        } else {
            fireButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getCurrentImagePath() {
        // Supplies the inherited image logic with the display URL of the photo on screen.
        return pics.get(currentPosition).getDisplayUrl();
    }

    @Override
    protected void resetImageState() {
        // Rebuilds the pager pages so they load the photo URLs replaced after a burn is cancelled.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The fromSelf parameter hides the inherited field of the same name. For someone else's photo
     * the view is first reported with firePicture; on success a long press continues through
     * callback.onReady and a tap through onClickUp. On failure the message is shown and onClickUp
     * runs. The user's own photos skip the server call.
     */
    public void firePhoto(int index, String momentId, boolean fromSelf, FireImageCallback callback) {
        if (!fromSelf) {
            MomentComponent.getMomentController().firePicture(index, momentId, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult result) {
                    super.onSuccess(result);
                    if (longClicked) {
                        //按住预览
                        callback.onReady();
                    } else {
                        //点击预览
                        onClickUp();
                    }
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    super.onFailed(apiStatus);
                    ToastUtils.showShort(apiStatus.getMessage());
                    onClickUp();
                }
            });
        } else {
            if (longClicked) {
                callback.onReady();
            } else {
                onClickUp();
            }
        }
    }

    @Override
    protected void showImage(int index) {
        MomentPic pic = pics.get(index);

        // The download button appears only for a photo that is not burned, has no local path and
        // does not point at an app resource. A remote unburned photo gets the button; a burned one
        // or a picked local file does not.
        if (!pic.fire && TextUtils.isEmpty(pic.appImgPath) && (pic.url == null || !pic.url.startsWith("android.resource:"))) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        // Keeps the fire icon in step with each page, because toggleFire only updates it for the
        // page that was tapped.
        if (editMode) {
            fireButton.setImageResource(pic.fire ? club.brivoza.app.R.drawable.btn_readburnpic_color
                    : club.brivoza.app.R.drawable.btn_readburnpic);
        }

        if (pic.currentTag) {
            currentTagLayout.setVisibility(View.VISIBLE);
        } else {
            currentTagLayout.setVisibility(View.GONE);
        }

        if (pic.selfTag) {
            selfTagLayout.setVisibility(View.VISIBLE);
        } else {
            selfTagLayout.setVisibility(View.GONE);
        }

        // The verification entry is offered in edit mode or on the user's own post, but only for
        // still images that are not verified yet.
        boolean showSelfTag = false;
        if (editMode || pic._isMyPosted) {
            if (!pic.selfTag && !pic.isGif())
                showSelfTag = true;
        }
        KotlinUtilsKt.setVisible(selfTagCard, showSelfTag);

        // The burn card appears only when viewing the user's own burned post outside edit mode.
        boolean showBurn = false;
        if (!editMode && pic._isMyPosted && pic.fire) {
            showBurn = true;
        }
        KotlinUtilsKt.setVisible(burnCard, showBurn);

        updateGifIndicator(index);
    }

    private void updateGifIndicator(int index) {
        MomentPic pic = pics.get(index);
        // A non-empty gifUrl shows the add-emoji button; a null photo or an empty URL hides it.
        if (pic != null && !(TextUtils.isEmpty(pic.gifUrl))) {
            addEmojiButton.setVisibility(View.VISIBLE);
        } else {
            addEmojiButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every exit, including back, returns RESULT_OK with the full list, so the caller always
     * receives the current burn and tag flags.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("EXTRA_DATA", pics);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onImageTipConfirmed() {
        super.onImageTipConfirmed();

        if (loadingDialog == null) {
            loadingDialog = new UploadAvatarDialog(getActivity()).getDialog();
        }

        // A dialog already on screen means a request is still running, so nothing new starts.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();

            if (editMode) {
                MomentPic pic = pics.get(currentPosition);
                // A sticker image, when present, is uploaded instead of the plain local image.
                final String filePath = !TextUtils.isEmpty(pic._stickerPic) ? pic._stickerPic : pic.appImgPath;

                // The uploaded URL and MD5 are kept on the photo. A retry after a failed tag
                // request goes straight to submitSelfTag without uploading again.
                if (TextUtils.isEmpty(pic.finalUrl)) {
                    AliyunUploader.Companion.uploadFileByMode(EnumUploadAliyunType.MOMENT, new File(filePath), true, new ApiCallback<AliyunFileUrlResult>() {
                        @Override
                        public void onSuccess(AliyunFileUrlResult aliyunFileUrlResult) {
                            super.onSuccess(aliyunFileUrlResult);
                            pic.finalUrl = aliyunFileUrlResult.finalUrl;
                            pic.md5 = aliyunFileUrlResult.Content_MD5;
                            submitSelfTag(pic.md5, pic.finalUrl);
                        }

                        @Override
                        public void onFailed(APIStatus apiStatus) {
                            super.onFailed(apiStatus);
                            GrowingTracker.newEventBuilder(EventNames.editPhotoSelfTagFail)
                                .track2();
                            // Only the failed upload closes the dialog here; after a successful
                            // upload it stays open until submitSelfTag's onFinish closes it.
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                loadingDialog.cancel();
                            }
                            showToast(apiStatus.getMessage());
                        }
                    });
                } else {
                    submitSelfTag(pic.md5, pic.finalUrl);
                }
            } else {
                // In view mode the photo is already on the server, so it is named by its index
                // (sent as a string) and moment id instead of being uploaded.
                MomentComponent.getMomentController().tagSelfMedia(pics.get(currentPosition).idx + "", pics.get(currentPosition).appMomentId,
                    new ApiCallback<SDealMediaVO>() {
                        @Override
                        public void onSuccess(SDealMediaVO sDealMediaVO) {
                            super.onSuccess(sDealMediaVO);
                            GrowingTracker.newEventBuilder(EventNames.photoSelfTagSuccess).track2();

                            // The tag is set before showImage so the redraw shows the verified
                            // label and hides the verification entry. The broadcast then carries
                            // the updated photo.
                            pics.get(currentPosition).selfTag = true;
                            ToastUtils.showLong("真人识别通过");
                            showImage(currentPosition);
                            Intent intent = new Intent("MOMENT_PHOTO_ADD_SELF_TAG");
                            intent.putExtra("MOMENT_PHOTO_ADD_SELF_TAG", pics.get(currentPosition));
                            LocalBroadcasts.sendIntent(intent);
                        }

                        @Override
                        public void onFailed(APIStatus apiStatus) {
                            super.onFailed(apiStatus);
                            GrowingTracker.newEventBuilder(EventNames.photoSelfTagFail).track2();

                            // Only the "image.not.real" code opens the dialog that offers to redo
                            // verification in CertRealActivity; any other error is shown as a
                            // toast.
                            if ("image.not.real".equals(apiStatus.getMsgCode())) {
                                ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity())
                                    .setMessage("照片与你的真人识别对比不一致，请使用清晰的正脸照片进行识别")
                                    .setConfirmButton("更新真人识别", (view, label, dialog) -> {
                                        Intent intent = new Intent(getActivity(), CertRealActivity.class);
                                        startActivity(intent);
                                        return true;
                                    }).setCancelButton("好的", (view, label, dialog) -> {
                                        return true;
                                    });
                                confirmDialog.show();
                            } else {
                                showToast(apiStatus.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (getActivity() != null && !getActivity().isDestroyed()) {
                                loadingDialog.cancel();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Wraps one TagVo built from the uploaded file's MD5 and URL in a single-item tag list and
     * sends it to the user-center tagging call.
     */
    private void submitSelfTag(String md5, String url) {
        TagVo tagVo = new TagVo(md5, url);
        SelfTagParam param = new SelfTagParam();
        param.tags = new ArrayList<>();
        param.tags.add(tagVo);
        UserCenterProvider.obtainController().tagSelf(param, new ApiCallback<STagSelfVO>() {
            @Override
            public void onSuccess(STagSelfVO sTagSelfVO) {
                super.onSuccess(sTagSelfVO);
                // An empty result means the face did not match, which opens the same redo dialog
                // as the view-mode failure; a non-empty one counts as a pass.
                if (sTagSelfVO.size() > 0) {
                    GrowingTracker.newEventBuilder(EventNames.editPhotoSelfTagSuccess)
                        .track2();

                    pics.get(currentPosition).selfTag = true;
                    ToastUtils.showLong("真人识别通过");
                    showImage(currentPosition);
                } else {
                    GrowingTracker.newEventBuilder(EventNames.editPhotoSelfTagFail)
                        .track2();

                    ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity())
                        .setMessage("照片与你的真人识别对比不一致，请使用清晰的正脸照片进行识别")
                        .setConfirmButton("更新真人识别", (view, label, dialog) -> {
                            Intent intent = new Intent(getActivity(), CertRealActivity.class);
                            startActivity(intent);
                            return true;
                        }).setCancelButton("好的", (view, label, dialog) -> {
                            return true;
                        });
                    confirmDialog.show();
                }
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                GrowingTracker.newEventBuilder(EventNames.editPhotoSelfTagFail)
                    .track2();
                showToast(apiStatus.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    loadingDialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onBurnCancelConfirmed() {
        super.onBurnCancelConfirmed();

        // Cancelling a burn goes to the server only outside edit mode; in edit mode nothing is
        // requested here.
        if (!editMode) {
            showProgress();
            MomentComponent.getMomentController().cancelFireMedia(pics.get(currentPosition).idx + "", pics.get(currentPosition).appMomentId, new ApiCallback<SDealMediaVO>() {
                @Override
                public void onSuccess(SDealMediaVO sDealMediaVO) {
                    super.onSuccess(sDealMediaVO);

                    // The burn flag is cleared even when the response has no picture; the four
                    // URLs are replaced only when it does.
                    pics.get(currentPosition).fire = false;

                    if (sDealMediaVO.getPic() != null) {
                        pics.get(currentPosition).url = sDealMediaVO.getPic().url;
                        pics.get(currentPosition).furUrl = sDealMediaVO.getPic().furUrl;
                        pics.get(currentPosition).miniUrl = sDealMediaVO.getPic().miniUrl;
                        pics.get(currentPosition).miniFurUrl = sDealMediaVO.getPic().miniFurUrl;
                    }
                    // The pager is rebuilt first so its pages load the new URLs, then showImage
                    // updates the buttons for the unburned photo.
                    resetImageState();
                    showImage(currentPosition);

                    // Local listeners get the index and moment id of the photo whose burn was
                    // cancelled.
                    BCMomentPhotoFire bcFire = new BCMomentPhotoFire(pics.get(currentPosition).idx, pics.get(currentPosition).appMomentId);
                    Intent intent = new Intent("MOMENT_PHOTO_CANCEL_BURN");
                    intent.putExtra("MOMENT_PHOTO_CANCEL_BURN", bcFire);
                    LocalBroadcasts.sendIntent(intent);

                    ToastUtils.showLong("取消成功");
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    super.onFailed(apiStatus);
                    showToast(apiStatus.getMessage());
                }

                @Override
                public void onFinish() {
                    // Pairs with the showProgress call above, so the progress view goes away
                    // whether the request succeeds or fails.
                    super.onFinish();
                    hideProgress();
                }
            });
        }
    }
}
