/*
 * Runs the picture-editing step of posting a moment: the chosen pictures appear one per pager
 * page, where stickers can be added, a fire flag set and edits reset. initData takes the picture
 * list from the intent, drops the add placeholder and fills selectedPics. Once the layout is
 * measured, the page either opens the album or shows the tapped picture. Album results rebuild
 * selectedPics and the pager list in the same order, and showCurrentPage opens the page whose
 * picture has appSelected set. Next saves every page's edits and returns the list, with a trailing
 * placeholder when there is room for more.
 */
package club.brivoza.app.moment.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentSize;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.ConfirmCallback;
import club.brivoza.app.moment.ui.adapter.MomentPicturePageAdapter;
import club.brivoza.app.moment.ui.fragment.MomentPictureFragment;
import club.brivoza.app.sticker.adapter.StickerAdapter;
import club.brivoza.app.sticker.group.StickerManager;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.ImageFileUtils;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.widget.hlistview.AdapterView;
import com.ch.chui.widget.hlistview.HListView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <h6>发布朋友圈-新图片编辑页面</h6>
 */
public class NewMomentPictureActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the serialized MomentPic list, used both for the incoming list and for
     * the result sent back on Next.
     */
    public static String EXTRA_PIC_LIST = "PIC_LIST";
    public static String EXTRA_CLICK_POSITION = "CLICK_POSITION";

    /**
     * Used only as the album request code; the number of pictures the album allows is the separate
     * selectCount of 9.
     */
    private static int MAX_PIC_COUNT = 10000;

    Button uploadButton;
    TextView resetView;
    CheckBox fireCheckBox;
    TextView picTitle;
    View tipsAddLabel;
    ViewPager viewPager;
    MomentPicturePageAdapter pagerAdapter;
    HListView toolsList;
    RadioGroup stickerTypeGroup;


    /**
     * Pictures in use, keyed by image path. Insertion order is also the pager order, so an entry's
     * index here equals its pager position; showCurrentPage and the Next loop both depend on this.
     */
    LinkedHashMap<String, MomentPic> selectedPics = new LinkedHashMap<>();

    /**
     * Add entry appended to the returned list only when fewer than nine pictures are picked.
     */
    MomentPic addPlaceholderPic = new MomentPic(true);

    /**
     * Page being edited; it stays -1 until a page is shown, and the reset handler checks it before
     * use.
     */
    int currentPosition = -1;
    MomentPic currentPic;
    boolean loaded = false;

    /**
     * When true, the first layout opens the album instead of showing a picture.
     */
    boolean currentIsNew = true;   // 点击加号还是图片
    /**
     * Stickers of the checked group; sticker-list clicks index into this list.
     */
    List<Addon> currentAddons;

    /**
     * Group title mapped to its stickers. Insertion order sets the button order, and the checked
     * button's text is used to look the group up again.
     */
    LinkedHashMap<String, List<Addon>> stickerGroups = new LinkedHashMap<>();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_picture_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        uploadButton = (Button) mRootView.findViewById(R.id.btn_capture_upload);
        uploadButton.setText("下一步");

        resetView = (TextView) mRootView.findViewById(R.id.btn_reset);

        picTitle = (TextView) mRootView.findViewById(R.id.pic_title);
        fireCheckBox = (CheckBox) mRootView.findViewById(R.id.cb_is_fired);

        tipsAddLabel = mRootView.findViewById(R.id.tips_add_label);

        viewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        pagerAdapter = new MomentPicturePageAdapter(getSupportFragmentManager());
        // Keeps up to nine pages alive on each side of the current one. The album caps the
        // selection at nine, so every page can stay created, and the Next handler fetches each
        // page's fragment by position.
        viewPager.setOffscreenPageLimit(9);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition and currentPic in step with swipes, because stickers, the
                // fire box and reset all act on them.
                currentPosition = position;
                currentPic = pagerAdapter.getPic(position);

                // setChecked triggers the fire box listener. Since currentPic has already
                // switched, that listener only writes the same value back.
                fireCheckBox.setChecked(currentPic.fire);
                // Shows a counter, e.g. the third of five pictures reads 3/5.
                picTitle.setText((position + 1) + "/" + pagerAdapter.getCount());

                refreshResetVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        toolsList = (HListView) mRootView.findViewById(R.id.list_tools);
        toolsList.setVerticalScrollBarEnabled(false);
        toolsList.setHorizontalScrollBarEnabled(false);
        // The empty header and footer shift item positions by one, so the sticker click handler
        // subtracts getHeaderViewsCount.
        toolsList.addHeaderView(new View(this));
        toolsList.addFooterView(new View(this));

        stickerTypeGroup = (RadioGroup) mRootView.findViewById(R.id.sv_sticker_type);


        // Sticker groups are built only after the current user loads; on error the female ordering
        // is used.
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess2(Object obj) {
                super.onSuccess2(obj);
                BaseUserVO meVO = (BaseUserVO) obj;
                initStickerTypes(meVO.isFemale());
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                initStickerTypes(true);
            }
        });


    }

    /**
     * 按性别排列贴纸分类并生成分类按钮
     */
    private void initStickerTypes(boolean female) {
        // Group order depends on gender. The matching list (mtscList for female, mtscAltList
        // otherwise) goes second, and the other one goes last, after the shared groups.
        stickerGroups.put("SUGAR", StickerManager.sugarList);
        if (female) {
            stickerGroups.put("女神", StickerManager.mtscList);
        } else {
            stickerGroups.put("男神", StickerManager.mtscAltList);
        }
        stickerGroups.put("角色", StickerManager.roleList);
        stickerGroups.put("派对", StickerManager.partyList);
        stickerGroups.put("小丑", StickerManager.clownList);
        stickerGroups.put("眼镜", StickerManager.glassesList);
        stickerGroups.put("万圣节", StickerManager.halloweenList);
        stickerGroups.put("食物", StickerManager.foodsList);
        stickerGroups.put("夏天", StickerManager.summerList);

        if (female) {
            // The key put here is never the one put earlier, so the map ends with ten distinct
            // groups.
            stickerGroups.put("男神", StickerManager.mtscAltList);
        } else {
            stickerGroups.put("女神", StickerManager.mtscList);
        }

        int index = 0;
        // Button ids count from 1 in map order.
        for (Map.Entry<String, List<Addon>> entry : stickerGroups.entrySet()) {
            index++;
            RadioButton radioButton = new RadioButton(NewMomentPictureActivity.this);
            RadioGroup.LayoutParams radioButtonLP = new RadioGroup.LayoutParams(AndroidUtils.dp2px(70), AndroidUtils.dp2px(44));
            radioButtonLP.gravity = Gravity.CENTER;
            radioButtonLP.rightMargin = AndroidUtils.dp2px(1);
            radioButton.setLayoutParams(radioButtonLP);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setId(index);
            // A transparent button drawable hides the radio circle, so only the text and
            // background show.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setText(entry.getKey());
            radioButton.setTextColor(getResources().getColorStateList(R.color.color_check_radio));
            radioButton.setBackgroundResource(R.drawable.sl_bg_sitcker_type);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the newly checked button acts. The group unchecks the previous button,
                    // and that callback with false is ignored.
                    if (isChecked) {
                        // The button's text is the map key it was created from, so the lookup
                        // finds its group.
                        currentAddons = stickerGroups.get(buttonView.getText());
                        toolsList.setAdapter(new StickerAdapter(NewMomentPictureActivity.this, currentAddons));
                        //贴纸的适配器列表
                        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Converts the list position to a sticker index, e.g. the first
                                // sticker arrives at position 1 and maps to index 0.
                                Addon addon = currentAddons.get(position - toolsList.getHeaderViewsCount());
                                // The sticker is recorded on the picture model first, so the reset
                                // button and the later save both see it.
                                currentPic._stickerList.add(addon);
                                // Fetches the fragment of the current page from the adapter so the
                                // sticker is drawn immediately.
                                Object obj = pagerAdapter.instantiateItem(null, currentPosition);
                                if (obj != null && obj instanceof MomentPictureFragment) {
                                    MomentPictureFragment fragment = (MomentPictureFragment) obj;
                                    fragment.addSticker(addon, null);
                                }
                                refreshResetVisibility();
                            }
                        });
                    }
                }
            });

            stickerTypeGroup.addView(radioButton);
        }

        // After 300 ms, clicking the first button checks it and loads the first group. Until then
        // the sticker list has no adapter.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerTypeGroup.getChildAt(0).performClick();
            }
        }, 300);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_capture_upload).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        fireCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The fire flag belongs to the current picture and is ignored until a page has
                // been shown.
                if (currentPic != null) {
                    currentPic.fire = isChecked;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The placeholder for adding pictures is the entry with appIsNew set.
        ArrayList<MomentPic> pics = (ArrayList<MomentPic>) getIntent().getSerializableExtra(EXTRA_PIC_LIST);
        int position = getIntent().getIntExtra(MomentPictureActivity.EXTRA_CLICK_POSITION, -1);

        // The tapped position indexes the full list, so it is read before the placeholder is
        // removed.
        currentIsNew = pics.get(position).appIsNew;

        int addPlaceholderIndex = -1;
        // Only the last appIsNew index is kept. For example, [a, b, +] yields selectedPics {a, b}
        // and index 2.
        for (int i = 0; i < pics.size(); i++) {
            MomentPic momentPic = pics.get(i);
            if (!momentPic.appIsNew) {
                // 只保存那些之前选过的
                selectedPics.put(momentPic.appImgPath, momentPic);
            } else {
                addPlaceholderIndex = i;
            }
        }

        // 从pics中去掉 新增图片 标识
        if (addPlaceholderIndex >= 0) {
            pics.remove(addPlaceholderIndex);
        }

        // appSelected marks the page to open. If the add tile was tapped, the last real picture is
        // marked, and a later album result may move the mark to a new picture; otherwise the
        // tapped picture is marked.
        if (position >= 0 && !pics.isEmpty()) {
            if (currentIsNew) {
                currentPic = pics.get(pics.size() - 1);
            } else {
                currentPic = pics.get(position);
            }
            currentPic.appSelected = true;
        }

        // The pager list now has the same order as selectedPics.
        pagerAdapter.setPics(pics);
    }

    @Override
    protected void onPageViewLayout() {
        // The measured container size is only known after layout. New pictures from the album are
        // scaled against it, so it must be set before the album opens.
        MomentSize.getInstance().setSize(mRootView.findViewById(R.id.img_container).getMeasuredWidth(), mRootView.findViewById(R.id.img_container).getMeasuredHeight());

        if (currentIsNew) {
            // Current paths are passed to the album as pre-checked, so unchecking one there
            // removes it here.
            ArrayList<String> pics = new ArrayList<>();
            Set<Map.Entry<String, MomentPic>> entries = selectedPics.entrySet();
            for (Map.Entry<String, MomentPic> entry : entries) {
                pics.add(entry.getKey());
            }

            openAlbum(pics);
        } else {
            showCurrentPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                finish();
                break;
            }
            case R.id.btn_reset: {
                // Ignores reset before any page is shown or after the list shrinks.
                if (currentPosition >= 0 && currentPosition < pagerAdapter.getCount()) {
                    Object obj = pagerAdapter.instantiateItem(null, currentPosition);
                    if (obj != null && obj instanceof MomentPictureFragment) {
                        MomentPictureFragment fragment = (MomentPictureFragment) obj;
                        fragment.setShowOriginal(true);
                        // Clears both sticker sources that refreshResetVisibility checks, which
                        // hides the button again.
                        pagerAdapter.getPic(currentPosition)._stickerPic = "";
                        pagerAdapter.getPic(currentPosition)._stickerList.clear();
                        refreshResetVisibility();
                    }

                }
                break;
            }
            case R.id.btn_capture_upload: {
                final ArrayList<MomentPic> pics = new ArrayList<>();
                Set<Map.Entry<String, MomentPic>> entries = selectedPics.entrySet();
                // The counter restarts on every press, and each confirmed save adds one.
                uploadedCount = 0;

                int position = 0;
                // Map order equals pager order, so position tracks the page of each entry.
                for (final Map.Entry<String, MomentPic> entry : entries) {
                    MomentPic momentPic = entry.getValue();
                    if (momentPic.appIsNew) {
                        // 新增的占位不需要提交
                        continue;
                    }
                    // Clears the selection mark, so the returned list carries none.
                    if (momentPic.appSelected) {
                        momentPic.appSelected = false;
                    }

                    pics.add(momentPic);
                    Object obj = pagerAdapter.instantiateItem(null, position);
                    if (obj != null && obj instanceof MomentPictureFragment) {
                        MomentPictureFragment fragment = (MomentPictureFragment) obj;
                        fragment.saveEditedImage(pagerAdapter.getPic(position), new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The result is sent only when the last save confirms; e.g. with
                                // three pictures, the third onConfirm sees 3 equal to the map
                                // size.
                                uploadedCount++;
                                if (uploadedCount == selectedPics.size()) {
                                    // Four pictures return five entries, while nine return nine
                                    // with no add tile.
                                    if (pics.size() < 9) {
                                        pics.add(addPlaceholderPic);
                                    }
                                    // 返回
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_PIC_LIST, pics);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // A failed save only shows a toast. The counter cannot reach the
                                // total, so the page stays open for another try.
                                ToastUtils.showShort("打码失败，请重试");
                            }
                        });
                    }
                    position ++;
                }
                break;
            }
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{
                Constants.BroadcastActions.MOMENT_POST
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Posting a moment from elsewhere closes this page as well.
        if (Constants.BroadcastActions.MOMENT_POST.equalsIgnoreCase(action)) {
            finish();
            return;
        }
        super.onReceiveBroadcast(action, intent);
    }

    /**
     * 判断reset按钮是否可见
     */
    final void refreshResetVisibility() {
        // Visible when a sticker picture path is set or any sticker remains. A null or empty path
        // counts as none.
        boolean visible = !(TextUtils.isEmpty(currentPic._stickerPic) && currentPic._stickerList.isEmpty());
        resetView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openAlbum(ArrayList<String> pics) {
        String title = "图片";

        // Wraps the known paths so the album can show them as checked.
        ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
        for (String pic : pics) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(pic);
            mAlbumFiles.add(albumFile);
        }

        Widget widget = Widget.newDarkBuilder(this)
                .title(title)
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(Color.WHITE, getResources().getColor(R.color.colorPrimary))
                .build();
        // Multiple choice, at most nine pictures, with the camera allowed.
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .widget(widget)
                .requestCode(MAX_PIC_COUNT)
                .selectCount(9)
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int i, @NonNull ArrayList<AlbumFile> albumFiles) {
                        ArrayList<AlbumFile> afs = albumFiles;
                        ArrayList<String> pics = new ArrayList<>();
                        for (AlbumFile af : afs) {
                            pics.add(af.getPath());
                        }

                        // An empty result changes nothing, and no page is shown.
                        if (!pics.isEmpty()) {
                            boolean changed = false;
                            int firstAddPosition = -1;
                            for (int i1 = 0; i1 < pics.size(); i1++) {
                                String s = pics.get(i1);
                                // Only paths not already in the map create new entries, so kept
                                // pictures keep their stickers and fire flag.
                                if (!selectedPics.containsKey(s)) {
                                    // Index, in album order, of the first newly added picture.
                                    if (firstAddPosition < 0) {
                                        firstAddPosition = i1;
                                    }
                                    changed = true;
                                    File file = new File(s);

                                    MomentPic momentPic = new MomentPic();
                                    momentPic.appImgPath = file.getPath();
                                    selectedPics.put(s, momentPic);

                                    // Decoding bounds only reads the image size without loading
                                    // pixels.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(momentPic.appImgPath, options);

                                    int orientation = ImageFileUtils.readExifRotation(momentPic.appImgPath);

                                    int width, height;

                                    // An EXIF rotation of 90 or 270 swaps the stored dimensions
                                    // relative to the displayed ones.
                                    if (orientation == 90 || orientation == 270) { // 旋转
                                        width = options.outHeight;
                                        height = options.outWidth;
                                    } else {
                                        width = options.outWidth;
                                        height = options.outHeight;
                                    }

                                    // Fits the picture to the frame. With a 1080x1440 frame, a
                                    // 4000x3000 image gives ratio 0.75 and a 1080x810 frame, a
                                    // 3000x4000 image gives 1080x1440, and a square image gives
                                    // 1080x1080.
                                    int frameWidth = MomentSize.getInstance().getWidth();
                                    int frameHeight = MomentSize.getInstance().getHeight();
                                    if (width > height) {
                                        float ratio = (float) height / (float) width;
                                        frameHeight = Math.round(MomentSize.getInstance().getWidth() * ratio);
                                    } else if (height == width) {
                                        frameHeight = frameWidth;
                                    } else {
                                        float ratio = (float) width / (float) height;
                                        frameWidth = Math.round(MomentSize.getInstance().getHeight() * ratio);
                                    }
                                    momentPic.appFileWidth = frameWidth;
                                    momentPic.appFileHeight = frameHeight;
                                }
                            }

                            // Rebuilt in map order, so new pictures follow the kept ones whatever
                            // their order in the album.
                            ArrayList<MomentPic> selectPics = new ArrayList<>();
                            Set<Map.Entry<String, MomentPic>> entries = selectedPics.entrySet();
                            boolean deleteSelectPic = false;
                            for (Iterator<Map.Entry<String, MomentPic>> iterator = entries.iterator(); iterator.hasNext(); ) {
                                final Map.Entry<String, MomentPic> entry = iterator.next();
                                MomentPic momentPic = entry.getValue();
                                // Paths no longer checked in the album are dropped through the
                                // iterator, which allows removal during the loop.
                                if (pics.contains(entry.getKey())) {
                                    selectPics.add(momentPic);
                                } else {
                                    // 如果是已选中图片被删除了，也同样置位changed，设置新的位置为选中状态
                                    if (momentPic.appSelected) {
                                        deleteSelectPic = true;
                                    }
                                    iterator.remove();
                                }
                            }

                            // If nothing was added and the marked picture was kept, the old mark
                            // stays and the same page is shown again.
                            if (changed || deleteSelectPic) {
                                for (MomentPic momentPic : selectPics) {
                                    momentPic.appSelected = false;
                                }
                                if (changed) {
                                    // Falls back to the first page when no added picture is
                                    // known.
                                    if (firstAddPosition >= 0 && firstAddPosition < pics.size()) {
                                        // Opens the pager on the first newly added picture.
                                        selectedPics.get(pics.get(firstAddPosition)).appSelected = true;
                                    } else {
                                        selectPics.get(0).appSelected = true;
                                    }
                                } else {
                                    // The marked picture was removed and nothing was added, so the
                                    // first remaining picture is marked. The list is non-empty
                                    // because every returned path is now in the map.
                                    selectPics.get(0).appSelected = true;
                                }
                            }
                            pagerAdapter.setPics(selectPics);
                            showCurrentPage();
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int i, @NonNull String o) {
                        // 点了取消退出
                        if (selectedPics.size() <= 0) {
                            finish();
                        } else {
                            // Previous picks and their mark remain, so the last page is shown
                            // again.
                            showCurrentPage();
                        }
                    }
                })
                .start();
    }

    /**
     * Saves confirmed during the current Next press.
     */
    int uploadedCount;

    // 显示当前页
    private void showCurrentPage() {
        // The page is the index of the first marked entry; e.g. marks false, true, false give page
        // 1.
        Set<Map.Entry<String, MomentPic>> entries = selectedPics.entrySet();
        int page = 0;
        for (final Map.Entry<String, MomentPic> entry : entries) {
            MomentPic momentPic = entry.getValue();
            if (momentPic.appSelected) {
                break;
            }
            page++;
        }

        viewPager.setCurrentItem(page);
        // Set directly because setCurrentItem to the page already shown does not fire
        // onPageSelected.
        currentPosition = page;
        currentPic = pagerAdapter.getPic(page);
        fireCheckBox.setChecked(currentPic.fire);
        picTitle.setText((page + 1) + "/" + pagerAdapter.getCount());

        // 多于一张图片时显示提示
        if (pagerAdapter.getCount() > 1) {
            tipsAddLabel.setVisibility(View.VISIBLE);
        }

        refreshResetVisibility();
    }

}
