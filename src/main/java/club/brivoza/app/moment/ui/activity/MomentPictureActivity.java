/*
 * Lets the user go through a set of moment pictures one at a time. For each picture they can set a
 * fire flag, pin short text tags on the preview, and add or drop pictures through a multi-choice
 * album. The list then goes back to the caller. picMap holds the real pictures in insertion order,
 * keyed by path. The picture whose appSelected flag is set is the one refreshPreview draws, and
 * the adapter gets that order plus a trailing placeholder while fewer than nine remain. Before the
 * shown picture changes, the tag positions on the layout are saved into its dragPoints, because
 * refreshPreview clears and rebuilds the tags. On finish, each picture's points become labels
 * given as fractions of the preview size that refreshPreview stored on it.
 */
package club.brivoza.app.moment.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.MomentPicLabel;
import club.brivoza.app.moment.ui.adapter.PicSelectAdapter;
import club.brivoza.app.moment.ui.view.DragPoint;
import club.brivoza.app.moment.ui.view.DragTagLayout;
import club.brivoza.app.moment.ui.view.TagViewItem;
import club.brivoza.app.utils.ImageFileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CommonDialog;
import com.netease.nim.uikit.common.util.string.StringUtil;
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

/**
 * Acts as the listener for its own buttons, for thumbnail taps and deletes reported by the
 * adapter, and for taps on the tag layout.
 */
public class MomentPictureActivity extends AppBaseActivity implements View.OnClickListener,
        PicSelectAdapter.PicSelectListener, DragTagLayout.OnTagActionListener {
    /**
     * Extra key for the incoming list, which may include a placeholder entry, and also for the
     * list returned with RESULT_OK.
     */
    public static String EXTRA_PIC_LIST = "PIC_LIST";
    /**
     * Extra key for the adapter index the user tapped. When it is absent, the default -1 leaves no
     * picture current, so the album opens once layout is done.
     */
    public static String EXTRA_CLICK_POSITION = "CLICK_POSITION";
    /**
     * Request code handed to the album picker and compared in onActivityResult.
     */
    private static int REQUEST_CODE_ALBUM = 10000;


    PicSelectAdapter selPicsAdapter;
    RecyclerView selPicsList;

    ImageView momentImage;
    CheckBox fireCheckBox;

    DragTagLayout dragTagLayout;
    View tipsAddLabel;

    /**
     * Real pictures keyed by image path, in insertion order. The placeholder is never stored here,
     * so the size is the picture count. Album additions land at the end, which is how the newest
     * one is found.
     */
    LinkedHashMap<String, MomentPic> picMap = new LinkedHashMap<>();

    /**
     * 占位的图片，在达不到最大图片数量时显示在图片列表的最后一个
     */
    MomentPic addPicPlaceholder = new MomentPic(true);
    /**
     * This can be the placeholder only when the editor is opened on it (initData).
     */
    MomentPic currentPic;

    /**
     * Measured size of the preview container, set in onPageViewLayout. Until then both are 0, and
     * a preview sized from them would be 0 by 0.
     */
    int imgContainerWidth;
    int imgContainerHeight;

    View tagInputLayout;
    EditText tagEditText;

    /**
     * Tap position on the tag layout saved by onTagAction. It becomes the new tag's point when the
     * input is confirmed.
     */
    float touchX;
    float touchY;
    /**
     * Read by refreshPreview to decide whether the add-tag hint shows. It is set true once the
     * input has focus.
     */
    boolean tagInputVisible = false;
    /**
     * Most tags per picture. onTagAction refuses to open input when the layout already holds this
     * many.
     */
    private static final int TAG_COUNT_LIMIT = 5;
    /**
     * Most characters in a tag. The text watcher trims to it and the confirm handler checks it
     * again.
     */
    private static final int TAG_TEXT_LIMIT = 8;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_picture;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        fireCheckBox = (CheckBox) mRootView.findViewById(R.id.cb_is_fired);
        tipsAddLabel = mRootView.findViewById(R.id.tips_add_label);

        tagEditText = (EditText) mRootView.findViewById(R.id.edit_tag);
        tagInputLayout = mRootView.findViewById(R.id.ll_input_tag);

        dragTagLayout = (DragTagLayout) mRootView.findViewById(R.id.img_dragtag);
        // Taps on the tag layout arrive in onTagAction, with a flag saying whether a tag was hit.
        dragTagLayout.setListener(this);

        momentImage = (ImageView) mRootView.findViewById(R.id.img_moment);

        selPicsAdapter = new PicSelectAdapter(this);

        // The thumbnail strip scrolls horizontally, and the adapter reports taps and deletes back
        // through PicSelectListener.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selPicsList = (RecyclerView)mRootView.findViewById(R.id.rv_sel_pics);
        selPicsList.setLayoutManager(layoutManager);
        selPicsList.setAdapter(selPicsAdapter);
    }

    @Override
    protected void initListener() {
        // Cancel closes without a result. Next builds and returns the result. tag_cancel and
        // tag_sure close or confirm the tag input panel.
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);
        mRootView.findViewById(R.id.tag_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.tag_sure).setOnClickListener(this);

        fireCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // currentPic is null until a picture is current, so toggles before that are not
                // stored. Because other code calls setChecked, this listener also runs then,
                // writing the value into whatever currentPic is at that moment.
                if (null != currentPic) {
                    currentPic.fire = checked;
                }
            }
        });

        // A long press on the tag layout asks for confirmation and only then removes the layout's
        // current tag. Returning true consumes the press.
        dragTagLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final CommonDialog dialog = new CommonDialog(MomentPictureActivity.this);
                dialog.setTitle("删除标签");
                dialog.setMessage("你要删除当前标签吗？");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dragTagLayout.removeCurrentTag();
                    }
                });
                dialog.create().show();
                return true;
            }
        });

        tagEditText.addTextChangedListener(new TextWatcher() {
            int max = TAG_TEXT_LIMIT;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims anything past the limit; for example, pasting ten characters keeps the
                // first eight. The delete re-enters this watcher, but the length is then exactly
                // the limit, so it stops after one pass.
                if (editable.length() > max) {
                    editable.delete(max, editable.length());
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The caller's list goes to the adapter unchanged, placeholder included, while only real
        // pictures enter picMap.
        ArrayList<MomentPic> momentPicList = (ArrayList<MomentPic>) getIntent().getSerializableExtra(EXTRA_PIC_LIST);
        int clickIndex = getIntent().getIntExtra(EXTRA_CLICK_POSITION, -1);

        for (MomentPic pic : momentPicList) {
            if (!pic.appIsNew) {
                picMap.put(pic.appImgPath, pic);
            }
        }

        // The tapped entry becomes current and selected so refreshPreview shows it. If it is the
        // placeholder, onPageViewLayout opens the album instead.
        if (clickIndex >= 0) {
            currentPic = momentPicList.get(clickIndex);
            currentPic.appSelected = true;
        }

        selPicsAdapter.setNewData(momentPicList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_next:
                // The result follows picMap order, not the adapter list.
                List<MomentPic> picList = new ArrayList<>();
                for (Map.Entry<String, MomentPic> entry : picMap.entrySet()) {
                    MomentPic pic = entry.getValue();
                    if (pic.appIsNew) {
                        continue;
                    }
                    // The shown picture's tags live only on the layout until now, so they are
                    // copied in before conversion, and the flag is cleared for the caller.
                    if (pic.appSelected) {
                        pic.dragPoints = dragTagLayout.getPoints();
                        pic.appSelected = false;
                    }
                    // Pictures without saved points keep whatever labels they already had.
                    // Pictures with points get their labels rebuilt from scratch.
                    if ((pic.dragPoints != null)) {
                        pic.labels = new ArrayList<>();
                        for (DragPoint point : pic.dragPoints) {
                            MomentPicLabel label = new MomentPicLabel();

                            // Half the tag view height, integer-divided, so the stored y is the
                            // tag's vertical middle rather than its top. Example: point y 100,
                            // view height 40, preview height 600 gives (100 + 20) / 600 = 0.2.
                            int textMarkSubtract = point.viewHeight / 2;
                            label.direction = point.direction;
                            label.label = point.label;
                            //计算标签相对于预览容器的百分比
                            label.y = new Float((point.y + textMarkSubtract) / (float) pic.appFileHeight);
                            // Direction 0 anchors the label at the tag's left edge; any other
                            // direction anchors it at the right edge by adding the view width.
                            // Example: x 300 and width 120 on a 900-wide preview give 0.333 for
                            // direction 0 and 0.467 otherwise. The denominators are the preview
                            // size refreshPreview stored, so the fractions are relative to the
                            // preview, not the file.
                            if (point.direction == 0) {
                                label.x = new Float(point.x / (float) pic.appFileWidth);
                            } else {
                                label.x = new Float((point.x + point.viewWidth) / (float) pic.appFileWidth);
                            }

                            pic.labels.add(label);
                        }
                    }

                    picList.add(pic);
                }
                // The placeholder is appended while there are fewer than nine pictures, matching
                // the album's selection cap.
                if (picList.size() < 9) {
                    picList.add(addPicPlaceholder);
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_PIC_LIST, (ArrayList<MomentPic>) picList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tag_cancel:
                clearTagInput();
                break;
            case R.id.tag_sure:
                // Empty text is refused with a toast, and the length check repeats the watcher's
                // limit.
                String textString = tagEditText.getText().toString();
                if (TextUtils.isEmpty(textString)) {
                    ToastUtils.showShort("请输入标签文案");
                    return;
                }
                if (textString.length() > TAG_TEXT_LIMIT) {
                    ToastUtils.showShort("标签文案在8个字以内");
                    return;
                }
                TagViewItem tagViewItem = new TagViewItem(this);
                tagViewItem.setLabelText(textString);
                // A new tag starts at the last tap position with direction 0, which the finish
                // step treats as left-anchored.
                DragPoint point = new DragPoint(touchX, touchY, textString, 0);

                dragTagLayout.addTagView(tagViewItem, point);
                clearTagInput();
                break;
        }

    }

    @Override
    public void onPicClick(MomentPic pic) {
        // For the placeholder, the album opens and the selection, currentPic included, is left
        // unchanged: a cancelled album keeps the shown picture current.
        if (pic.appIsNew) {
            // Current paths are passed so they appear pre-checked in the album. The selection is
            // left alone until the album returns.
            ArrayList<String> picList = new ArrayList<>();
            for (Map.Entry<String, MomentPic> entry : picMap.entrySet()) {
                picList.add(entry.getKey());
            }
            openAlbum(picList);
            return;
        }
        // currentPic is set before setChecked, so the checkbox listener writes the new picture's
        // own flag back to it and not onto the previous picture.
        currentPic = pic;
        fireCheckBox.setChecked(currentPic.fire);
        // The outgoing picture's tags are saved from the layout before the flags are cleared.
        // refreshPreview removes all tags from the layout, so without this step they would be
        // lost.
        for (Map.Entry<String, MomentPic> entry : picMap.entrySet()) {
            MomentPic momentPic = entry.getValue();
            if (momentPic.appSelected) {
                momentPic.dragPoints = dragTagLayout.getPoints();
            }
            momentPic.appSelected = false;
        }
        pic.appSelected = true;

        selPicsAdapter.notifyDataSetChanged();

        refreshPreview();
    }

    @Override
    public void onPicDelete(final MomentPic pic) {
        // Nothing happens until some picture is current. With one picture left, deletion is
        // refused, so at least two exist here and at least one remains after removal, which keeps
        // get(0) below in range.
        if (null != currentPic) {
            if (picMap.size() <= 1) {
                ToastUtils.showShort("至少保留一张照片才能编辑");
            } else {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle("删除照片");
                dialog.setMessage("你要删除当前照片吗？");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // One pass finds the map key of the deleted picture by identity, saves the
                        // shown picture's tags, and copies the order into a fresh list for the
                        // adapter.
                        Iterator<Map.Entry<String, MomentPic>> iterator = picMap.entrySet().iterator();
                        String path = null;
                        ArrayList<MomentPic> pictureList = new ArrayList<>();
                        while (iterator.hasNext()) {
                            Map.Entry<String, MomentPic> entry = iterator.next();
                            MomentPic pictureItem = entry.getValue();
                            //要删除的图片
                            if (pic == pictureItem) {
                                path = entry.getKey();
                            }

                            if (pictureItem.appSelected) {
                                pictureItem.dragPoints = dragTagLayout.getPoints();
                            }
                            pictureList.add(pictureItem);
                        }
                        // Removal waits until after the loop because the map was being iterated.
                        if (path != null) {
                            picMap.remove(path);//去掉要删除的图片
                            pictureList.remove(pic);
                        }
                        if (currentPic == pic) {
                            //如果删除的照片是当前显示的照片，则默认设置列表中的第一张为当前需要显示的照片
                            currentPic = pictureList.get(0);
                            currentPic.appSelected = true;
                        }
                        if (pictureList.size() < 9) {
                            pictureList.add(addPicPlaceholder);
                        }

                        // Runs after currentPic is updated, so the listener writes to the picture
                        // now shown.
                        fireCheckBox.setChecked(currentPic.fire);

                        selPicsAdapter.setNewData(pictureList);
                        refreshPreview();
                    }
                });

                dialog.create().show();
            }
        }
    }

    private void openAlbum(ArrayList<String> path) {
        // Existing paths become pre-checked entries, so the album returns the whole wanted set,
        // not just additions. The result handler relies on this to drop pictures the user
        // unchecked.
        ArrayList<AlbumFile> checkedList = new ArrayList<>();
        for (String p : path) {
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(p);
            checkedList.add(albumFile);
        }

        Widget widget = Widget.newDarkBuilder(this)
                .title("图片")
                .statusBarColor(getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(Color.WHITE, getResources().getColor(R.color.colorPrimary))
                .build();
        // Multi-choice picker with camera, capped at nine, matching the placeholder rule.
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .widget(widget)
                .requestCode(REQUEST_CODE_ALBUM)
                .selectCount(9)
                .checkedList(checkedList)
                .onResult(new Action() {
                    @Override
                    public void onAction(int requestCode, @NonNull Object result) {
                        ArrayList<AlbumFile> albumFileList = (ArrayList<AlbumFile>) result;
                        ArrayList<String> pathList = new ArrayList<>();
                        for (AlbumFile albumFile : albumFileList) {
                            pathList.add(albumFile.getPath());
                        }
                        // An empty result changes nothing.
                        if (!pathList.isEmpty()) {
                            boolean hasAdd = false;
                            // Paths not yet known get a fresh MomentPic appended at the end of the
                            // map.
                            for (int idx = 0; idx < pathList.size(); idx++) {
                                String path = pathList.get(idx);
                                if (!picMap.containsKey(path)) {
                                    File file = new File(path);
                                    MomentPic pic = new MomentPic();
                                    pic.appImgPath = file.getPath();
                                    picMap.put(path, pic);
                                    hasAdd = true;
                                }
                            }

                            // A second pass removes map entries that are not in the result, noting
                            // whether the shown picture was among them. If the shown picture
                            // survives, its tags are saved. Example: map a, b (shown), result b, c
                            // gives c added, a removed, and b's tags saved.
                            ArrayList<MomentPic> pictureList = new ArrayList<>();
                            Iterator<Map.Entry<String, MomentPic>> iterator = picMap.entrySet().iterator();
                            boolean hasRemoveSelected = false;
                            while (iterator.hasNext()) {
                                Map.Entry<String, MomentPic> entry = iterator.next();
                                MomentPic pictureItem = entry.getValue();

                                if (!pathList.contains(entry.getKey())) {
                                    if (pictureItem.appSelected) {
                                        hasRemoveSelected = true;
                                    }
                                    //移除
                                    iterator.remove();
                                    continue;
                                }

                                if (pictureItem.appSelected) {
                                    pictureItem.dragPoints = dragTagLayout.getPoints();
                                }
                                pictureList.add(pictureItem);
                            }

                            // Selection moves only when something was added, to the last entry
                            // (the newest addition, since the map keeps insertion order), or when
                            // the shown picture was removed, to the first entry. Every result path
                            // is in the map by now, so the list is not empty. In the example, c
                            // becomes the shown picture.
                            if (hasAdd || hasRemoveSelected) {
                                for (MomentPic pictureItem : pictureList) {
                                    pictureItem.appSelected = false;
                                }
                                //如果有添加新照片或者删除了当前照片，则应用选中最新照片，否则选中第一张
                                if (hasAdd) {
                                    pictureList.get(pictureList.size() - 1).appSelected = true;
                                } else {
                                    pictureList.get(0).appSelected = true;
                                }
                            }

                            if (pictureList.size() < 9) {
                                pictureList.add(addPicPlaceholder);
                            }

                            selPicsAdapter.setNewData(pictureList);
                            refreshPreview();

                            // currentPic follows the selected flag, and the checkbox is synced to
                            // it.
                            for (MomentPic pictureItem : pictureList) {
                                if (pictureItem.appSelected) {
                                    currentPic = pictureItem;
                                    fireCheckBox.setChecked(currentPic.fire);
                                }
                            }
                        }
                    }
                })
                .onCancel(new Action() {
                    @Override
                    public void onAction(int requestCode, @NonNull Object result) {
                        // Cancelling with no pictures closes the editor, since there is nothing to
                        // show. Otherwise the current view is redrawn.
                        if (picMap.size() <= 0) {
                            finish();
                        } else {
                            selPicsAdapter.notifyDataSetChanged();
                            refreshPreview();
                        }
                    }
                })
                .start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> pathList = new ArrayList<>();
                if (!pathList.isEmpty()) {
                    boolean hasAdd = false;
                    for (int idx = 0; idx < pathList.size(); idx++) {
                        String path = pathList.get(idx);
                        if (!picMap.containsKey(path)) {
                            File file = new File(path);
                            MomentPic pic = new MomentPic();
                            pic.appImgPath = file.getPath();
                            picMap.put(path, pic);
                            hasAdd = true;
                        }
                    }

                    ArrayList<MomentPic> pictureList = new ArrayList<>();
                    Iterator<Map.Entry<String, MomentPic>> iterator = picMap.entrySet().iterator();
                    boolean hasRemoveSelected = false;
                    while (iterator.hasNext()) {
                        Map.Entry<String, MomentPic> entry = iterator.next();
                        MomentPic pictureItem = entry.getValue();

                        if (!pathList.contains(entry.getKey())) {
                            if (pictureItem.appSelected) {
                                hasRemoveSelected = true;
                            }
                            //移除
                            iterator.remove();
                            continue;
                        }

                        if (pictureItem.appSelected) {
                            pictureItem.dragPoints = dragTagLayout.getPoints();
                        }
                        pictureList.add(pictureItem);
                    }

                    if (hasAdd || hasRemoveSelected) {
                        for (MomentPic pictureItem : pictureList) {
                            pictureItem.appSelected = false;
                        }
                        //如果有添加新照片或者删除了当前照片，则应用选中最新照片，否则选中第一张
                        if (hasAdd) {
                            pictureList.get(pictureList.size() - 1).appSelected = true;
                        } else {
                            pictureList.get(0).appSelected = true;
                        }
                    }

                    if (pictureList.size() < 9) {
                        pictureList.add(addPicPlaceholder);
                    }

                    selPicsAdapter.setNewData(pictureList);
                    refreshPreview();

                    for (MomentPic pictureItem : pictureList) {
                        if (pictureItem.appSelected) {
                            currentPic = pictureItem;
                            fireCheckBox.setChecked(currentPic.fire);
                        }
                    }
                }
            } else {
                if (picMap.size() <= 0) {
                    finish();//防止没有选择图片时，界面无展示
                } else {
                    // When pictures remain, the existing selection is simply redrawn.
                    selPicsAdapter.notifyDataSetChanged();
                    refreshPreview();
                }
            }
        }
    }

    @Override
    protected void onPageViewLayout() {
        // Measured sizes are only valid after layout, which is why the first preview or album
        // launch happens here and not in initData.
        imgContainerWidth = mRootView.findViewById(R.id.img_container).getMeasuredWidth();
        imgContainerHeight = mRootView.findViewById(R.id.img_container).getMeasuredHeight();

        // With no current picture, or with the placeholder tapped by the caller, there is nothing
        // to preview yet, so the album opens with the existing paths pre-checked.
        if (null == currentPic || currentPic.appIsNew) {
            ArrayList<String> picList = new ArrayList<>();
            for (Map.Entry<String, MomentPic> entry : picMap.entrySet()) {
                picList.add(entry.getKey());
            }
            openAlbum(picList);
        } else {
            refreshPreview();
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
        // A posted moment ends this editor. Other actions go to the base handler.
        if (Constants.BroadcastActions.MOMENT_POST.equalsIgnoreCase(action)) {
            finish();
            return;
        }
        super.onReceiveBroadcast(action, intent);
    }

    private void refreshPreview() {
        // The hint shows unless tag input has been opened.
        if (!tagInputVisible) {
            tipsAddLabel.setVisibility(View.VISIBLE);
        } else {
            tipsAddLabel.setVisibility(View.GONE);
        }

        // Only the first picture with appSelected set is drawn. The loop breaks after it, also
        // when its path is empty.
        for (Map.Entry<String, MomentPic> entry : picMap.entrySet()) {
            MomentPic pic = entry.getValue();
            if (pic.appSelected) {
                fireCheckBox.setChecked(pic.fire);
                if (StringUtil.isEmpty(pic.appImgPath)) {
                    break;
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Reads only the bounds into opt without decoding pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pic.appImgPath, opt);
                //获取图片的旋转角度
                int rotateDegree = ImageFileUtils.readExifRotation(pic.appImgPath);
                int picWidth = opt.outWidth;
                int picHeight = opt.outHeight;

                /**
                 * 判断当前图片需要旋转的角度
                 * 影响照片宽高，所以在没旋转的情况下获取的照片宽高和实际可能不一样
                 */
                if (rotateDegree == 90 || rotateDegree == 270) {
                    picWidth = opt.outHeight;
                    picHeight = opt.outWidth;
                }

                //按图片宽高比缩放到预览容器内
                int viewWidth = imgContainerWidth;
                int viewHeight = imgContainerHeight;
                // The picture is fitted by orientation. A landscape picture takes the full
                // container width and a proportional height: 4000x3000 in a 1080-wide container
                // gives round(1080 * 0.75) = 810. A portrait picture takes the full height:
                // 3000x4000 in a 1200-high container gives width 900. A square picture gets its
                // height equal to the container width.
                if (picWidth > picHeight) {
                    viewHeight = Math.round(imgContainerWidth * ((float) picHeight / picWidth));
                } else if (picWidth == picHeight) {
                    viewHeight = viewWidth;
                } else {
                    viewWidth = Math.round(imgContainerHeight * ((float) picWidth / picHeight));
                }

                // The image and the tag layout get the same size, so tag coordinates line up with
                // the picture.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) momentImage.getLayoutParams();
                params.height = viewHeight;
                params.width = viewWidth;
                momentImage.setLayoutParams(params);

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) dragTagLayout.getLayoutParams();
                params2.height = viewHeight;
                params2.width = viewWidth;
                dragTagLayout.setLayoutParams(params2);

                // Stored on the picture as the denominators for the label fractions computed on
                // finish.
                pic.appFileWidth = viewWidth;
                pic.appFileHeight = viewHeight;

                // centerCrop with override to the computed size fills the view at exactly that
                // size, and dontAnimate skips any transition when switching pictures.
                RequestOptions o = new RequestOptions()
                        .centerCrop()
                        .dontAnimate();
                o.override(viewWidth, viewHeight);

                Glide.with(this)
                        .load(pic.appImgPath)
                        .apply(o)
                        .into(momentImage);

                // The layout holds one picture's tags at a time, so it is cleared and rebuilt from
                // the saved points. Callers must save the outgoing picture's points before calling
                // this.
                dragTagLayout.removeAllTags();
                if (null != pic.dragPoints) {
                    for (DragPoint p : pic.dragPoints) {
                        TagViewItem tagViewItem = new TagViewItem(this);
                        tagViewItem.setLabelText(p.label);

                        dragTagLayout.addTagView(tagViewItem, p);
                        Log.e("devlog", "切换图片时构造: " + p.toString());
                    }
                }

                break;
            }//if selected
        }//for
    }

    @Override
    public void onTagAction(boolean onTag, float x, float y) {
        // A tap on empty space opens tag input. It is refused once the picture shows
        // TAG_COUNT_LIMIT tags.
        if (!onTag) {
            if (dragTagLayout.getPoints().size() >= TAG_COUNT_LIMIT) {
                return;
            }
            this.touchX = x;
            this.touchY = y;

            // The input panel swallows all touches, so taps on it do not reach the tag layout or
            // image beneath.
            tagInputLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            tagInputLayout.setVisibility(View.VISIBLE);
            // Focus and the keyboard are requested 100 ms later, after the panel has become
            // visible, and the hint flag flips at the same time.
            tagInputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tagEditText.requestFocus();
                    tagInputVisible = true;
                    AndroidUtils.showSoftInput(MomentPictureActivity.this, tagEditText, false);
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the tag input and keyboard before the default back handling.
        clearTagInput();
        super.onBackPressed();
    }

    /**
     * Empties the tag text, hides the input panel and the keyboard. It is used by cancel, confirm
     * and back.
     */
    private void clearTagInput() {
        tagEditText.setText("");
        this.tagInputLayout.setVisibility(View.GONE);
        AndroidUtils.hideSoftInput(this, tagEditText);
    }
}
