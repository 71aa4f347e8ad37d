/*
 * Hosts an editable picture in an IMGView for UploadPictureActivity. On the first onStart it loads
 * the MomentPic's sticker or app image as a Bitmap, shows it, and after a 200 ms delay applies the
 * mode, pen color and pen width that the activity holds. Public methods let the activity apply
 * GPUImage filters, add stickers, undo, redo or clear doodles, switch between the original and
 * edited image, and save the result to a cache file whose path is written into the MomentPic.
 * IMGView edit callbacks are forwarded to the activity's buttons. Every step that needs the
 * activity is skipped when the host is not UploadPictureActivity.
 */
package club.brivoza.app.moment.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.ConfirmCallback;
import club.brivoza.app.photo.ui.DoodleWidthSettings;
import club.brivoza.app.photo.ui.UploadPictureActivity;
import club.brivoza.app.sticker.date.StickerCatalog;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.BitmapSaver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.fragment.BaseFragment;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.io.File;

import io.reactivex.functions.Consumer;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import me.kareluo.imaging.view.IMGView;

public class MomentPictureFragment extends BaseFragment {

    MomentPic momentPic;
    IMGView imageView;
    /**
     * The unfiltered source; every filter starts from it, so filters replace each other instead of
     * stacking.
     */
    Bitmap originalBitmap;//保存原图
    /**
     * The latest filtered result; until a filter is applied it is the same object as
     * originalBitmap.
     */
    Bitmap editedBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_picture;
    }

    @Override
    protected void initView(View rootView) {
        imageView = (IMGView) this.rootView.findViewById(R.id.imgView);
        // These callbacks keep the activity's undo, redo and sticker indicators in step with the
        // IMGView.
        imageView.setOnEditChangedListener(new IMGView.OnEditChangedListener() {
            @Override
            public void onUndoChanged() {
                // The undo indicator follows whether the doodle is empty, not the size of an undo
                // history.
                if (getActivity() instanceof UploadPictureActivity)
                    ((UploadPictureActivity) getActivity()).setLeftUI(imageView.isDoodleEmpty());

            }

            @Override
            public void onRedoChanged() {
                if (getActivity() instanceof UploadPictureActivity)
                    ((UploadPictureActivity) getActivity()).setRightUI(imageView.canRedo());
            }

            @Override
            public void onStickerChanged() {
                if (getActivity() instanceof UploadPictureActivity)
                    ((UploadPictureActivity) getActivity()).isHaveSticker(!imageView.isStickerEmpty());
            }
        });
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        Log.e("devlog", "MomentPictureFragment initData");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("devlog", "MomentPictureFragment onStart");
        if (getArguments() == null) {
            return;
        }
        // Once momentPic is set, later onStart calls do not reload the bitmap and do not replace
        // the shown image.
        if (momentPic != null)
            return;
        momentPic = (MomentPic) getArguments().getSerializable("data");
        // _stickerPic, the path that saveEditedImage writes, is preferred over appImgPath; if both
        // are empty nothing is loaded.
        String url = "";
        if (!TextUtils.isEmpty(momentPic._stickerPic))
            url = momentPic._stickerPic;
        else if (!TextUtils.isEmpty(momentPic.appImgPath))
            url = momentPic.appImgPath;
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // The bitmap is decoded at the appFile dimensions with no animation.
        RequestOptions options = GlideImageLoader.INSTANCE.getOption(true).dontAnimate();
        options.override(momentPic.appFileWidth, momentPic.appFileHeight);
        Glide.with(getActivity())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bmp,
                                                Transition<? super Bitmap> transition) {
                        originalBitmap = bmp;
                        // Both fields point to one bitmap until applyFilter creates a separate
                        // edited copy.
                        editedBitmap = originalBitmap;
                        imageView.setImageBitmap(originalBitmap);
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshCanvas();
                            }
                        }, 200);
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Only the addon's id is passed on to IMGView.
     */
    public void addSticker(Addon addon, StickerCatalog.StickerCallback callback) {
        imageView.addSticker(addon.getId());
    }

    public void applyFilter(GPUImageFilter filter) {
        // Does nothing until onStart's load has delivered originalBitmap.
        if (originalBitmap != null) {
            GPUImage img = new GPUImage(getActivity());
            img.setImage(originalBitmap);
            img.setFilter(filter);
            // Example: applying filter A and then filter B shows only B, because each call filters
            // originalBitmap rather than editedBitmap.
            editedBitmap = img.getBitmapWithFilterApplied(originalBitmap);
            imageView.updateImageBitmap(editedBitmap);
        }
    }

    /**
     * Order is mode, then color, then width; each step is a no-op outside UploadPictureActivity.
     */
    public void refreshCanvas() {
        applyImgMode();
        applyColor();
        applyPaintMode();
    }

    public void applyImgMode() {
        if (getActivity() instanceof UploadPictureActivity)
            imageView.setMode(((UploadPictureActivity) getActivity()).imgMode);
    }

    public void applyColor() {
        if (getActivity() instanceof UploadPictureActivity)
            imageView.setPenColor(getResources().getColor(((UploadPictureActivity) getActivity()).colorId));
    }

    public void applyPaintMode() {
        if (getActivity() instanceof UploadPictureActivity)
            imageView.setPenWidth(DoodleWidthSettings.getInstance().getStrokeWidth(((UploadPictureActivity) getActivity()).paintMode));
    }

    public void confirmClearCanvas() {
        // An empty doodle shows no dialog, and the canvas is left as it is.
        if (!imageView.isDoodleEmpty()) {
            DialogUtils.showConfirmDialog(getActivity(), "温馨提示", "是否确定清空画布?", "取消", "确定", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton button) throws Exception {
                    // Only the RIGHT button clears; any other choice keeps the doodle.
                    switch (button) {
                        case RIGHT:
                            imageView.clearDoodle();
                            break;
                    }
                }
            });
        }
    }

    public void confirmDiscard(final DiscardListener listener) {
        // With a doodle, onDiscarded waits for the RIGHT button; with an empty doodle it is called
        // at once. A null listener is allowed in both cases.
        if (!imageView.isDoodleEmpty()) {
            DialogUtils.showConfirmDialog(getActivity(), "温馨提示", "返回不会保存涂鸦，是否确认放弃？?", "取消", "确定", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton button) throws Exception {
                    switch (button) {
                        case RIGHT:
                            imageView.clearDoodle();
                            if (listener != null) {
                                listener.onDiscarded();
                            }
                            break;
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onDiscarded();
            }
        }
    }

    public void undo() {
        imageView.undoDoodle();
    }

    public void redo() {
        imageView.redoDoodle();
    }

    public boolean isCanvasEmpty() {
        return imageView.isDoodleEmpty();
    }

    public boolean isStickerEmpty() {
        return imageView.canRedo();
    }

    public void saveEditedImage(MomentPic pic, ConfirmCallback listener) {
        String oldPath = "";
        boolean deleteOldFile = false;
        // Only a file from an earlier save (_stickerPic) is deleted afterwards; the appImgPath
        // file is never deleted.
        if (!TextUtils.isEmpty(pic._stickerPic)) {
            oldPath = pic._stickerPic;
            deleteOldFile = true;
        } else
            oldPath = pic.appImgPath;
        Bitmap bmp = imageView.saveBitmap();
        // Example: if currentTimeMillis returns T and _stickerList holds 2 entries, the file name
        // is the decimal value of T + 2.
        String fileId = "" + (System.currentTimeMillis() + pic._stickerList.size());
        try {
            // The new path is stored in pic before the old file is deleted and before onConfirm
            // runs.
            pic._stickerPic = BitmapSaver.saveBitmapToFile(AppDirs.getInstance().getSugarCacheDir() + "/" + fileId, false, bmp);
            // The bitmap is recycled after writing, since only the saved file is kept.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            if (deleteOldFile)
                new File(oldPath).delete();
            listener.onConfirm();
        } catch (Exception e) {
            listener.onCancel();
            e.printStackTrace();
        }
    }

    public interface DiscardListener {
        void onDiscarded();
    }

    public void setShowOriginal(boolean isOriginPicture) {
        // true shows originalBitmap with the doodle hidden; false shows editedBitmap, with any
        // filter, and the doodle visible again.
        if (isOriginPicture) {
            imageView.updateImageBitmap(originalBitmap);
            imageView.setDoodleHidden(true);
        } else {
            imageView.updateImageBitmap(editedBitmap);
            imageView.setDoodleHidden(false);
        }
    }
}
