/*
 * Lets the user view, reorder, delete and import their custom stickers in a five-column grid.
 * emojiUrls holds the list as it was last loaded from or saved to the server. smileyItems is
 * rebuilt from emojiUrls and is what the adapter shows. Reorders and deletions in edit mode change
 * only the adapter's items until the right button saves the whole ordered list. Import picks
 * images, uploads them to Aliyun, registers the returned URLs with addEmojis and appends them.
 * After each successful load, save or import, SmileyManager's sticker list is replaced with the
 * current URLs.
 */
package club.brivoza.app.nim.ui.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.manager.AlbumPicker;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.NimServiceController;
import club.brivoza.app.nim.model.SmileyItem;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.nim.ui.adapter.GridSpacingItemDecoration;
import club.brivoza.app.nim.ui.adapter.SmileyEditAdapter;
import club.brivoza.app.photo.ui.AliyunUploader;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SmileyEditActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    RecyclerView emojiGrid;
    SmileyEditAdapter smileyAdapter;

    TextView rightButton, leftButton;

    View importButton;

    /**
     * The saved order of sticker URLs. Each rebuild of the grid starts from this list, which is
     * why discarding edits needs no undo step.
     */
    ArrayList<String> emojiUrls = new ArrayList<>();
    /**
     * Wraps each URL together with its edit flag; rebuildSmileyItems hands this list to the
     * adapter.
     */
    ArrayList<SmileyItem> smileyItems = new ArrayList<>();

    /**
     * editMode enables dragging and the delete icons. modified records unsaved reorders or
     * deletions. tipShown limits the drag tip to one showing per activity instance.
     */
    private boolean editMode = false;
    private boolean modified = false;
    private boolean tipShown = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_smiley_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Cell width is a fifth of the screen width minus 2 dp. For example, a 1080 px screen at
        // density 3 gives (1080 - 6) / 5, about 214 px per cell.
        smileyAdapter = new SmileyEditAdapter(getActivity(), (AppUtils.getScreenWidth() - AppUtils.dipToPx(2.0f)) / 5);
        smileyAdapter.setOnItemChildClickListener(this);
        emojiGrid = mRootView.findViewById(R.id.recyclerView);
        emojiGrid.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        emojiGrid.setAdapter(smileyAdapter);
        // Half-dp gaps between cells, with a column count of five to match the layout manager.
        GridSpacingItemDecoration layoutDecoration = new GridSpacingItemDecoration(5);
        layoutDecoration.setSpacing(AppUtils.dipToPx(0.5f), AppUtils.dipToPx(0.5f));
        emojiGrid.addItemDecoration(layoutDecoration);

        leftButton = mRootView.findViewById(R.id.btn_left);
        rightButton = mRootView.findViewById(R.id.btn_right);

        importButton = mRootView.findViewById(R.id.btn_import);

        // Dragging is attached once here; editMode decides for each gesture whether it is allowed.
        setupDragSort();
    }

    @Override
    protected void initListener() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        importButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The progress indicator is hidden in onFinish, which covers both success and failure.
        showProgress();
        NimComponents.getNimController().getEmojiList(new ApiCallback<SEmojiResult>() {
            @Override
            public void onSuccess(SEmojiResult result) {
                // A null result or a null list leaves the grid as it was.
                if (result != null && result.emojis != null) {
                    emojiUrls = result.emojis;
                    rebuildSmileyItems(false);

                    // Keeps SmileyManager's sticker set in step with the list the server returned.
                    SmileyManager.getInstance().setSticker(result.emojis);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode before it leaves the screen; the screen finishes only when edit
        // mode is off.
        if (editMode) {
            if (modified) {
                DialogFactory factory = new DialogFactory(getActivity());
                factory.setTitle("");
                factory.setMessage("你还没保存本次修改，确定放弃吗？");
                factory.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        // Discarding rebuilds from emojiUrls, which drops reorders and deletions
                        // because those changed only the adapter's items.
                        editMode = false;

                        rebuildSmileyItems(false);

                        updateButtons();
                    }
                });
                factory.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                        // Keeping the changes reuses the right button's save path, which still
                        // sees editMode and modified set.
                        rightButton.performClick();
                    }
                });
                Dialog dialog = factory.create();
                dialog.show();
                VdsAgent.showDialog(dialog);
            } else {
                // There are no changes, so edit mode ends without asking.
                editMode = false;
                rebuildSmileyItems(false);

                updateButtons();
            }
        } else {
            finish();
        }
    }

    private void showTip() {
        // The tip is shown at most once per activity instance, the first time edit mode is
        // entered.
        if (!tipShown) {
            tipShown = true;
            View mTipView = mRootView.findViewById(R.id.tip_smiley);
            mTipView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTipView, View.VISIBLE);
            if (mTipView.getVisibility() == View.VISIBLE) {
                // The tip stays fully visible for 1.5 s and fades out over 400 ms. It is then set
                // GONE so that it no longer takes layout space.
                mTipView.animate().alpha(0f).setDuration(400).setStartDelay(1500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTipView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mTipView, View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    private void setupDragSort() {
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Outside edit mode no movement flags are returned, so dragging does
                        // nothing; swiping is never enabled.
                        if (editMode) {
                            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            int swipeFlags = 0;
                            return makeMovementFlags(dragFlags, swipeFlags);
                        }

                        return 0;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        boolean ret = true;
                        int fromPosition = source.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        // A target at or past the end of the data list is refused, and the list is
                        // left unchanged.
                        if (toPosition >= smileyAdapter.getData().size()) {
                            ret = false;
                        } else {
                            // Adjacent swaps shift the item one step at a time. For example,
                            // moving index 1 to index 3 in A B C D gives A C B D, then A C D B.
                            if (fromPosition < toPosition) {
                                for (int i = fromPosition; i < toPosition; i++) {
                                    Collections.swap(smileyAdapter.getData(), i, i + 1);
                                }
                            } else {
                                for (int i = fromPosition; i > toPosition; i--) {
                                    Collections.swap(smileyAdapter.getData(), i, i - 1);
                                }
                            }

                            // Only the adapter's data changes here; emojiUrls keeps the saved
                            // order until a save succeeds.
                            smileyAdapter.notifyItemMoved(fromPosition, toPosition);

                            modified = true;
                        }

                        return ret;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // 侧滑删除不做任何处理
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);

                    }
                });
        mItemTouchHelper.attachToRecyclerView(emojiGrid);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The left button behaves like back, including the unsaved-changes prompt.
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightButton) {
            if (editMode) {
                if (modified) {
                    showProgress();

                    // This local list shadows the field and is read from the adapter data, so it
                    // reflects both drags and deletions. The field is overwritten from it only
                    // after the server accepts the update.
                    ArrayList<String> emojiUrls = new ArrayList<>();
                    for (SmileyItem item : smileyAdapter.getData()) {
                        emojiUrls.add(item.url);
                    }

                    NimServiceController.updateEmojis(
                            emojiUrls,
                            new ApiCallback<CommonResult>() {
                                @Override
                                public void onSuccess(CommonResult result) {
                                    ToastUtils.showShort("");

                                    editMode = false;
                                    modified = false;
                                    updateButtons();

                                    // Copies into the field in place rather than reassigning it,
                                    // then rebuilds the grid from the accepted order.
                                    SmileyEditActivity.this.emojiUrls.clear();
                                    SmileyEditActivity.this.emojiUrls.addAll(emojiUrls);
                                    rebuildSmileyItems(false);

                                    SmileyManager.getInstance().setSticker(SmileyEditActivity.this.emojiUrls);
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    // On failure, editMode and modified stay set, so the edits
                                    // remain and the save can be tried again.
                                    ToastUtils.showShort(status.getMessage());
                                }

                                @Override
                                public void onFinish() {
                                    hideProgress();
                                }
                            }
                    );
                } else {
                    // There is nothing to save, so edit mode ends and the items are rebuilt
                    // without edit flags.
                    editMode = false;
                    rebuildSmileyItems(false);

                    updateButtons();
                }
            } else {
                // Entering edit mode flags the existing items rather than rebuilding them, then
                // hides import and shows the drag tip.
                editMode = true;

                refreshEditState();

                updateButtons();

                showTip();
            }
        } else if (v == importButton) {
            AlbumPicker.importEmoticons(getActivity(), new Action<ArrayList<AlbumFile>>() {
                @Override
                public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                    // A null or empty selection starts no upload.
                    if (result != null && !result.isEmpty()) {
                        ArrayList<String> imagePaths = new ArrayList<>();
                        for (AlbumFile file : result) {
                            imagePaths.add(file.getPath());
                        }
                        if (imagePaths != null) {

                            ArrayList<File> files = new ArrayList<>();
                            for (String path : imagePaths) {
                                files.add(new File(path));
                            }

                            showProgress();
                            // Two requests run in a row: the files go to Aliyun first, then the
                            // returned URLs are registered with addEmojis. Progress stays shown
                            // until the second request finishes or either one fails.
                            AliyunUploader.Companion.uploadFiles(
                                    SmileyEditActivity.this.getActivity(),
                                    EnumUploadAliyunType.IM_EMOJI_CUSTOM,
                                    files,
                                    new ApiCallback<ArrayList<String>>() {
                                        @Override
                                        public void onSuccess(ArrayList<String> uploadedUrls) {
                                            NimComponents.getNimController().addEmojis(uploadedUrls, new ApiCallback<CommonResult>() {
                                                @Override
                                                public void onSuccess(CommonResult result) {
                                                    hideProgress();

                                                    // The URLs are appended only after the server
                                                    // confirms, so new stickers go at the end of the
                                                    // saved list.
                                                    emojiUrls.addAll(uploadedUrls);
                                                    rebuildSmileyItems(false);
                                                    SmileyManager.getInstance().setSticker(emojiUrls);

                                                    ToastUtils.showShort("");
                                                }

                                                @Override
                                                public void onFailed(APIStatus status) {
                                                    ToastUtils.showShort(status.getMessage());
                                                    hideProgress();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(APIStatus status) {
                                            ToastUtils.showShort(status.getMessage());
                                            hideProgress();
                                        }
                                    }
                            );
                        }
                    }
                }
            });
        }
    }

    private void updateButtons() {
        // Import is offered only outside edit mode, and both button labels switch with the mode.
        if (editMode) {
            rightButton.setText("");
            leftButton.setText("");

            importButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(importButton, View.GONE);
        } else {
            rightButton.setText("");
            leftButton.setText("");

            importButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(importButton, View.VISIBLE);
        }
    }

    private void refreshEditState() {
        // Changes the flags on the current items in place and redraws, which keeps any order the
        // user has set.
        for (SmileyItem item : smileyItems) {
            item._isEdit = editMode;
        }
        smileyAdapter.notifyDataSetChanged();
    }

    private void rebuildSmileyItems(boolean isEdit) {
        // Each call discards the working items and wraps every URL in emojiUrls again, in the
        // saved order.
        smileyItems.clear();
        for (String url : emojiUrls) {
            SmileyItem item = new SmileyItem();
            item._isEdit = isEdit;
            item.url = url;
            smileyItems.add(item);
        }
        smileyAdapter.setNewData(smileyItems);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        // Only the delete icon acts. The item leaves the adapter's data, while emojiUrls stays
        // untouched until a save.
        if (viewId == R.id.smiley_del) {
            adapter.remove(position);
            modified = true;
        }
    }
}
