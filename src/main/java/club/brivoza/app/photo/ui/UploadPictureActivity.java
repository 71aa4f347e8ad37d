/*
 * Runs the screen where picked or captured photos are reviewed and edited one page at a time
 * before being handed back to the caller. Pictures arrive from the album picker, from a capture
 * screen, or as one picture in the launch intent. They are kept in pictures and shown through a
 * pager adapter, and every tool call passes that adapter the shared currentIndex. Three tabs drive
 * the filter, sticker and doodle tools, with editMode, imgMode and paintMode as the shared tool
 * state. On upload, each page's editor must confirm its save; self-tagged pictures are then
 * uploaded, checked by the server against the user, and the list is set as the activity result.
 */
package club.brivoza.app.photo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.manager.AlbumPicker;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.moment.MomentSize;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.ui.ImageSaveListener;
import club.brivoza.app.moment.ui.MomentActionListener;
import club.brivoza.app.moment.ui.activity.post.MomentPostBaseActivity;
import club.brivoza.app.moment.ui.adapter.MomentPicturePagerAdapter;
import club.brivoza.app.moment.ui.fragment.MomentPictureFragment;
import club.brivoza.app.photo.adapter.ColorPaletteAdapter;
import club.brivoza.app.photo.adapter.FilterAdapter;
import club.brivoza.app.sticker.adapter.AddonAdapter;
import club.brivoza.app.sticker.date.StickerCatalog;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.ui.dialog.ChatDialogs;
import club.brivoza.app.ui.widget.HackyViewPager;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.STagSelfVO;
import club.brivoza.app.usercenter.model.request.SelfTagParam;
import club.brivoza.app.usercenter.model.request.TagVo;
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity;
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog;
import club.brivoza.app.utils.ConfirmDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.chui.widget.hlistview.AdapterView;
import com.ch.chui.widget.hlistview.HListView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.Album;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.core.IMGMode;

/**
 * Serves as the click listener for the buttons wired in initView and initListener, and dispatches
 * on the view id in onClick.
 */
public class UploadPictureActivity extends AppBaseActivity implements View.OnClickListener {
    
    private static int maxPickCount = 100;
    public static String PIC_LIST = "";
    /**
     * Intent extra key that initData reads for the highest number of pictures; 9 is used when the
     * extra is absent.
     */
    public static String MAX_SIZE = "MAX_SIZE";
    public static String CLICK_POSITION = "CLICK_POSITION";
    RadioGroup sizeRadioGroup;
    ImageView paintButton;
    ImageView eraserButton;
    ImageButton undoButton;
    ImageButton redoButton;
    ImageView fireButton;
    CheckBox selfTagCheckBox;
    HackyViewPager pager;
    HListView colorList;
    HListView gpuList;
    HListView toolsList;
    TextView gpuTab;
    TextView stickerTab;
    TextView doodlingTab;
    TextView confirmText;
    TextView titleText;
    View tipsView;
    ImageView resetButton;
    TextView captureUploadText;
    View doodlingBottomLine;
    private RadioGroup stickerTypeGroup;
    private List<Addon> currentStickers;
    /**
     * Stays null until loadCurrentUser succeeds, and applySelfTag skips the certification check
     * while it is null.
     */
    private BaseUserVO currentUser = null;
    /**
     * Set by fire toggles, sticker picks and filter picks; onBackPressed asks for confirmation
     * while it is true.
     */
    boolean modified;
    /**
     * Completion counter during uploadAll. GIFs count at once, and other pictures count when their
     * page's editor confirms the save.
     */
    int gifCount;
    /**
     * index counts finished self-tag uploads and count is the number of pictures marked as self;
     * uploadAiliyun and checkIsSelf both compare against count.
     */
    public int index = 0;
    public int count = 0;
    /**
     * Every picture collected so far, including GIFs, which the pager does not show.
     */
    ArrayList<MomentPic> pictures = new ArrayList<>();
    /**
     * Appended by returnResult when fewer than nine pictures go back.
     */
    MomentPic placeholderPic = new MomentPic(true);
    MomentPic currentPic;
    MomentPicturePagerAdapter pagerAdapter;
    /**
     * Stays -1 until a page is chosen; it is the page index passed to every pager adapter call.
     */
    int currentIndex = -1;
    boolean albumMode = true;
    private LinkedHashMap<String, List<Addon>> stickerGroups = new LinkedHashMap<>();
    /**
     * 1 is the filter tab, 2 the sticker tab, and any other value the doodle tab, as read by
     * updateTabUI.
     */
    int editMode = 1;
    /**
     * The tool active on the page: NONE outside the doodle tab, otherwise DOODLE or RUBBER.
     */
    public IMGMode imgMode = IMGMode.NONE;
    /**
     * Remembers brush or eraser across tab switches, so reopening the doodle tab resumes the last
     * tool.
     */
    public IMGMode paintMode = IMGMode.DOODLE;
    public int colorId = R.color.doodling_sketch_black;
    /**
     * A filter's position in this list is the value stored in a picture's gpuType and passed to
     * the filter factory.
     */
    List<Addon> filterAddons = new ArrayList<>();
    FilterAdapter gpuAdapter;
    List<Addon> colorAddons = new ArrayList<>();
    ColorPaletteAdapter colorAdapter;
    
    /**
     * Message 0 hides the multi-page tip. Any other message runs checkIsSelf on the main thread,
     * which uploadAiliyun uses once its upload callbacks are done.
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
     * Limits the album picker; initData overwrites it from the MAX_SIZE extra.
     */
    private int maxSize = 9;
    /**
     * Set when one picture arrives in the launch intent; returnResult then reports only the first
     * picture through setSGResult.
     */
    private boolean singlePicMode = false;
    
    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_upload_picture;
    }
    
    @Override
    protected void initView(Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        
        captureUploadText = mRootView.findViewById(R.id.btn_capture_upload);
        
        doodlingBottomLine = mRootView.findViewById(R.id.doodling_top_bottomline);
        resetButton = mRootView.findViewById(R.id.btn_reset);
        titleText = mRootView.findViewById(R.id.pic_title);
        fireButton = mRootView.findViewById(R.id.btn_fired);
        tipsView = mRootView.findViewById(R.id.tips_add_label);
        gpuTab = mRootView.findViewById(R.id.tv_gpu_image);
        stickerTab = mRootView.findViewById(R.id.tv_sticker);
        doodlingTab = mRootView.findViewById(R.id.tv_doodling);
        selfTagCheckBox = mRootView.findViewById(R.id.btn_self);
        pager = mRootView.findViewById(R.id.view_pager);
        
        pagerAdapter = new MomentPicturePagerAdapter(getSupportFragmentManager());
        // A limit of nine keeps up to nine pages on each side attached, so with the default
        // maximum of nine pictures no page fragment is dropped while swiping.
        pager.setOffscreenPageLimit(9);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // Each page switch resyncs the activity-wide controls from the new page's
                // MomentPic: fire icon, title, checked filter and its thumbnails, reset button,
                // undo and redo icons, and the self box.
                currentIndex = position;
                currentPic = pagerAdapter.getPic(position);
                updateFireState(false);
                // The title is one-based; for example, position 2 of 5 pages shows 3/5.
                titleText.setText(position + 1 + "/" + pagerAdapter
                    .getCount());
                // Passing false makes the filter strip scroll to the page's saved filter.
                selectFilter(currentPic.gpuType, false);
                refreshGpuThumbnails();
                updateEraseVisibility();
                pagerAdapter.restorePicture(currentIndex);
                setLeftUI(pagerAdapter.isEditing(currentIndex));
                setRightUI(pagerAdapter.isShowingCover(currentIndex));
                selfTagCheckBox.setChecked(currentPic.tempSelfTag);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        toolsList = mRootView.findViewById(R.id.list_tools);
        toolsList.setVerticalScrollBarEnabled(false);
        toolsList.setHorizontalScrollBarEnabled(false);
        // Each horizontal list gets an empty header and footer view, so item click positions
        // include the header and the click handlers subtract getHeaderViewsCount.
        toolsList.addHeaderView(new View(getActivity()));
        toolsList.addFooterView(new View(getActivity()));
        
        gpuList = mRootView.findViewById(R.id.list_gup_image);
        gpuList.setVerticalScrollBarEnabled(false);
        gpuList.setHorizontalScrollBarEnabled(false);
        gpuList.addHeaderView(new View(getActivity()));
        gpuList.addFooterView(new View(getActivity()));
        
        stickerTypeGroup = mRootView.findViewById(R.id.sv_sticker_type);
        colorList = mRootView.findViewById(R.id.list_paint_color);
        colorList.setVerticalScrollBarEnabled(false);
        colorList.setHorizontalScrollBarEnabled(false);
        colorList.addHeaderView(new View(getActivity()));
        colorList.addFooterView(new View(getActivity()));
        // Sticker tabs and the colour palette are built only after the user load returns, and a
        // failed load uses the female sticker set. Until then colorAdapter is null, and the eraser
        // and colour handlers need it.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO baseUserVO) {
                super.onSuccess(baseUserVO);
                currentUser = baseUserVO;
                loadStickerTabs(baseUserVO.isFemale());
                initColorPalette();
            }
            
            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                loadStickerTabs(true);
                initColorPalette();
            }
        });
        
        sizeRadioGroup = mRootView.findViewById(R.id.rg_size);
        sizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the chosen stroke width for the current tool, so brush and eraser keep
                // separate widths that restoreWidthChecked reads back.
                DoodleWidthSettings.getInstance().setWidthType(paintMode, checkedId);
                pagerAdapter.hideTools(currentIndex);
            }
        });
        
        undoButton = findViewById(R.id.ibLeft);
        redoButton = findViewById(R.id.ibRight);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        
        confirmText = findViewById(R.id.tv_ok);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        confirmText.setOnClickListener(this);
        
        paintButton = mRootView.findViewById(R.id.btn_paint);
        eraserButton = mRootView.findViewById(R.id.btn_eraser);
        paintButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        
    }
    
    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_capture_upload).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
        gpuTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        doodlingTab.setOnClickListener(this);
        fireButton.setOnClickListener(this);

        selfTagCheckBox.setOnCheckedChangeListener(new UploadPictureCheckListener(this));
        // Press-and-hold comparison: ACTION_DOWN flags the page as selected and swaps the icon,
        // and ACTION_UP undoes both. Returning true on the down event is what keeps the following
        // up event coming to this listener.
        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pagerAdapter.setSelected(currentIndex, true);
                        resetButton.setImageResource(R.drawable.btn_contrastpic_color);
                        return true;
                    case MotionEvent.ACTION_UP:
                        restoreOriginalPreview();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
    
    /**
     * Shows the capture hint and applies the box state only from the hint's callback, so nothing
     * is stored until that callback runs.
     */
    final void confirmSelfTag(final CompoundButton buttonView, final boolean checked) {
        ChatDialogs.showImageCaptureHint(getActivity(), () -> {
            applySelfTag(checked);
            return null;
        });
    }
    
    /**
     * A user without real certification gets the face-tag dialog and the box is unchecked again.
     * Otherwise the choice is stored on the current picture as tempSelfTag, which uploadAll later
     * counts, and a check is tracked as an event.
     */
    private void applySelfTag(boolean checked) {
        if (currentUser != null && !currentUser.hasRealCert()) {
            UserLimitDialogs.INSTANCE.showFaceTagDialog(this);
            selfTagCheckBox.setChecked(false);
        }
        else {
            if (checked) {
                GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_CHECKED).track2();
            }
            if (currentPic != null) {
                currentPic.tempSelfTag = checked;
            }
        }
    }
    
    /**
     * Clears the compare state set by the reset button's ACTION_DOWN.
     */
    private void restoreOriginalPreview() {
        pagerAdapter.setSelected(currentIndex, false);
        resetButton.setImageResource(R.drawable.btn_contrastpic);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // If the user leaves the app, restore the original picture
        restoreOriginalPreview();
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (BaseConfig.hideFire) {
            fireButton.setVisibility(View.GONE);
        }
        maxSize = getIntent().getIntExtra(MAX_SIZE, 9);
        // The eighteen filters are added in a fixed order. Index 0 is the normal filter and starts
        // checked, and updateEraseVisibility treats gpuType 0 as unfiltered, so reordering changes
        // what every saved gpuType means.
        filterAddons
            .add(new Addon(0, getString(R.string.filter_normal), true));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_amaro), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_rise), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_hudson), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_xproii), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_sierra), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_lomo), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_earlybird), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_sutro), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_toaster), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_brannan), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_inkwell), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_walden), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_hefe), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_valencia), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_nashville), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_1977), false));
        filterAddons
            .add(new Addon(0, getString(R.string.filter_lordkelvin), false));
        gpuAdapter = new FilterAdapter(getActivity(),
            this.filterAddons);
        // Returns at once if currentPic is still null; initCurrentPicture calls it again once a
        // page is current.
        refreshGpuThumbnails();
        
    }
    
    @Override
    protected void onPageViewLayout() {
        // Runs once the layout is measured, so MomentSize gets the image container's real size
        // before any picture is loaded.
        MomentSize.getInstance().setSize(mRootView
                .findViewById(R.id.img_container)
                .getMeasuredWidth(), mRootView
                .findViewById(R.id.img_container).getMeasuredHeight());
        if (albumMode) {
            //选取多张照片
            ArrayList<String> origin = new ArrayList<>();
            // NORMAL opens the album picker. Any other media type either edits the single picture
            // passed as EXTRA_DATA or starts the capture screen.
            MomentPostBaseActivity.MediaType type = (MomentPostBaseActivity.MediaType) getIntent()
                .getSerializableExtra("media_type");
            if (type == MomentPostBaseActivity.MediaType.NORMAL) {
                pickAlbumPhotos(origin);
            } else {
                if (getIntent().hasExtra("EXTRA_DATA")) {
                    singlePicMode = true;
                    MomentPic pic = (MomentPic) getIntent().getSerializableExtra("EXTRA_DATA");
                    addPic(pic);
                } else {
                    // The callback is registered before startActivity so that the capture result
                    // reaches it. A result other than RESULT_OK closes this screen, and a returned
                    // picture is added through the root view's message queue.
                    BaseActivity.setResultCallBack(
                        SGCaptureActivity.class,
                        (requestCode, obj) -> {
                            if (requestCode == RESULT_OK) {
                                mRootView.post(() -> addPic((MomentPic) obj));
                                
                            } else {
                                finish();
                            }
                        });
                    Intent intent = new Intent(this, SGCaptureActivity.class);
                    intent.putExtra("MODE_TYPE", 20002);
                    intent.putExtra("SELECT_TYPE", 1);
                    startActivity(intent);
                }
                
            }
        } else {
            // 直接进入编辑图片
            initCurrentPicture();
        }
    }
    
    /**
     * The pager gets a list holding only this picture, while pictures keeps everything added so
     * far.
     */
    private void addPic(MomentPic pic) {
        ArrayList<MomentPic> list = new ArrayList<>();
        pictures.add(pic);
        list.add(pic);
        pagerAdapter.setPics(list);
        initCurrentPicture();
    }
    
    /**
     * Only the RIGHT button finishes; any other choice keeps the editor open.
     */
    void confirmExit() {
        DialogUtils.showConfirmDialog(getActivity(), "", "",
            "", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton button) throws Exception {
                    switch (button) {
                        case RIGHT:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
    }
    
    /**
     * Leaves doodle mode for the last filter or sticker tab: tabType 1 maps to editMode 1 and
     * anything else to 2. It also clears the tool, resets the page and shows the bars that doodle
     * mode hid.
     */
    private void finishEdit() {
        editMode = tabType != 1 ? 2 : 1;
        updateTabUI();
        imgMode = IMGMode.NONE;
        pagerAdapter.resetPicture(currentIndex);
        findViewById(R.id.layBottomTab).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_fired).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_self).setVisibility(View.VISIBLE);
    }
    
    /**
     * Selects the brush icons and tool, resets the page, restores full palette opacity and checks
     * the brush's saved width.
     */
    private void switchToDoodle() {
        eraserButton.setImageResource(R.drawable.ic_sketch_eraser);
        paintButton.setImageResource(R.drawable.ic_sketch_brush_a);
        imgMode = IMGMode.DOODLE;
        paintMode = IMGMode.DOODLE;
        pagerAdapter.resetPicture(currentIndex);
        colorList.setAlpha(1f);
        DoodleWidthSettings.getInstance().restoreWidthChecked(sizeRadioGroup, paintMode);
    }
    
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics SDK before dispatching on the id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_capture_upload:
                uploadAll();
                break;
            case R.id.ibLeft:
                pagerAdapter.startEdit(currentIndex);
                break;
            case R.id.ibRight:
                pagerAdapter.finishEdit(currentIndex);
                break;
            case R.id.btn_paint:
                // colorIndex is the last colour picked, so selecting it again re-checks the
                // palette entry that the eraser cleared.
                switchToDoodle();
                selectColor(colorIndex);
                break;
            case R.id.btn_eraser:
                // The eraser dims the palette and unchecks every colour but leaves colorIndex
                // alone, so going back to the brush restores the colour. colorAdapter must exist
                // by now.
                eraserButton.setImageResource(R.drawable.ic_sketch_eraser_a);
                paintButton.setImageResource(R.drawable.ic_sketch_brush);
                imgMode = IMGMode.RUBBER;
                paintMode = IMGMode.RUBBER;
                pagerAdapter.resetPicture(currentIndex);
                colorList.setAlpha(0.5f);
                DoodleWidthSettings.getInstance().restoreWidthChecked(sizeRadioGroup, paintMode);
                for (int i = 0; i < colorAddons.size(); i++) {
                    colorAddons.get(i).setColorCheck(false);
                }
                colorAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_clear:
                pagerAdapter.stopAnimation(currentIndex);
                break;
            case R.id.btn_fired:
                // Flips fire on the current picture and counts as an unsaved change.
                modified = true;
                updateFireState(true);
                break;
            case R.id.tv_back:
                // While drawing, back asks the page to discard, and doodle mode is left only from
                // its onDiscarded callback. Outside drawing it acts like the system back.
                if (imgMode == IMGMode.DOODLE || imgMode == IMGMode.RUBBER) {
                    pagerAdapter.setDiscardListener(currentIndex, new MomentPictureFragment
                        .DiscardListener() {
                        @Override
                        public void onDiscarded() {
                            finishEdit();
                        }
                    });
                } else {
                    onBackPressed();
                }
                break;
            case R.id.tv_gpu_image:
                // The filter and sticker tabs also set tabType so that finishEdit can return to
                // them; the doodle tab does not.
                editMode = 1;
                tabType = 1;
                updateTabUI();
                imgMode = IMGMode.NONE;
                pagerAdapter.resetPicture(currentIndex);
                break;
            case R.id.tv_sticker:
                editMode = 2;
                tabType = 2;
                updateTabUI();
                imgMode = IMGMode.NONE;
                pagerAdapter.resetPicture(currentIndex);
                break;
            case R.id.tv_doodling:
                editMode = 3;
                updateTabUI();
                // The doodle tab resumes the last tool, brush or eraser, kept in paintMode.
                imgMode = paintMode;
                pagerAdapter.resetPicture(currentIndex);
                DoodleWidthSettings.getInstance().restoreWidthChecked(sizeRadioGroup, paintMode);
                break;
            case R.id.tv_ok:
                finishEdit();
                break;
            default:
                break;
        }
    }
    
    /**
     * Unchecks every filter and checks the one at position, which must be a valid index into
     * filterAddons (0 to 17). With autoScroll false the strip scrolls there after 300 ms; the item
     * click handler passes true and no scroll follows.
     */
    void selectFilter(final int position, boolean autoScroll) {
        Addon addon = filterAddons.get(position);
        for (int j = 0; j < filterAddons.size(); j++) {
            filterAddons.get(j).setCheck(false);
        }
        addon.setCheck(true);
        gpuAdapter.notifyDataSetChanged();
        if (!autoScroll) {
            gpuList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gpuList.smoothScrollToPosition(position);
                }
            }, 300l);
        }
    }
    
    /**
     * With toggle true, flips the current picture's fire flag and its icon. With false, only
     * redraws the icon from the flag, as on a page change. Does nothing while no picture is
     * current.
     */
    void updateFireState(boolean toggle) {
        if (currentPic != null) {
            if (toggle) {
                if (currentPic.fire) {
                    currentPic.fire = false;
                    fireButton.setImageResource(R.drawable.btn_readburnpic);
                } else {
                    currentPic.fire = true;
                    fireButton.setImageResource(R.drawable.btn_readburnpic_color);
                }
            } else {
                fireButton.setImageResource(currentPic.fire ? R.drawable
                    .btn_readburnpic_color : R.drawable.btn_readburnpic);
            }
        }
    }
    
    
    /**
     * Shows one tool panel for editMode, styles that tab bold on the selected background and the
     * other two normal, and shows the bars and buttons unless in doodle mode.
     */
    void updateTabUI() {
        int toolVisibility = View.GONE;
        int stickerVisibility = View.GONE;
        int doodleVisibility = View.GONE;
        int doodleBottomLineVisibility = View.GONE;
        // 涂鸦模式下隐藏标题、底部标签栏、阅后即焚和本人按钮
        int changeVisibility = View.VISIBLE;
        if (editMode == 1) {
            gpuTab.setBackgroundResource(R.color.sitcker_type_bg2);
            gpuTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            gpuTab.setTextColor(Color.parseColor(""));
            
            stickerTab.setBackgroundResource(R.color.sitcker_type_bg1);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            stickerTab.setTextColor(Color.parseColor(""));
            
            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg1);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            doodlingTab.setTextColor(Color.parseColor(""));
            
            toolVisibility = View.VISIBLE;
            
        } else if (editMode == 2) {
            stickerTab.setBackgroundResource(R.color.sitcker_type_bg2);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            stickerTab.setTextColor(Color.parseColor(""));
            
            gpuTab.setBackgroundResource(R.color.sitcker_type_bg1);
            gpuTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            gpuTab.setTextColor(Color.parseColor(""));
            
            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg1);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            doodlingTab.setTextColor(Color.parseColor(""));
            
            stickerVisibility = View.VISIBLE;
        } else {
            doodlingTab.setBackgroundResource(R.color.sitcker_type_bg2);
            doodlingTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            doodlingTab.setTextColor(Color.parseColor(""));
            
            gpuTab.setBackgroundResource(R.color.sitcker_type_bg1);
            gpuTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            gpuTab.setTextColor(Color.parseColor(""));
            
            stickerTab.setBackgroundResource(R.color.sitcker_type_bg1);
            stickerTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            stickerTab.setTextColor(Color.parseColor(""));
            
            doodleVisibility = View.VISIBLE;
            doodleBottomLineVisibility = View.VISIBLE;
            changeVisibility = View.GONE;
        }
        
        mRootView.findViewById(R.id.lay_gpu_image).setVisibility(toolVisibility);
        mRootView.findViewById(R.id.lay_title).setVisibility(changeVisibility);
        mRootView.findViewById(R.id.lay_sticker_lable).setVisibility(stickerVisibility);
        mRootView.findViewById(R.id.lay_sticker_image).setVisibility(stickerVisibility);
        mRootView.findViewById(R.id.lay_doodling_bottom).setVisibility(doodleVisibility);
        mRootView.findViewById(R.id.lay_doodling_title).setVisibility(doodleVisibility);
        
        findViewById(R.id.layBottomTab).setVisibility(changeVisibility);
        findViewById(R.id.btn_fired).setVisibility(changeVisibility);
        findViewById(R.id.btn_self).setVisibility(changeVisibility);
        
        doodlingBottomLine.setVisibility(doodleBottomLineVisibility);
    }
    
    @Override
    protected String[] provideBroadcastActions() {
        // Registers for the moment-post broadcast, which closes this screen in onReceiveBroadcast.
        return new String[] { "Broadcast_MOMENT_POST" };
    }
    
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if ("Broadcast_MOMENT_POST".equalsIgnoreCase(action)) {
            finish();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }
    
    /**
     * The origin paths become pre-checked album entries. selectCount allows only the picks that
     * maxSize leaves after the pictures already held; for example, 9 minus 2 gives 7. The upload
     * text stays unclickable until 800 ms after a result that fills the pager.
     */
    private void pickAlbumPhotos(ArrayList<String> origin) {
        captureUploadText.setClickable(false);
        ArrayList<AlbumFile> albumFiles = new ArrayList<>();
        for (String path : origin) {
            AlbumFile file = new AlbumFile();
            file.setPath(path);
            albumFiles.add(file);
        }
        Widget widget = Widget.newDarkBuilder(getActivity())
            .title("")
            .statusBarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
            .toolBarColor(getActivity().getResources().getColor(R.color.colorPrimary))
            .mediaItemCheckSelector(Color.WHITE,
                getActivity().getResources().getColor(R.color.colorPrimary))
            .build();
        // The served Album 2.0.2 has no filter on type and size together, so GIFs over 5MB are
        // not filtered out here.
        Album.image(getActivity())
            .multipleChoice()
            .camera(false)
            .filterMimeType(AlbumPicker.createImageMimeFilter())
            .widget(widget)
            .afterFilterVisibility(true)
            .columnCount(3)
            .selectCount(maxSize - pictures.size())
            .checkedList(albumFiles)
            .onResult(new com.yanzhenjie.album.Action<ArrayList<AlbumFile>>() {
                @Override
                public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                    // firstNewPos becomes the size of pictures before the first new pick is added,
                    // and isNewAdd records that at least one pick came back.
                    boolean isNewAdd = false;
                    int firstNewPos = -1;
                    
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        paths.add(result.get(i).getPath());
                        String originalPath = paths.get(i);
                        if (firstNewPos < 0) {
                            firstNewPos = pictures.size();
                        }
                        
                        File temp = new File(originalPath);
                        MomentPic pic = new MomentPic();
                        // Each pick becomes a MomentPic with its path, a GIF flag from the MIME
                        // type and its scaled pixel size from the image loader. All of them, GIFs
                        // included, go into pictures.
                        pic.appImgPath = temp.getPath();
                        pic.setIsGif("image/gif".equals(result.get(i).getMimeType()));
                        pictures.add(pic);
                        Integer[] size = GlideImageLoader.INSTANCE.getScaledSize(pic.appImgPath);
                        pic.appFileWidth = size[0];
                        pic.appFileHeight = size[1];
                        isNewAdd = true;
                    }
                    
                    // The pager shows only non-GIF pictures not flagged appIsNew, so pager
                    // positions count only those.
                    ArrayList<MomentPic> picList = new ArrayList<>();
                    for (MomentPic pic : pictures) {
                        if (!pic.isGif() && !pic.appIsNew) {
                            picList.add(pic);
                        }
                    }
                    // If no picture qualifies for the pager, nothing is shown: with pictures
                    // present they go straight to uploadAll, otherwise the screen closes.
                    if (picList.size() > 0) {
                        // 是否传原图
                        if (isOriginal(result.get(0))) {
                            returnResult(picList);
                        } else {
                            if (isNewAdd) {
                                for (MomentPic pic : picList) {
                                    pic.appSelected = false;
                                }
                                if (isNewAdd) {
                                    // Selects the first new pick: for example, two pictures held
                                    // and three picked gives firstNewPos 2, the third page. A
                                    // value of 0 or one out of range falls back to the first page.
                                    if (firstNewPos > 0 && firstNewPos < picList.size()) {
                                        picList.get(firstNewPos).appSelected = true;
                                    } else {
                                        picList.get(0).appSelected = true;
                                    }
                                } else {
                                    picList.get(0).appSelected = true;
                                }
                            }
                            pagerAdapter.setPics(picList);
                            // The current page is chosen 300 ms after the adapter gets its list,
                            // and the upload text is re-enabled after 800 ms. Both run on the main
                            // thread, so upload can't be tapped before a page is current.
                            pager.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        initCurrentPicture();
                                    }
                                }, 300l);
                            UploadPictureLayerActivity.newInstance(getActivity());
                            
                            captureUploadText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    captureUploadText.setClickable(true);
                                }
                            }, 800l);
                        }
                    } else {
                        if (pictures.size() > 0) {
                            uploadAll();
                        } else {
                            finish();
                        }
                    }
                    
                }
            })
            .onCancel(new com.yanzhenjie.album.Action<String>() {
                @Override
                public void onAction(int requestCode, String result) {
                    // The user cancels the operation.
                    finish();
                }
            })
            .start();
        
    }
    
    /**
     * Picks the first page flagged appSelected, else the last page. With four unflagged pages the
     * loop ends with first at 3 and the title reads 4/4. The local count hides the field of the
     * same name.
     */
    private void initCurrentPicture() {
        int count = pagerAdapter.getCount();
        // 没有选中的图片时定位到最后一张
        int first = 0;
        for (int i = 0; i < count; i++) {
            if (pagerAdapter.getPic(i).appSelected) {
                first = i;
                break;
            }
            first = i;
        }
        pager.setCurrentItem(first);
        currentIndex = first;
        currentPic = pagerAdapter.getPic(first);
        titleText.setText((first + 1) + "/" + pagerAdapter.getCount());
        // With more than one page the swipe tip appears, and handler message 0 hides it three
        // seconds later.
        if (pagerAdapter.getCount() > 1) {
            tipsView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(0, 3000l);
        }
        // Thumbnails, the checked filter and the fire icon follow the new current picture.
        refreshGpuThumbnails();
        selectFilter(currentPic.gpuType, false);
        updateFireState(false);
    }
    
    /**
     * Builds one sticker tab per map entry in insertion order. A put with a key already present
     * replaces its list but keeps the key's first position.
     */
    private void loadStickerTabs(boolean isFemale) {
        stickerGroups.put("SUGAR", StickerCatalog.sugarStickers);
        stickerGroups.put("", StickerCatalog.comicStickers);
        if (isFemale) {
            stickerGroups.put("", StickerCatalog.miscStickers);
        } else {
            stickerGroups.put("", StickerCatalog.miscStickers2);
        }
        stickerGroups.put("", StickerCatalog.roleStickers);
        
        stickerGroups.put("", StickerCatalog.partyStickers);
        stickerGroups.put("", StickerCatalog.clownStickers);
        stickerGroups.put("", StickerCatalog.glassesStickers);
        stickerGroups.put("", StickerCatalog.halloweenStickers);
        stickerGroups.put("", StickerCatalog.foodStickers);
        stickerGroups.put("", StickerCatalog.summerStickers);
        if (isFemale) {
            stickerGroups.put("", StickerCatalog.miscStickers2);
        } else {
            stickerGroups.put("", StickerCatalog.miscStickers);
        }
        int count = 0;
        for (final Map.Entry<String, List<Addon>> entry : stickerGroups.entrySet()) {
            // Tab ids run from 1 upward in map order.
            count++;
            RadioButton button = new RadioButton(getActivity());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(AppUtils.dipToPx(70), ViewGroup.LayoutParams
                .WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            button.setPadding(0, AppUtils.dipToPx(5), 0, AppUtils.dipToPx(5));
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setId(count);
            button.setButtonDrawable(android.R.color.transparent);
            button.setText(entry.getKey());
            button.setTextColor(getResources().getColorStateList(R.color.color_check_radio));
            button.setBackgroundResource(R.drawable.sl_bg_sitcker_type);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                    if (isChecked) {
                        // The tab's text is the key used to find its sticker list, and each check
                        // replaces the tools list adapter and its click handler.
                        currentStickers = stickerGroups.get(buttonView.getText());
                        toolsList.setAdapter(new AddonAdapter(getActivity(),
                            currentStickers));
                        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                int pos, long id) {
                                // Subtracting the header count turns the list position into a
                                // sticker index. The sticker is recorded on the current picture,
                                // drawn on the current page, and marks the screen modified.
                                Addon addon = currentStickers.get(pos - toolsList.getHeaderViewsCount());
                                currentPic._stickerList.add(addon);
                                pagerAdapter.setSticker(currentIndex, addon,
                                    new StickerCatalog.StickerCallback() {
                                    });
                                modified = true;
                                updateEraseVisibility();
                            }
                        });
                    }
                }
            });
            stickerTypeGroup.addView(button);
        }
        // Clicking the first tab after 300 ms checks it, which fills the tools list through the
        // listener above.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerTypeGroup.getChildAt(0).performClick();
            }
        }, 300l);
    }
    
    /**
     * Blocks a second uploadAll while one is running; only an editor's cancel resets it.
     */
    boolean uploading = false;
    public SelfTagParam selfTagParam = null;
    
    /**
     * Walks pictures, counting self-tagged ones into count, skipping appIsNew ones, clearing
     * appSelected and collecting the rest. GIFs add to gifCount at once, and every other picture
     * counts when its page confirms the save. When gifCount reaches pictures.size(), the list goes
     * back directly if nothing is self-tagged, or is uploaded for the self check. Example: three
     * pictures, one GIF, none tagged; the GIF makes 1, two confirms make 3, then returnResult
     * runs.
     */
    private void uploadAll() {
        if (uploading) {
            return;
        }
        uploading = true;
        final ArrayList<MomentPic> selected = new ArrayList<>();
        gifCount = 0;
        count = 0;
        int nonGifCount = 0;
        for (MomentPic pic : pictures) {
            if (pic.tempSelfTag) {
                count++;
            }
            if (pic.appIsNew) {
                continue;
            }
            if (pic.appSelected) {
                pic.appSelected = false;
            }
            selected.add(pic);
            if (pic.isGif()) {
                // If selected gif
                gifCount++;
                if (gifCount == pictures.size()) {
                    if (count == 0) {
                        returnResult(selected);
                    } else {
                        uploadAiliyun(selected);
                    }
                }
            } else {
                // nonGifCount is the pager index, since the pager holds the non-GIF, non-new
                // pictures in the order of pictures.
                pagerAdapter.setEditListener(nonGifCount, new ImageSaveListener() {
                    @Override
                    public void onConfirm() {
                        gifCount++;
                        if (gifCount == pictures.size()) {
                            if (count == 0) {
                                returnResult(selected);
                            } else {
                                uploadAiliyun(selected);
                            }
                        }
                    }
                    
                    @Override
                    public void onCancel() {
                        // A cancelled save stops the flow and lets uploadAll run again.
                        ToastUtils.showShort("");
                        uploading = false;
                    }
                });
                nonGifCount++;
            }
        }
    }
    
    /**
     * 将标记为本人的图片上传到阿里云
     *
     * @param selected
     */
    public void uploadAiliyun(ArrayList<MomentPic> selected) {
        // Uploads one file per self-tagged picture, using the sticker-rendered image when
        // _stickerPic is set and the original path otherwise. Each success adds the MD5 and URL to
        // selfTagParam and stores them on the picture. Each finish advances index, and the finish
        // that makes index equal count hands the list to checkIsSelf through handler message 1.
        showProgress();
        selfTagParam = new SelfTagParam();
        index = 0;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).tempSelfTag) {
                String path = selected.get(i)._stickerPic == null || "".equals(selected.get(i)._stickerPic) ?
                    selected.get(i).appImgPath : selected.get(i)._stickerPic;
                // b holds the loop position for the asynchronous callback.
                final int b = i;
                
                AliyunUploader.Companion.uploadFileByMode(EnumUploadAliyunType.MOMENT, new File(path), true,
                    new ApiCallback<AliyunFileUrlResult>() {
                    @Override
                    public void onSuccess(AliyunFileUrlResult result) {
                        super.onSuccess(result);
                        
                        TagVo vo = new TagVo(result.Content_MD5, result.finalUrl);
                        if (vo != null) {
                            selfTagParam.tags.add(vo);
                        }
                        selected.get(b).finalUrl = result.finalUrl;
                        selected.get(b).md5 = result.Content_MD5;
                        
                    }
                    
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        index++;
                        if (count == index) {
                            pendingPics = new ArrayList<>();
                            pendingPics = selected;
                            handler.sendEmptyMessage(1);
                            hideProgress();

                        }

                    }
                    
                });
            }
        }
    }
    
    ArrayList<MomentPic> pendingPics = new ArrayList<>();
    
    /**
     * Shows the waiting dialog and asks the server to check selfTagParam. In onFinish the dialog
     * is cancelled if the activity is still alive, and the returned MD5 list is compared with
     * count. Equal sizes apply the tags and return the list; otherwise a dialog reports the
     * mismatch, and its confirm button still applies the matched tags and returns.
     */
    public void checkIsSelf() {
        selfTagOk = true;
        if (selfTagDialog == null) {
            selfTagDialog = new UploadAvatarDialog(getActivity()).getDialog();
        }
        selfTagDialog.show();
        UserCenterProvider.obtainController().tagSelf(selfTagParam, new ApiCallback<STagSelfVO>() {
            @Override
            public void onSuccess(STagSelfVO stagUploadVO) {
                super.onSuccess(stagUploadVO);
                selfTagMd5s = stagUploadVO;
            }
            
            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                selfTagOk = false;
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    selfTagDialog.cancel();
                }
                if (selfTagMd5s == null)//防止回调异常bug
                    selfTagMd5s = new ArrayList<>();
                if (count == selfTagMd5s.size()) {
                    applySelfTags(pendingPics);
                    GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_RESULT).track2();
                } else {
                    String msg = "照片与你的面容对比不一致，贴上【本人】标识失败";
                    // With several tagged pictures the message states both counts; for example,
                    // count 3 with two matches reports two tagged and one failed. With a single
                    // picture, the single-picture message stays.
                    if (count > 1) {
                        msg = "" + selfTagMd5s.size() + "张照片成功贴上【本人】标识，有" +
                            (count - selfTagMd5s.size()) + "张照片与你的面容对比不一致，贴上【本人】标识失败";
                        GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_RESULT).track2();
                    }
                    ConfirmDialog dialog = ConfirmDialog.create(getActivity())
                        .setMessage(msg)
                        .setConfirmButton("", (view, buttonText, confirmDialog) -> {
                            applySelfTags(pendingPics);
                            return true;
                        });
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }
            }
        });
    }
    
    /**
     * 贴上本人标签
     *
     * @param pics
     */
    private void applySelfTags(ArrayList<MomentPic> pics) {
        // Sets selfTag on each picture whose md5 equals a returned MD5, scanning every returned
        // value against every picture, then returns the list.
        for (int i = 0; i < selfTagMd5s.size(); i++) {
            for (int j = 0; j < pics.size(); j++) {
                if (selfTagMd5s.get(i).equals(pics.get(j).md5)) {
                    pics.get(j).selfTag = true;
                }
            }
        }
        returnResult(pics);
    }
    
    /**
     * Fewer than nine entries get the placeholder appended, and the list is changed in place. For
     * example, three pictures go back as four entries with the placeholder last, while nine go
     * back unchanged.
     */
    private void returnResult(ArrayList<MomentPic> pictures) {
        if (pictures.size() < 9) {
            pictures.add(placeholderPic);
        }
        // Single picture mode hands back only the first entry. Otherwise the whole list goes back
        // under PIC_LIST with RESULT_OK.
        if (singlePicMode) {
            setSGResult(pictures.get(0));
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(PIC_LIST, pictures);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    void refreshGpuThumbnails() {
        // Does nothing once the activity is destroyed or before a picture is current. Otherwise it
        // loads a 200 by 200 bitmap of the current picture and, when it is ready, gives it and the
        // path to the filter adapter, then reattaches the adapter and its click handler.
        if (getActivity() == null || getActivity().isDestroyed() || currentPic == null) {
            return;
        }
        RequestOptions opt2 = GlideImageLoader.INSTANCE.getOption(true).dontAnimate();
        opt2.override(200, 200);
        Glide.with(getActivity())
            .asBitmap()
            .load(new File(currentPic.appImgPath))
            .apply(opt2)
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,
                    Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        gpuAdapter.setImagePath(new File(currentPic.appImgPath).getPath());
                        gpuAdapter.setPreviewBitmap(resource);
                        gpuList.setAdapter(gpuAdapter);
                        gpuList.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                                    // The header-adjusted position is both the filter list index
                                    // and the filter type saved on the picture and passed to
                                    // createFilterForType.
                                    pos -= gpuList.getHeaderViewsCount();
                                    currentPic.gpuType = pos;
                                    selectFilter(pos, true);
                                    pagerAdapter.setFilter(currentIndex,
                                        com.gpuimage.lib.GPUImageFilterTools.createFilterForType(getActivity(), pos));
                                    modified = true;
                                    updateEraseVisibility();
                                }
                            });
                    }
                }
            });
    }
    
    @Override
    public void onBackPressed() {
        if (modified) {
            confirmExit();
        } else {
            finish();
        }
    }
    
    boolean undoEnabled;
    boolean hasSticker;
    
    void updateEraseVisibility() {
        // Shows the reset button when the page has a non-normal filter, undo is available or
        // stickers are present; currentPic must be set.
        if (currentPic.gpuType != 0 || undoEnabled || hasSticker)
            resetButton.setVisibility(View.VISIBLE);
        else
            resetButton.setVisibility(View.GONE);
    }
    
    void initColorPalette() {
        // Ten colours are added, black first and checked. A colour's list position is what
        // selectColor and colorIndex use.
        colorAddons.clear();
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_black,
                R.color.doodling_sketch_black, true));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_gray,
                R.color.doodling_sketch_gray, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_white,
                R.color.doodling_sketch_white, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_red,
                R.color.doodling_sketch_red, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_orange,
                R.color.doodling_sketch_orange, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_yellow,
                R.color.doodling_sketch_yellow, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_green,
                R.color.doodling_sketch_green, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_skyblue,
                R.color.doodling_sketch_skyblue, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_lakeblue,
                R.color.doodling_sketch_lackblue, false));
        colorAddons
            .add(new Addon(R.drawable.btn_sketch_brushcolor_purple,
                R.color.doodling_sketch_purple, false));
        colorAdapter = new ColorPaletteAdapter(getActivity(), colorAddons, 2);
        colorList.setAdapter(colorAdapter);
        
        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int pos, long id) {
                // The position is adjusted for the header, then the colour is chosen and the brush
                // selected; switchToDoodle leaves the checks that selectColor just set.
                pos = pos - colorList.getHeaderViewsCount();
                selectedColorPos = pos;
                selectColor(pos);
                switchToDoodle();
            }
        });
    }
    
    int selectedColorPos = 0;
    private int colorIndex = 0;
    
    void selectColor(int pos) {
        // Records the position for the paint button, copies the colour resource into colorId for
        // the pages, asks the current page to refresh, and checks only this entry.
        colorIndex = pos;
        Addon addon = colorAddons.get(pos);
        colorId = addon.getColorId();
        pagerAdapter.applyFilter(currentIndex);
        for (int i = 0; i < colorAddons.size(); i++) {
            colorAddons.get(i).setColorCheck(false);
        }
        addon.setColorCheck(true);
        colorAdapter.notifyDataSetChanged();
    }
    
    /**
     * 是否需要禁用
     */
    public void setLeftUI(boolean disable) {
        // true shows the greyed undo icon and clears undoEnabled, which hides the reset button
        // unless a filter or sticker keeps it.
        undoButton.setImageResource(disable ? R.drawable.ic_sketch_undo_d : R.drawable.ic_sketch_undo);
        undoEnabled = !disable;
        updateEraseVisibility();
    }
    
    public void setRightUI(boolean enabled) {
        // true shows the active redo icon; only the icon changes before reset visibility is
        // recomputed.
        redoButton.setImageResource(enabled ? R.drawable.ic_sketch_redo : R.drawable.ic_sketch_redo_d);
        updateEraseVisibility();
    }
    
    
    public void isHaveSticker(boolean have) {
        // Stored so that updateEraseVisibility keeps the reset button while stickers remain.
        hasSticker = have;
        updateEraseVisibility();
    }
    
    boolean selfTagOk = true;
    int tabType = 1; //tab类型，1表示滤镜，2表示贴纸
    /**
     * MD5 list filled from the tagSelf response; checkIsSelf falls back to an empty list if it is
     * null.
     */
    List<String> selfTagMd5s = new ArrayList<>();
    
    /**
     * Created once in checkIsSelf and reused; onDestroy cancels it.
     */
    Dialog selfTagDialog = null;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (selfTagDialog != null) {
            selfTagDialog.cancel();
        }
    }

    /**
     * The served Album 2.0.2 picker has no original-image toggle, so no pick comes back as original.
     */
    private static boolean isOriginal(AlbumFile file) {
        return false;
    }
}
