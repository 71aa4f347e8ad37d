/*
 * Lets the user edit one picture and then upload it, returning a result to the caller; uploadType,
 * read from the starting intent, decides which checkboxes show, whether the image is first cropped
 * square with UCrop, and which upload route and result are used. Once loaded, the picture sits in
 * an IMGView that shows GPUImage filters, stickers and doodles, and the three tool tabs set
 * toolMode, which updateToolTabs turns into panel visibility. An upload with no doodle and no
 * sticker goes through uploadByType as one file, while an edited picture goes through uploadImage,
 * which saves and uploads both the original and the rendered bitmap. When the self box is checked,
 * an extra check (checkIsSelf) runs before the activity finishes. cacheFile, originBitmap,
 * processedBitmap, uploadPaths and progressDialog are shared by these steps.
 */
package club.brivoza.app.photo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.photo.adapter.ColorPaletteAdapter;
import club.brivoza.app.photo.adapter.FilterAdapter;
import club.brivoza.app.sticker.adapter.AddonAdapter;
import club.brivoza.app.sticker.date.DateFormatUtil;
import club.brivoza.app.sticker.date.StickerCatalog;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.ui.dialog.ChatDialogs;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.model.request.CreateFurPicParam;
import club.brivoza.app.user.model.result.UserImageListResult;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.STagSelfVO;
import club.brivoza.app.usercenter.model.request.SelfTagParam;
import club.brivoza.app.usercenter.model.request.TagVo;
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.BitmapSaver;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogFactory;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.chui.widget.hlistview.AdapterView;
import com.ch.chui.widget.hlistview.HListView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.view.IMGView;

/**
 * Every button and tab registers this activity as its OnClickListener, so onClick dispatches taps
 * by view id; the width group, checkboxes, list items and the reset button use their own
 * listeners.
 */
public class PhotoProcessActivity2 extends BaseActivity implements View.OnClickListener {

    public static final int REQ_CODE = 30000;
    /**
     * PATH and IS_SELF are result extras written by returnResult; EXTRA_TYPE and CURRENT_TAG are
     * read from the starting intent in initData.
     */
    public static final String PATH = "PATH";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String CURRENT_TAG = "CURRENT_TAG";
    public static final String IS_SELF = "IS_SELF";

    /**
     * Overwritten in initData with the EXTRA_TYPE extra. From then on it picks the visible
     * checkboxes, the crop step, the upload button label and the upload route.
     */
    EnumUploadAliyunType uploadType = EnumUploadAliyunType.PHOTO;

    /**
     * Copied from the CURRENT_TAG extra and forwarded with the picture, in uploadImage's default
     * branch through CCreatePicItem and in uploadFurPic as an argument.
     */
    private boolean currentTag = false;

    /**
     * Sticker tab label to sticker list. A LinkedHashMap keeps insertion order, so the radio
     * buttons built in loadStickerTypes appear in the order the entries were put.
     */
    private LinkedHashMap<String, List<Addon>> tabAddonMap = new LinkedHashMap<>();


    /**
     * Loaded from the preference key that the negative button of showNoTipDialog sets to true;
     * while true, finishUpload never shows that dialog.
     */
    boolean noTipShown = false;

    /**
     * toolsList shows the sticker list of the checked tab, filterList the filter thumbnails and
     * colorList the doodle palette; initView gives each one empty header and footer view.
     */
    HListView toolsList;
    HListView filterList;

    HListView colorList;
    ColorPaletteAdapter colorAdapter;
    RadioGroup sizeGroup;
    TextView gpuImageTab;
    TextView stickerTab;
    TextView doodlingTab;


    ImageView paintView;
    ImageView eraserView;

    private RadioGroup stickerTypeGroup;
    ImageButton leftBtn;
    ImageButton rightBtn;
    TextView okView;
    ImageView resetBtn;

    View bottomLine;

    /**
     * Source image size read in initData for uncropped input and passed by loadCropBitmap to
     * scaleDimensions to choose a decode size; the crop path never sets them, so they stay 0
     * there.
     */
    int imageWidth = 0;
    int imageHeight = 0;

    /**
     * File being edited: the UCrop output for ICON, ALIAS_CUSTOM and CERTS_REAL, otherwise the
     * file behind the intent URI. onClick repoints it to a saved filtered copy before a
     * single-file upload.
     */
    File cacheFile;
    /**
     * Counts finished per-file uploads in uploadFurPics; reset to 0 on each call there so the
     * second success, not a leftover count, triggers the submit.
     */
    int uploadCount = 0;
    /**
     * Set when uploadByType starts and cleared only by its failure callbacks, so while true a tap
     * on the upload button with an unedited picture does nothing.
     */
    boolean uploading = false;

    List<Addon> colorAddons = new ArrayList<>();
    /**
     * 1 means the filter panel, 2 the sticker panel, 3 the doodle panel. lastToolMode only ever
     * holds 1 or 2 because the doodle tab does not change it, which lets restoreTool return to the
     * panel shown before doodling.
     */
    int toolMode = 1;
    int lastToolMode = 1;
    List<Addon> filterAddons = new ArrayList<>();
    /**
     * Position of the chosen entry in filterAddons. 0 is the first entry, the one loadFilters
     * marks checked at start, and the upload, back and reset-button logic treat 0 as no filter.
     */
    int filterIndex = 0;
    int colorIndex = 0;
    /**
     * Message 0, sent three seconds after initView, hides the tip text. Any other code, such as
     * the 1 posted by uploadAiliyun, runs the tag-based checkIsSelf on the thread that created
     * this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                tipsView.setVisibility(View.GONE);
            } else {
                checkIsSelf();
            }

        }
    };
    /**
     * Canvas that holds the picture, stickers and doodles; this activity sets its mode, pen color
     * and pen width and reads its undo, redo and empty states.
     */
    IMGView imgView;
    TextView tipsView;
    private CheckBox selfBox;
    private CheckBox fireBox;
    /**
     * Index into colorAddons kept by selectColor, so tapping the brush after the eraser re-checks
     * the last chosen color.
     */
    private int selectedColor = 0;
    FilterAdapter filterAdapter;
    // 裁剪后的图片
    Bitmap originBitmap;
    /**
     * Shown in the editor normally; the reset button's release and onPause put it back, and
     * applyGpuFilter replaces it.
     */
    Bitmap processedBitmap; // equals to original bitmap when no filter
    /**
     * Last chosen doodle tool, DOODLE or RUBBER; the doodle tab hands it to imgView so reopening
     * the panel resumes with the same tool.
     */
    public IMGMode paintMode = IMGMode.DOODLE;

    BaseUserVO user;

    /**
     * Options for the filter thumbnail load, with both memory and disk caching off so a file
     * rewritten under the same path is decoded again.
     */
    private RequestOptions glideOptions = GlideImageLoader.INSTANCE.getOption(true).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
    /**
     * Null until uploadImage fills it with the original and edited file paths, in that order;
     * returnResult and both WISHDOODLE branches use index 1 when the array has two entries.
     */
    String[] uploadPaths = null;
    /**
     * Tag list filled by uploadAiliyun and sent by checkIsSelf(); in this class entries are only
     * appended, never removed.
     */
    public SelfTagParam selfTagParam = new SelfTagParam();

    /**
     * Reset to an empty list before each tag request, so a failed request, which never assigns it,
     * reads as an empty result.
     */
    List<String> selfTagResult = null;
    boolean isRealPerson = false;

    /**
     * Built lazily by either checkIsSelf method and reused by the other; onDestroy cancels it.
     */
    Dialog progressDialog = null;

    /**
     * Sticker list of the checked tab. The toolsList click handler indexes into it, so it must be
     * the same list given to the current AddonAdapter.
     */
    private List<Addon> selectedAddons;


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_photo_process2;
    }

    @Override
    protected void initView(Bundle bundle) {
        setSwipeBackEnable(false);
        resetBtn = mRootView.findViewById(R.id.btn_reset);

        selfBox = mRootView.findViewById(R.id.btn_self);
        fireBox = mRootView.findViewById(R.id.btn_fired);
        gpuImageTab = mRootView.findViewById(R.id.tv_gpu_image);
        stickerTab = mRootView.findViewById(R.id.tv_sticker);
        doodlingTab = mRootView.findViewById(R.id.tv_doodling);
        tipsView = mRootView.findViewById(R.id.tv_process_tips);
        imgView = mRootView.findViewById(R.id.imgView);
        // Starts with no editing mode; loadCropBitmap reapplies imgMode once the picture is shown,
        // and the tab handlers change it later.
        imgMode = IMGMode.NONE;
        toolsList = mRootView.findViewById(R.id.list_tools);
        toolsList.setVerticalScrollBarEnabled(false);
        toolsList.setHorizontalScrollBarEnabled(false);
        // Each horizontal list gets one empty header and footer view. Click positions therefore
        // count the header, and every item handler subtracts getHeaderViewsCount before indexing
        // its data list.
        toolsList.addHeaderView(new View(getActivity()));
        toolsList.addFooterView(new View(getActivity()));

        filterList = mRootView.findViewById(R.id.list_gup_image);
        filterList.setVerticalScrollBarEnabled(false);
        filterList.setHorizontalScrollBarEnabled(false);
        filterList.addHeaderView(new View(getActivity()));
        filterList.addFooterView(new View(getActivity()));

        colorList = mRootView.findViewById(R.id.list_paint_color);
        colorList.setVerticalScrollBarEnabled(false);
        colorList.setHorizontalScrollBarEnabled(false);
        colorList.addHeaderView(new View(getActivity()));
        colorList.addFooterView(new View(getActivity()));
        leftBtn = findViewById(R.id.ibLeft);
        rightBtn = findViewById(R.id.ibRight);

        sizeGroup = mRootView.findViewById(R.id.rg_size);
        // Stores the checked width button for the current paintMode, then reads back the stroke
        // width for imgView's own mode, so brush and eraser each keep their own width.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                DoodleWidthSettings.getInstance().setWidthType(paintMode, checkedId);
                imgView.setPenWidth(DoodleWidthSettings.getInstance().getStrokeWidth(imgView.getMode()));
            }
        });
        bottomLine = findViewById(R.id.doodling_top_bottomline);
        // Sticker tabs and the color palette are built only inside this callback, on success or on
        // failure. Until it returns, colorAdapter is null and stickerTypeGroup has no buttons,
        // which selectColor and the delayed tab click below both check for.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO baseUserVO) {
                super.onSuccess(baseUserVO);
                user = baseUserVO;
                loadStickerTypes(user.isFemale());
                loadColors();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                // Without a user record the tabs are built as for isFemale true.
                loadStickerTypes(true);
                loadColors();
            }
        });

        // After 300 ms, clicks the first sticker tab so its list fills toolsList. If the user
        // callback has not built the tabs by then, nothing is selected and the list stays empty
        // until the user picks a tab.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stickerTypeGroup != null && stickerTypeGroup.getChildAt(0) != null) {
                    stickerTypeGroup.getChildAt(0).performClick();
                }
            }
        }, 300L);

        // Keeps the undo and redo icons and the reset button in step with imgView: undo shows its
        // disabled icon while there is no doodle, redo while nothing can be redone, and each
        // change rechecks the reset button.
        imgView.setOnEditChangedListener(new IMGView.OnEditChangedListener() {
            @Override
            public void onUndoChanged() {
                PhotoProcessActivity2.this.leftBtn.setImageResource(PhotoProcessActivity2.this.imgView.isDoodleEmpty() ? R.drawable.ic_sketch_undo_d : R.drawable.ic_sketch_undo);
                PhotoProcessActivity2.this.updateResetVisibility();
            }

            @Override
            public void onRedoChanged() {
                PhotoProcessActivity2.this.rightBtn.setImageResource(!PhotoProcessActivity2.this.imgView.canRedo() ? R.drawable.ic_sketch_redo_d : R.drawable.ic_sketch_redo);
                PhotoProcessActivity2.this.updateResetVisibility();
            }

            @Override
            public void onStickerChanged() {
                PhotoProcessActivity2.this.updateResetVisibility();
            }
        });
        leftBtn.setOnClickListener(PhotoProcessActivity2.this);
        rightBtn.setOnClickListener(PhotoProcessActivity2.this);
        okView = findViewById(R.id.tv_ok);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        okView.setOnClickListener(this);
        paintView = mRootView.findViewById(R.id.btn_paint);
        eraserView = mRootView.findViewById(R.id.btn_eraser);

        paintView.setOnClickListener(this);
        eraserView.setOnClickListener(this);

        // hide the tips after three seconds
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.titlebar_iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_capture_upload).setOnClickListener(this);


        gpuImageTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        doodlingTab.setOnClickListener(this);
        selfBox.setOnCheckedChangeListener(this::onSelfCheckChanged);
        // While the reset button is held, the original bitmap is shown without doodles for
        // comparison. Returning true for ACTION_DOWN keeps the gesture coming to this view, so
        // ACTION_UP arrives and resetPreview restores the edited picture.
        resetBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean ret = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // show the unprocessed image while pressed
                        imgView.setDoodleHidden(true);
                        imgView.updateImageBitmap(originBitmap);
                        resetBtn.setImageResource(R.drawable.btn_contrastpic_color);
                        break;
                    case MotionEvent.ACTION_UP:
                        resetPreview();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ret = false;
                        break;
                    default:
                        ret = false;
                        break;
                }
                return ret;
            }
        });

    }

    /**
     * Tracks one event when checking in PHOTO mode and another for every other change, then shows
     * the capture hint and runs checkRealCert from its callback. When checkRealCert unchecks the
     * box, this listener runs again with isChecked false, tracking the toggle event and calling
     * showImageCaptureHint once more.
     */
    final void onSelfCheckChanged(CompoundButton button, boolean isChecked) {
        if (isChecked && uploadType.equals(EnumUploadAliyunType.PHOTO)) {
            GrowingTracker.newEventBuilder(EventConstants.PHOTO_SELF_TAG_CHECKED).track2();
        } else {
            GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_TOGGLED).track2();
        }
        ChatDialogs.showImageCaptureHint(getActivity(), () -> {
            checkRealCert(isChecked);
            return null;
        });
    }

    /**
     * Acts only when the box is checked: with a loaded user whose hasRealCert() is false, it shows
     * the face-tag dialog and unchecks the box. While user is still null the box stays checked.
     */
    private void checkRealCert(boolean isChecked) {
        if (user != null && !user.hasRealCert() && isChecked) {
            UserLimitDialogs.INSTANCE.showFaceTagDialog(this);
            selfBox.setChecked(false);
        }
    }

    /**
     * Restores the edited picture in case the activity pauses while the reset button is held down.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resetPreview();
    }

    /**
     * Undoes what ACTION_DOWN on the reset button did: doodles shown again, processedBitmap back
     * in the view and the normal button icon.
     */
    private void resetPreview() {
        imgView.setDoodleHidden(false);
        imgView.updateImageBitmap(processedBitmap);
        resetBtn.setImageResource(R.drawable.btn_contrastpic);
    }

    /**
     * Builds a fresh GPUImage on each call and always filters originBitmap, never processedBitmap,
     * so choosing another filter replaces the previous one instead of stacking on it. The list
     * index is passed as the filter type. Nothing happens before loadCropBitmap has set
     * originBitmap.
     */
    void applyGpuFilter(int filterIndex) {
        if (originBitmap != null) {
            GPUImage gpuImage = new GPUImage(getActivity());
            gpuImage.setImage(originBitmap);
            gpuImage.setFilter(com.gpuimage.lib.GPUImageFilterTools.createFilterForType(getActivity(), filterIndex));
            processedBitmap = gpuImage.getBitmapWithFilterApplied(originBitmap);
            imgView.updateImageBitmap(processedBitmap);
        }
    }


    @Override
    protected void initData(Bundle bundle) {
        StickerCatalog.clearHighlights();
        noTipShown = (Boolean) PreferenceUtils.getValue("SPKeys_SP_NOTIP_PHOTO", false);
        uploadType = (EnumUploadAliyunType) getIntent().getSerializableExtra(EXTRA_TYPE);
        currentTag = getIntent().getBooleanExtra(CURRENT_TAG, false);
        // Both checkboxes are hidden when hideFire is set and for ICON, ALIAS_CUSTOM, CERTS_REAL
        // and WISHDOODLE. WISHDOODLE gets selfBox back just below, so it shows the self box but
        // never the fire box, even with hideFire set.
        if (BaseConfig.hideFire || uploadType == EnumUploadAliyunType.ICON || uploadType == EnumUploadAliyunType.ALIAS_CUSTOM || uploadType == EnumUploadAliyunType.CERTS_REAL || uploadType == EnumUploadAliyunType.WISHDOODLE) {
            fireBox.setVisibility(View.GONE);
            selfBox.setVisibility(View.GONE);
        }

        if (uploadType == EnumUploadAliyunType.WISHDOODLE) {
            selfBox.setVisibility(View.VISIBLE);
        }

        // PHOTO and ICON get one label on the upload button; every other type gets the other.
        String confirm = (uploadType == EnumUploadAliyunType.PHOTO || uploadType == EnumUploadAliyunType.ICON) ? "上传" : "完成";
        ((TextView) mRootView.findViewById(R.id.btn_capture_upload)).setText(confirm);
        // These three types are first cropped 1:1 by UCrop into a fixed cache file, created with
        // its folder if missing. Editing resumes in onActivityResult when the crop returns.
        if ((uploadType == EnumUploadAliyunType.ICON || uploadType == EnumUploadAliyunType.ALIAS_CUSTOM || uploadType == EnumUploadAliyunType.CERTS_REAL)) {
            String filePath = AppDirs.getInstance().getSugarDir() + "/croppedcache";
            cacheFile = new File(filePath);
            if (!cacheFile.exists()) {
                // 文件不存在，创建文件
                File parent = new File(AppDirs.getInstance().getSugarDir());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                try {
                    cacheFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, a toast is shown but the crop is still
                    // started with the same destination.
                    ToastUtils.showShort("创建缓存图片失败");
                }
            }
            UCrop.of(getIntent().getData(), Uri.fromFile(cacheFile))
                    .withAspectRatio(1.0F, 1.0F)
                    .withMaxResultSize(0, 0)
                    .start(PhotoProcessActivity2.this);
        } else {
            // Other types edit the file named by the intent URI's path directly. Its size is read
            // first for loadCropBitmap, and loadImage is posted to imgView's queue rather than run
            // inside initData.
            openUploadPictureIfNeeded();
            Uri uri = getIntent().getData();
            cacheFile = new File(uri.getPath());
            Integer[] imgSize = GlideImageLoader.INSTANCE.readImageSize(uri.getPath());
            imageWidth = imgSize[0];
            imageHeight = imgSize[1];
            imgView.post(() -> loadImage());
        }

    }

    /**
     * Loads the full picture into the editor and the thumbnail that drives the filter list, both
     * from cacheFile.
     */
    private void loadImage() {
        loadCropBitmap(cacheFile);
        loadFilters(cacheFile);
    }

    /**
     * Starts UploadPictureLayerActivity only when initData left fireBox visible, so it has to run
     * after that visibility is set.
     */
    private void openUploadPictureIfNeeded() {
        if (fireBox.getVisibility() == View.VISIBLE) {
            UploadPictureLayerActivity.newInstance(getActivity());
        }
    }

    /**
     * Applies the filter first, then moves the single check mark to idx; filterIndex is set by the
     * caller, not here.
     */
    void selectFilter(int idx) {
        applyGpuFilter(idx);
        Addon currentFilter = filterAddons.get(idx);
        for (int i = 0; i < filterAddons.size(); i++) {
            filterAddons.get(i).setCheck(false);
        }
        currentFilter.setCheck(true);
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Stores idx even before the palette exists, then moves the check mark. The pen color itself
     * is set by the palette click handler, not here.
     */
    void selectColor(int idx) {
        selectedColor = idx;
        if (colorAdapter == null) {
            return;
        }
        Addon currentColor = colorAddons.get(idx);
        for (int i = 0; i < colorAddons.size(); i++) {
            colorAddons.get(i).setColorCheck(false);
        }
        currentColor.setColorCheck(true);
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
        // Closes the self-check dialog if either checkIsSelf method created it.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }


    /**
     * Mode handed to imgView: NONE on the filter and sticker panels, paintMode on the doodle
     * panel.
     */
    public IMGMode imgMode;
    io.reactivex.disposables.Disposable disposable;

    /**
     * Leaves the doodle panel for the last filter or sticker panel with editing turned off;
     * doodles stay on the canvas.
     */
    private void restoreTool() {
        toolMode = lastToolMode;
        imgMode = IMGMode.NONE;
        imgView.setMode(imgMode);
        updateToolTabs();
    }

    /**
     * Switches the doodle tool to the brush: brush icon active, color list fully opaque and
     * enabled, and the width button re-checked from the value saved for DOODLE.
     */
    private void selectDoodle() {
        paintMode = IMGMode.DOODLE;
        eraserView.setImageResource(R.drawable.ic_sketch_eraser);
        paintView.setImageResource(R.drawable.ic_sketch_brush_a);
        imgView.setMode(IMGMode.DOODLE);
        View alpah = findViewById(R.id.lay_alpha);
        alpah.setVisibility(View.GONE);
        colorList.setAlpha(1f);
        colorList.setEnabled(true);
        DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.titlebar_iv_left) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_back) {
            // Back from the doodle panel: with doodles present, only the dialog's right button
            // clears them and closes the panel; with none the panel closes at once.
            if (!imgView.isDoodleEmpty()) {
                DialogUtils.showConfirm(getActivity(), "温馨提示", "返回不会保存涂鸦，是否确认放弃？?",
                        "取消", "确定", new io.reactivex.functions.Consumer<EnumConfirmDialogButton>() {
                            @Override
                            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                                switch (enumConfirmDialogButton) {
                                    case RIGHT:
                                        imgView.clearDoodle();
                                        restoreTool();
                                        break;
                                }
                            }
                        });
            } else {
                restoreTool();
            }
        } else if (view.getId() == R.id.tv_ok) {
            // The OK link closes the doodle panel and keeps the doodles.
            restoreTool();
        } else if (view.getId() == R.id.btn_capture_upload) {
            // When imgView.isDoodleEmpty() and imgView.isStickerEmpty() both hold, uploadByType sends the single cacheFile.
            // Otherwise uploadImage saves and uploads both the original and the rendered
            // imgView.saveBitmap() bitmap. The uploading flag guards only the first path.
            if (imgView.isDoodleEmpty() && imgView.isStickerEmpty()) {
                if (!uploading) {
                    // A chosen filter exists only in processedBitmap, so it is saved to a new
                    // cache file and cacheFile is repointed before the single-file upload. With no
                    // filter the current cacheFile is sent as it is.
                    if (filterIndex != 0) {
                        try {
                            String pattern = "yyyyMMddHHmmssss-1"; //保存格式
                            String fileName1 = DateFormatUtil.format(new Date(), pattern);
                            String filePath1 = AppDirs.getInstance().getSugarCacheDir() + "/" + fileName1;
                            String savePath = BitmapSaver.saveBitmapToFile(filePath1, false, processedBitmap);
                            cacheFile = new File(savePath);
                            uploadByType();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("图片处理错误，请退出相机并重试");
                        }
                    } else {
                        try {
                            uploadByType();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                uploadImage();
            }
        } else if (view.getId() == R.id.tv_gpu_image) {
            // The filter and sticker tabs also set lastToolMode, so restoreTool can come back to
            // them after doodling.
            toolMode = 1;
            lastToolMode = 1;
            imgMode = IMGMode.NONE;
            imgView.setMode(imgMode);
            updateToolTabs();
        } else if (view.getId() == R.id.tv_sticker) {
            toolMode = 2;
            lastToolMode = 2;
            imgMode = IMGMode.NONE;
            imgView.setMode(imgMode);
            updateToolTabs();
        } else if (view.getId() == R.id.tv_doodling) {
            // The doodle tab leaves lastToolMode alone and resumes with whichever of brush or
            // eraser was last chosen, re-checking that tool's saved width.
            toolMode = 3;
            imgMode = paintMode;
            imgView.setMode(imgMode);
            updateToolTabs();
            DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);
        } else if (view.getId() == R.id.ibLeft) {
            // Undo and redo go straight to imgView; its OnEditChangedListener then refreshes the
            // icons and the reset button.
            imgView.undoDoodle();
        } else if (view.getId() == R.id.ibRight) {
            imgView.redoDoodle();
        } else if (view.getId() == R.id.tv_clear) {
            // clear
            if (!imgView.isDoodleEmpty()) {
                // Only asks when imgView.isDoodleEmpty() is false; otherwise the tap does nothing.
                DialogUtils.showConfirm(getActivity(), "温馨提示", "是否确定清空画布?",
                        "取消", "确定", new io.reactivex.functions.Consumer<EnumConfirmDialogButton>() {
                            @Override
                            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                                switch (enumConfirmDialogButton) {
                                    case RIGHT:
                                        imgView.clearDoodle();
                                        break;
                                }
                            }
                        });
            }

        } else if (view.getId() == R.id.btn_paint) {
            // selectColor only re-checks the remembered palette entry; it does not call
            // setPenColor.
            selectDoodle();
            selectColor(selectedColor);

        } else if (view.getId() == R.id.btn_eraser) {
            // Eraser: the palette is dimmed and every color check is removed, but the list stays
            // enabled, so tapping a color runs the palette handler, which calls selectDoodle and
            // switches back to the brush.
            paintMode = IMGMode.RUBBER;
            eraserView.setImageResource(R.drawable.ic_sketch_eraser_a);
            paintView.setImageResource(R.drawable.ic_sketch_brush);
            imgView.setMode(IMGMode.RUBBER);
            View alpah = findViewById(R.id.lay_alpha);
            alpah.setVisibility(View.GONE);
            colorList.setAlpha(0.5f);
            DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);
            for (int i = 0; i < colorAddons.size(); i++) {
                colorAddons.get(i).setColorCheck(false);
            }
            if (colorAdapter != null) {
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the dialog's right button finishes; the other leaves the editor as it is.
     */
    void confirmExit() {
        DialogUtils.showConfirm(getActivity(), "返回将放弃已编辑内容，确定吗?", "取消", "确定", new io.reactivex.functions.Consumer<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                switch (enumConfirmDialogButton) {
                    case RIGHT:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Highlights the tab for toolMode, resets the other two, then shows only that mode's panels.
     * Modes 1 and 2 keep the shared title and the bottom tab bar. Any other value takes the doodle
     * branch, which hides both and shows the doodle title, the doodle bottom bar and the divider
     * line.
     */
    void updateToolTabs() {
        if (toolMode == 1) {
            gpuImageTab.setBackgroundResource(R.color.sitcker_type_bg2);
            gpuImageTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            gpuImageTab.setTextColor(Color.parseColor("#5856D6"));

            stickerTab.setBackgroundResource(R.color.sitcker_type_bg1);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            stickerTab.setTextColor(Color.parseColor("#333333"));

            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg1);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            doodlingTab.setTextColor(Color.parseColor("#333333"));

            View gpuImgLayout = mRootView.findViewById(R.id.lay_gpu_image);
            gpuImgLayout.setVisibility(View.VISIBLE);
            View layTitle = mRootView.findViewById(R.id.lay_title);
            layTitle.setVisibility(View.VISIBLE);

            View stickerLable = mRootView.findViewById(R.id.lay_sticker_lable);
            stickerLable.setVisibility(View.GONE);
            View stickerImg = mRootView.findViewById(R.id.lay_sticker_image);
            stickerImg.setVisibility(View.GONE);
            View doodleLayout = mRootView.findViewById(R.id.lay_doodling_bottom);
            doodleLayout.setVisibility(View.GONE);
            View doodleTitle = mRootView.findViewById(R.id.lay_doodling_title);
            doodleTitle.setVisibility(View.GONE);
            View tabLayout = findViewById(R.id.layBottomTab);
            tabLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else if (toolMode == 2) {
            stickerTab.setBackgroundResource(R.color.sitcker_type_bg2);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            stickerTab.setTextColor(Color.parseColor("#5856D6"));

            gpuImageTab.setBackgroundResource(R.color.sitcker_type_bg1);
            gpuImageTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            gpuImageTab.setTextColor(Color.parseColor("#333333"));

            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg1);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            doodlingTab.setTextColor(Color.parseColor("#333333"));

            View stickerLabelLayout = mRootView.findViewById(R.id.lay_gpu_image);
            stickerLabelLayout.setVisibility(View.GONE);
            View layTitle = mRootView.findViewById(R.id.lay_title);
            layTitle.setVisibility(View.VISIBLE);
            View stickerLable = mRootView.findViewById(R.id.lay_sticker_lable);
            stickerLable.setVisibility(View.VISIBLE);
            View stickerImg = mRootView.findViewById(R.id.lay_sticker_image);
            stickerImg.setVisibility(View.VISIBLE);
            View doodlingLayout = mRootView.findViewById(R.id.lay_doodling_bottom);
            doodlingLayout.setVisibility(View.GONE);
            View doodlingTitle = mRootView.findViewById(R.id.lay_doodling_title);
            doodlingTitle.setVisibility(View.GONE);
            View layBottomTab = findViewById(R.id.layBottomTab);
            layBottomTab.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
        } else {
            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg2);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            doodlingTab.setTextColor(Color.parseColor("#5856D6"));

            gpuImageTab.setBackgroundResource(R.color.sitcker_type_bg1);
            gpuImageTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            gpuImageTab.setTextColor(Color.parseColor("#333333"));

            stickerTab.setBackgroundResource(R.color.sitcker_type_bg1);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            stickerTab.setTextColor(Color.parseColor("#333333"));

            View stickerLabelLayout = mRootView.findViewById(R.id.lay_gpu_image);
            stickerLabelLayout.setVisibility(View.GONE);
            View stickerLable = mRootView.findViewById(R.id.lay_sticker_lable);
            stickerLable.setVisibility(View.GONE);
            View stickerImg = mRootView.findViewById(R.id.lay_sticker_image);
            stickerImg.setVisibility(View.GONE);
            View doodlingLayout = mRootView.findViewById(R.id.lay_doodling_bottom);
            doodlingLayout.setVisibility(View.VISIBLE);
            View doodlingTitle = mRootView.findViewById(R.id.lay_doodling_title);
            doodlingTitle.setVisibility(View.VISIBLE);
            View layTitle = mRootView.findViewById(R.id.lay_title);
            layTitle.setVisibility(View.GONE);
            View layBottomTab = findViewById(R.id.layBottomTab);
            layBottomTab.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a successful crop continues editing, with the crop output as cacheFile. A cancelled
     * crop, or any other result or request code reaching this method, finishes the activity.
     * imageWidth and imageHeight are not set here and stay 0 for loadCropBitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            openUploadPictureIfNeeded();
            Uri uri = UCrop.getOutput(data);
            cacheFile = new File(uri.getPath());
            loadCropBitmap(cacheFile);
            loadFilters(cacheFile);
        } else {
            finish();
        }
    }

    /**
     * Fills tabAddonMap, then makes one radio button per entry with ids 1, 2, 3 and so on in map
     * order. The two gender-dependent lists go under different labels: with isFemale, miscStickers
     * is the third tab and miscStickers2 the last; otherwise the reverse.
     */
    private void loadStickerTypes(boolean isFemale) {
        tabAddonMap.put("SUGAR", StickerCatalog.sugarStickers);
        tabAddonMap.put("动漫", StickerCatalog.comicStickers);
        if (isFemale) {
            tabAddonMap.put("女神", StickerCatalog.miscStickers);
        } else {
            tabAddonMap.put("男神", StickerCatalog.miscStickers2);
        }
        tabAddonMap.put("角色", StickerCatalog.roleStickers);
        tabAddonMap.put("派对", StickerCatalog.partyStickers);
        tabAddonMap.put("小丑", StickerCatalog.clownStickers);
        tabAddonMap.put("眼镜", StickerCatalog.glassesStickers);
        tabAddonMap.put("万圣节", StickerCatalog.halloweenStickers);
        tabAddonMap.put("食物", StickerCatalog.foodStickers);
        tabAddonMap.put("夏天", StickerCatalog.summerStickers);
        if (isFemale) {
            tabAddonMap.put("男神", StickerCatalog.miscStickers2);
        } else {
            tabAddonMap.put("女神", StickerCatalog.miscStickers);
        }
        stickerTypeGroup = mRootView.findViewById(R.id.sv_sticker_type);

        int id = 0;
        for (Map.Entry<String, List<Addon>> entry : tabAddonMap.entrySet()) {
            id++;
            RadioButton radioButton = new RadioButton(getActivity());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(AppUtils.dipToPx(70), RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            radioButton.setLayoutParams(layoutParams);
            radioButton.setPadding(0, AppUtils.dipToPx(5), 0, AppUtils.dipToPx(5));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setId(id);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setText(entry.getKey());
            radioButton.setTextColor(getResources().getColorStateList(R.color.color_check_radio));
            radioButton.setBackgroundResource(R.drawable.sl_bg_sitcker_type);
            // Checking a tab swaps in a new AddonAdapter for that tab's list and rebinds the item
            // click, which adds the tapped sticker by its id; position minus the header count
            // gives the index into selectedAddons.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedAddons = tabAddonMap.get(buttonView.getText());
                        toolsList.setAdapter(new AddonAdapter(PhotoProcessActivity2.this, selectedAddons));
                        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Addon addon = PhotoProcessActivity2.this.selectedAddons.get(position - toolsList.getHeaderViewsCount());
                                imgView.addSticker(addon.getId());
                                updateResetVisibility();
                            }
                        });
                    }
                }
            });

            stickerTypeGroup.addView(radioButton);
        }
    }


    /**
     * Decodes cacheFile at the size scaleDimensions returns for the recorded image size, bypassing
     * Glide's caches. After a further 300 ms, originBitmap and processedBitmap are both set to the
     * same decoded bitmap, so the editor starts unfiltered, and imgMode is applied again.
     */
    private void loadCropBitmap(File cacheFile) {
        Integer[] scalDimenions = GlideImageLoader.INSTANCE.scaleDimensions(imageWidth, imageHeight);
        RequestOptions options = GlideImageLoader.INSTANCE
                .getOption(true)
                .skipMemoryCache(true)
                .override(scalDimenions[0], scalDimenions[1])
                .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        Glide.with(getActivity())
                .asBitmap()
                .load(cacheFile)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        getRootView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                originBitmap = bitmap;
                                Log.d("Robin", "w: " + originBitmap.getWidth() + " h: " + originBitmap.getHeight());
                                processedBitmap = bitmap;
                                imgView.setImageBitmap(bitmap);
                                imgView.setMode(imgMode);
                            }
                        }, 300L);
                    }
                });
    }

    /**
     * uploadPaths[0] holds originBitmap and uploadPaths[1] the rendered imgView.saveBitmap(), each written
     * to its own cache file. Any exception while saving or starting an upload is shown as a toast.
     */
    private void uploadImage() {
        // 显示正在上传图片的 dialog
        showProgress();
        uploadPaths = new String[2];
        try {
            // Rendered picture with doodles and stickers, taken before either file is written.
            Bitmap bmp = imgView.saveBitmap();

            String pattern = "yyyyMMddHHmmssss-1"; //保存格式
            String fileName1 = DateFormatUtil.format(new Date(), pattern);
            String filePath1 = AppDirs.getInstance().getSugarCacheDir() + "/" + fileName1;
            // Both file names come from the current time with -1 or -2 appended, so the two files
            // written in one call never share a name.
            String savePath = BitmapSaver.saveBitmapToFile(filePath1, false, originBitmap);
            uploadPaths[0] = savePath;

            String pattern2 = "yyyyMMddHHmmssss-2"; //保存格式
            String fileName2 = DateFormatUtil.format(new Date(), pattern2);
            String filePath2 = AppDirs.getInstance().getSugarCacheDir() + "/" + fileName2;
            savePath = BitmapSaver.saveBitmapToFile(filePath2, false, bmp);
            uploadPaths[1] = savePath;
            // ICON uploads the original first and the edited picture only after that succeeds. The
            // one-slot array carries the first URL into the nested callback, and onUploadDone gets
            // both. The dialog is hidden by the inner onFinish or, when the first upload fails, by
            // the outer onFailed.
            if (uploadType == EnumUploadAliyunType.ICON) {


                final String[] iconUrl = new String[1];

                AliyunUploader.Companion.uploadFile(uploadType, new File(uploadPaths[0]), new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);
                        iconUrl[0] = result.finalUrl;
                        AliyunUploader.Companion.uploadFile(uploadType, new File(uploadPaths[1]), new ApiCallback<AliyunFileUrlResult>() {
                            @Override
                            public void onSuccess(AliyunFileUrlResult result) {
                                super.onSuccess(result);
                                onUploadDone(iconUrl[0], result.finalUrl);
                            }

                            @Override
                            public void onFailed(APIStatus apiStatus) {
                                super.onFailed(apiStatus);
                                ToastUtils.showShort(apiStatus.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                        hideProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            } else if (uploadType == EnumUploadAliyunType.ALIAS_CUSTOM) {
                // ALIAS_CUSTOM sends only the edited picture and returns its URL to the caller as
                // RESULT_ICON.
                AliyunUploader.Companion.uploadFile(uploadType, new File(uploadPaths[1]), new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_ICON", result.finalUrl);
                        setResult(Activity.RESULT_OK, intent);
                        finishWithPaths(null);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
            } else if (uploadType == EnumUploadAliyunType.WISHDOODLE) {
                // uploadPaths has just been filled, so with the self box checked the edited
                // picture is uploaded for the tag check; otherwise returnResult, which also picks
                // uploadPaths[1], ends the activity.
                if (selfBox.isChecked()) {
                    String uploadFile = "";
                    if (uploadPaths != null && uploadPaths.length == 2)
                        uploadFile = uploadPaths[1];
                    else
                        uploadFile = cacheFile.getPath();
                    uploadAiliyun(new File(uploadFile));
                } else {
                    returnResult(cacheFile.getPath(), false);
                }

            } else {

                // Other types describe the upload as one item carrying the fire flag and the
                // current tag, with its size read from the original file, and pass both files to
                // uploadFurPics.
                CreateFurPicParam param = new CreateFurPicParam();
                param.items = new ArrayList<>();
                CCreatePicItem picItem = new CCreatePicItem();
                picItem.fire = fireBox.isChecked();
                picItem.prepareImageSize(uploadPaths[0]);
                picItem.currentTag = this.currentTag;
                param.items.add(picItem);
                uploadFurPics(uploadPaths, param, picItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            ToastUtils.showShort("图片处理错误，请退出相机并重试");
        }
    }

    /**
     * Two routes. ANONYMOUS_ALBUM uploads only paths[1] as the item's url, then creates the album
     * entry. Other types upload every path, each callback knowing its index, and submit after the
     * second success, so paths must hold exactly two entries, as uploadImage provides.
     */
    private void uploadFurPics(String[] paths, CreateFurPicParam param, CCreatePicItem item) {
        uploadCount = 0;

        // Shared completion for the submit and album calls. Success returns RESULT_OK, starts the
        // photo-compare check on the first returned image when the self box is checked, and
        // deletes both temp files through finishWithPaths; failure toasts and deletes them too
        // through finishUpload with success false.
        ApiCallback callback = new ApiCallback<UserImageListResult>() {
            @Override
            public void onSuccess(UserImageListResult userImageListResult) {
                super.onSuccess(userImageListResult);
                setResult(Activity.RESULT_OK);
                hideProgress();
                GrowingTracker.newEventBuilder(EventConstants.PHOTO_UPLOAD_SUCCESS).track2();
                if (selfBox.isChecked()) {
                    checkIsSelf(((SUserImageForDetailVO) userImageListResult.get(0)).id);
                }
                finishWithPaths(paths);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                ToastUtils.showShort(apiStatus.getMessage());
                hideProgress();
                finishUpload(paths, false);
            }
        };

        if (uploadType == EnumUploadAliyunType.ANONYMOUS_ALBUM) {

            AliyunUploader.Companion.uploadFile(uploadType, new File(paths[1]), new ApiCallback<AliyunFileUrlResult>() {
                @Override
                public void onSuccess(AliyunFileUrlResult result) {
                    item.url = result.finalUrl;
                    UserModule.sharedController().createAlbum(param, callback);
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    super.onFailed(apiStatus);
                    ToastUtils.showShort(apiStatus.getMessage());
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            AliyunUploader.Companion.uploadFile(uploadType, new File(paths[i]), new IndexedResultCallback(i) {
                @Override
                public void onSuccess(AliyunFileUrlResult result) {
                    // The index, not the order of arrival, picks the field. With fire set, index 0
                    // (original) becomes initUrl and index 1 (edited) becomes url; without fire,
                    // index 0 becomes url and index 1 becomes furUrl.
                    if (item.fire) {
                        if (index == 0) {
                            item.initUrl = result.finalUrl;
                        } else {
                            item.url = result.finalUrl;
                        }
                    } else {
                        if (index == 0) {
                            item.url = result.finalUrl;
                        } else {
                            item.furUrl = result.finalUrl;
                        }
                    }
                    uploadCount++;
                    // both the original and the edited image are uploaded
                    if (uploadCount == 2) {
                        hideProgress();

                        // CERTS and CERTS_REAL hand the filled item back to the caller as
                        // RESULT_ICON without a server submit; other types submit it and end in
                        // the shared callback.
                        if (uploadType == EnumUploadAliyunType.CERTS || uploadType == EnumUploadAliyunType.CERTS_REAL) {
                            Intent i = new Intent();
                            i.putExtra("RESULT_ICON", item);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            if (uploadType == EnumUploadAliyunType.ANONYMOUS_ALBUM) {
                                UserModule.sharedController().createAlbum(param, callback);
                            } else {
                                UserModule.sharedController().submitImage(param, callback);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    // A failed upload of either file shows the server message and finishes the
                    // activity.
                    super.onFailed(apiStatus);
                    ToastUtils.showShort(apiStatus.getMessage());
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        }


    }

    /**
     * One-button dialog shown after a failed self check. On confirm, WISHDOODLE still returns its
     * picture with IS_SELF false; other types just finish.
     */
    public void isNoSelf() {
        ConfirmDialog dialog = ConfirmDialog.create(getActivity())
                .setMessage("照片与你的面容对比不一致，贴上【本人】标识失败")
                .setConfirmButton("好的", (d, text, which) -> {
                    if (uploadType == EnumUploadAliyunType.WISHDOODLE) {
                        returnResult(cacheFile.getPath(), false);
                    } else {
                        finish();
                    }
                    return true;
                });
        dialog.show();
    }

    /**
     * Submits the avatar with the icon URL and the detail URL, which is null on the single-file
     * path, then deletes cacheFile, ignoring any error from that delete.
     */
    private void onUploadDone(String iconUrl, String detailUrl) {
        AvatarActionsKt.submitAvatar(PhotoProcessActivity2.this, iconUrl, detailUrl, null, null);
        try {
            cacheFile.delete();
        } catch (Exception e) {

        }
    }

    /**
     * Single-file upload of cacheFile for a picture with no doodle or sticker. uploading is set
     * before anything else so repeat taps are blocked; the ICON, ALIAS_CUSTOM and CERTS branches
     * clear it only on failure. WISHDOODLE and the default branch hand off to their own helpers.
     */
    private void uploadByType() {
        uploading = true;
        showProgress();
        switch (uploadType) {
            case ICON: {
                AliyunUploader.Companion.uploadFile(uploadType, cacheFile, new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);
                        onUploadDone(result.finalUrl, null);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                        uploading = false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
                return;
            }
            case ALIAS_CUSTOM: {
                AliyunUploader.Companion.uploadFile(uploadType, cacheFile, new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_ICON", result.finalUrl);
                        setResult(Activity.RESULT_OK, intent);
                        finishWithPaths(null);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                        uploading = false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
                return;
            }
            case CERTS:
            case CERTS_REAL: {
                //上传到oss
                AliyunUploader.Companion.uploadImage(getActivity(), uploadType, true, cacheFile, new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);

                        CCreatePicItem item = new CCreatePicItem();
                        item.url = result.finalUrl;
                        item.furUrl = result.finalUrl;

                        Intent i = new Intent();
                        i.putExtra("RESULT_ICON", item);
                        setResult(Activity.RESULT_OK, i);
                        finishWithPaths(null);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                        uploading = false;
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
                return;
            }
            case WISHDOODLE:
                // uploadPaths is set only by uploadImage, so unless that ran earlier this uploads
                // cacheFile itself, either the original or the filtered copy saved in onClick.
                if (selfBox.isChecked()) {
                    String uploadFile = "";
                    if (uploadPaths != null && uploadPaths.length == 2)
                        uploadFile = uploadPaths[1];
                    else
                        uploadFile = cacheFile.getPath();
                    uploadAiliyun(new File(uploadFile));
                } else {
                    returnResult(cacheFile.getPath(), false);
                }
                break;
            default: {
                uploadFurPic();
                return;
            }
        }
    }

    /**
     * Uploads in MOMENT mode whatever uploadType is, and on success appends the file's Content_MD5
     * and URL to selfTagParam as a tag. onFinish follows success or failure and posts message 1,
     * so checkIsSelf() starts on the handler's thread even when this upload failed.
     */
    public void uploadAiliyun(File file) {
        showProgress();
        AliyunUploader.Companion.uploadFileByMode(EnumUploadAliyunType.MOMENT, file, true, new ApiCallback<AliyunFileUrlResult>() {
            @Override
            public void onSuccess(AliyunFileUrlResult result) {
                super.onSuccess(result);

                selfTagParam.tags.add(new TagVo(result.Content_MD5, result.finalUrl));

                hideProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // start the self check on the main thread
                handler.sendEmptyMessage(1);
                hideProgress();
            }
        });
    }

    /**
     * Skipped once the activity is finishing or destroyed. Sends every collected tag to tagSelf; a
     * non-empty result returns the picture with IS_SELF true and tracks the pass, while an empty
     * list, including the one left by a failed request, leads to isNoSelf.
     */
    public void checkIsSelf() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        selfTagResult = new ArrayList<>();
        if (progressDialog == null) {
            progressDialog = new UploadAvatarDialog(this).getDialog();
        }
        progressDialog.show();


        UserCenterProvider.obtainController().tagSelf(selfTagParam, new ApiCallback<STagSelfVO>() {
            @Override
            public void onSuccess(STagSelfVO sTagSelfVO) {
                super.onSuccess(sTagSelfVO);
                selfTagResult = sTagSelfVO;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The dialog is cancelled only while the activity is still alive; the result is
                // acted on either way.
                if (!(getActivity() == null || getActivity().isDestroyed())) {
                    progressDialog.cancel();
                }

                if (selfTagResult.size() > 0) {
                    returnResult(cacheFile.getPath(), true);
                    GrowingTracker.newEventBuilder(EventConstants.WISH_SELF_CHECK_PASS).track2();
                } else {
                    isNoSelf();
                }
            }
        });
    }

    /**
     * Default single-file route: uploadPic sends cacheFile with the fire flag and the current tag.
     * On success the self box decides between a photo-compare check and finishing at once; on
     * failure uploading is cleared so the upload button works again.
     */
    private void uploadFurPic() {
        boolean fire = fireBox.isChecked();
        AvatarActionsKt.uploadPic(getActivity(), uploadType, this.currentTag, fire, cacheFile, new ApiCallback<UserImageListResult>() {
            @Override
            public void onSuccess(UserImageListResult userImageListResult) {
                super.onSuccess(userImageListResult);
                setResult(Activity.RESULT_OK);
                GrowingTracker.newEventBuilder(EventConstants.PHOTO_UPLOAD_SUCCESS).track2();
                if (selfBox.isChecked()) {
                    checkIsSelf(((SUserImageForDetailVO) userImageListResult.get(0)).id);
                } else {
                    PhotoProcessActivity2.this.finish();
                }
                hideProgress();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                hideProgress();
                ToastUtils.showShort(apiStatus.getMessage());
                uploading = false;
            }
        });
    }

    /**
     * Runs putPhotoCompare on the uploaded image id. Success sets isRealPerson and failure clears
     * it; onFinish, which follows either, finishes the activity on a pass and shows isNoSelf
     * otherwise.
     */
    public void checkIsSelf(String id) {
        if (progressDialog == null) {
            progressDialog = new UploadAvatarDialog(this).getDialog();
        }
        progressDialog.show();
        isRealPerson = false;

        UserModule.sharedController().putPhotoCompare(id, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult commonResult) {
                super.onSuccess(commonResult);
                isRealPerson = true;
                ToastUtils.showLong("真人识别通过");
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                isRealPerson = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (!(getActivity() == null || getActivity().isDestroyed())) {
                    progressDialog.cancel();
                }
                if (isRealPerson) {
                    GrowingTracker.newEventBuilder(EventConstants.SELF_CHECK_PASS).track2();
                    finish();
                } else {
                    GrowingTracker.newEventBuilder(EventConstants.SELF_CHECK_FAIL).track2();
                    isNoSelf();
                }
            }
        });
    }

    /**
     * The PATH extra is uploadPaths[1] when uploadImage has filled both entries, otherwise
     * cacheFile's path; the result code is RESULT_OK and the activity finishes.
     */
    void returnResult(String path, boolean isSelfValid) {
        String uploadFile = "";
        if (uploadPaths != null && uploadPaths.length == 2)
            uploadFile = uploadPaths[1];
        else
            uploadFile = cacheFile.getPath();
        Intent intent = new Intent();
        intent.putExtra(PATH, uploadFile);
        intent.putExtra(IS_SELF, isSelfValid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void finishWithPaths(String[] paths) {
        finishUpload(paths, true);
    }

    /**
     * Deletes the cropped cache file for the crop types and every given temp path, ignoring delete
     * errors, then broadcasts that user info changed.
     */
    private void finishUpload(String[] paths, boolean success) {
        try {
            if (uploadType == EnumUploadAliyunType.ICON || uploadType == EnumUploadAliyunType.ALIAS_CUSTOM || uploadType == EnumUploadAliyunType.CERTS_REAL)
                cacheFile.delete();
            if (paths != null) {
                for (String ali : paths) {
                    File f = new File(ali);
                    f.delete();
                }
            }
        } catch (Exception e) {

        }
        LocalBroadcasts.sendIntent(new Intent(UserBroadcasts.BROADCAST_UPDATED_USER_INFO));

        // The review notice appears only while it has not been switched off, for a user who is
        // null or has hasSugarPermission(), and for a type other than ALIAS_CUSTOM, PHOTO, ICON,
        // CERTS_REAL and ANONYMOUS_ALBUM; that branch does not look at success. Otherwise a
        // success toast is shown and, with the self box checked, the activity is left open here.
        if (!noTipShown) {
            if ((user == null || user.hasSugarPermission()) && uploadType != EnumUploadAliyunType.ALIAS_CUSTOM && uploadType != EnumUploadAliyunType.PHOTO && uploadType != EnumUploadAliyunType.ICON && uploadType != EnumUploadAliyunType.CERTS_REAL && uploadType != EnumUploadAliyunType.ANONYMOUS_ALBUM) {
                showNoTipDialog();
            } else {
                if (success) {
                    ToastUtils.showShort("上传成功");
                }
                if (!selfBox.isChecked()) {
                    finish();
                }
            }
        } else {
            if (success) {
                ToastUtils.showShort("上传成功");
            }
            if (!selfBox.isChecked()) {
                finish();
            }
        }
    }


    /**
     * Not cancelable, so only its two buttons close it. Both finish the activity; the negative one
     * also saves the preference that makes noTipShown true next time.
     */
    private void showNoTipDialog() {
        DialogFactory factory = new DialogFactory(getActivity());
        factory.setTitle("提示");
        factory.setMessage("为确保SUGAR的真实性，我们会在1个工作日内对照片进行审核。");

        factory.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtils.putValue("SPKeys_SP_NOTIP_PHOTO", true);
                dialog.dismiss();
                finish();
            }
        });

        factory.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        factory.setCancelable(false);
        Dialog dialog = factory.create();
        dialog.show();
    }

    /**
     * Decodes a 200x200 thumbnail of the file and, once it arrives, builds the 18 filter entries
     * with the first checked. The tapped position minus the header is passed straight to
     * createFilterForType, so the order of these entries decides which filter each one applies.
     */
    void loadFilters(File file) {
        if (file != null) {
            glideOptions.override(200, 200);
            Glide.with(getActivity())
                    .asBitmap()
                    .load(file)
                    .apply(glideOptions)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (bitmap != null) {
                                filterAddons.add(new Addon(0, getString(R.string.filter_normal), true));
                                filterAddons.add(new Addon(0, getString(R.string.filter_amaro), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_rise), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_hudson), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_xproii), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_sierra), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_lomo), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_earlybird), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_sutro), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_toaster), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_brannan), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_inkwell), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_walden), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_hefe), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_valencia), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_nashville), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_1977), false));
                                filterAddons.add(new Addon(0, getString(R.string.filter_lordkelvin), false));

                                filterAdapter = new FilterAdapter(getActivity(), filterAddons);
                                filterAdapter.setImagePath(file.getPath());
                                filterAdapter.setPreviewBitmap(bitmap);
                                filterList.setAdapter(filterAdapter);
                                filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        int pos = position - filterList.getHeaderViewsCount();
                                        filterIndex = pos;
                                        selectFilter(pos);
                                        updateResetVisibility();
                                    }
                                });

                            }
                        }
                    });
        }
    }

    /**
     * Rebuilds the ten palette entries with the first checked and sets the pen to that first
     * entry's color. A tap checks the entry, sets the pen color from its color resource and
     * switches to the brush through selectDoodle.
     */
    void loadColors() {
        colorAddons.clear();
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_black, R.color.doodling_sketch_black, true));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_gray, R.color.doodling_sketch_gray, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_white, R.color.doodling_sketch_white, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_red, R.color.doodling_sketch_red, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_orange, R.color.doodling_sketch_orange, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_yellow, R.color.doodling_sketch_yellow, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_green, R.color.doodling_sketch_green, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_skyblue, R.color.doodling_sketch_skyblue, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_lakeblue, R.color.doodling_sketch_lackblue, false));
        colorAddons.add(new Addon(R.drawable.btn_sketch_brushcolor_purple, R.color.doodling_sketch_purple, false));
        colorAdapter = new ColorPaletteAdapter(getActivity(), this.colorAddons, 2);
        colorList.setAdapter(colorAdapter);
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position - colorList.getHeaderViewsCount();
                colorIndex = pos;
                selectColor(pos);
                imgView.setPenColor(getResources().getColor(colorAddons.get(pos).getColorId()));
                selectDoodle();
            }
        });
        // set pen color
        imgView.setPenColor(getResources().getColor(colorAddons.get(0).getColorId()));
    }

    /**
     * The compare button is hidden only while there are no stickers, no doodles and no filter,
     * that is, when the edited picture equals the original.
     */
    void updateResetVisibility() {
        if (imgView.isStickerEmpty() && imgView.isDoodleEmpty() && filterIndex == 0) {
            resetBtn.setVisibility(View.GONE);
        } else {
            resetBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity leaves without a prompt only when imgView.isDoodleEmpty() and imgView.isStickerEmpty() hold and no
        // filter is chosen. Anything else goes through confirmExit.
        if (imgView.isDoodleEmpty() && imgView.isStickerEmpty() && filterIndex == 0) {
            finish();
        } else {
            confirmExit();
        }

    }


    /**
     * ApiCallback that remembers which path it was made for, so uploadFurPics can store each
     * uploaded URL by index.
     */
    class IndexedResultCallback extends ApiCallback<AliyunFileUrlResult> {
        public int index;

        public IndexedResultCallback(int index) {
            this.index = index;
        }
    }

}
