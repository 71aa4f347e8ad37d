/*
 * Lets the user place mask stickers over a photo and then upload it, in three flows chosen by the
 * EXTRA_TYPE intent extra. On the first layout the photo is either sent to uCrop (type 1, with the
 * result arriving in onActivityResult) or shown directly. showImage sizes the GPUImageView and a
 * sticker overlay to the same fitted rectangle inside the container. Sticker groups become radio
 * tabs once the current user loads; picking a tab fills the horizontal list, and picking an item
 * adds a sticker to the overlay. The buttons either send the file as it is through upload(), or
 * run SaveTask, which renders a plain and a masked copy off the main thread and then uploads one
 * or both. Results leave the screen as broadcasts, as a RESULT_DATA extra for type 2, or as a
 * finish after a review notice.
 */
package club.brivoza.app.photo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.sticker.adapter.StickerAdapter;
import club.brivoza.app.sticker.custiomview.MyImageViewDrawableOverlay;
import club.brivoza.app.sticker.group.StickerManager;
import club.brivoza.app.sticker.group.TimestampFormatter;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.user.UserBroadcastKeys;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.model.request.CreateFurPicParam;
import club.brivoza.app.user.model.request.UpdatePicParam;
import club.brivoza.app.user.model.result.QiniuUploadResult;
import club.brivoza.app.utils.BitmapSaver;
import club.brivoza.app.utils.ImageFileUtils;
import club.brivoza.app.utils.SpUtil;
import club.brivoza.app.utils.AppDirs;

import com.ch.base.LocalBroadcastHelper;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.user.UserCreator;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogBuilder;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.chui.widget.hlistview.AdapterView;
import com.ch.chui.widget.hlistview.HListView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Plain fields carry state between the layout listener, dialogs, upload callbacks and SaveTask.
 * renderPictures reads canvasWidth, canvasHeight, gpuImageView and drawableOverlay on the
 * AsyncTask worker thread, so showImage must have set them before SaveTask starts.
 */
public class PhotoProcessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Renders the photo; SaveTask captures its current frame as the base of both saved images.
     */
    GPUImageView gpuImageView;
    /**
     * Holds the placed stickers, and its highlight count decides which confirmation each upload
     * button shows. It is created by showImage, so it is null until the photo has been shown.
     */
    MyImageViewDrawableOverlay drawableOverlay;
    /**
     * The photo being edited. For type 1 it is the crop target in the app directory; otherwise it
     * is the path of the intent's data Uri. upload() sends this file unchanged.
     */
    File imageFile;
    /**
     * The sticker list of the selected tab. The item click listener indexes into it, so it must be
     * replaced together with the list adapter.
     */
    List<Addon> currentAddons;
    /**
     * Read once from preferences in initData. Choosing 不再提醒 later writes the preference but leaves
     * this field as it was, so the opt-out only takes effect from the next launch of the screen.
     */
    boolean reminderDisabled = false;
    private RadioGroup stickerTypeGroup;
    /**
     * Horizontal sticker list. It carries one empty header and one empty footer view, which shifts
     * item positions by the header count.
     */
    HListView toolList;
    ViewGroup viewContainer;
    /**
     * Flow selector from EXTRA_TYPE. Type 1 crops first and never uses picId. Type 2 returns URLs
     * to the caller instead of calling the user API. Any other value uses the picId-based create
     * or update path.
     */
    int picType = 0;
    /**
     * Id of the picture to update. A value of 0 (the default) or less means a new picture is
     * created.
     */
    long picId = 0;
    /**
     * Maps each tab title to its sticker list. The LinkedHashMap keeps insertion order, and that
     * order becomes the order and the ids of the radio tabs.
     */
    LinkedHashMap<String, List<Addon>> stickerGroups = new LinkedHashMap<>();
    TextView tipsText;
    /**
     * Size in pixels of the fitted rectangle computed by showImage. It sizes both views and the
     * bitmap rendered by SaveTask, and it stays 0 until showImage has run.
     */
    int canvasWidth = 0;
    int canvasHeight = 0;
    /**
     * Photo dimensions after EXIF rotation, set in showImage and used only to derive the canvas
     * size.
     */
    int imageWidth;
    /**
     * Guards layoutListener so the crop or showImage runs only on the first global layout.
     */
    protected boolean initialized = false;
    int imageHeight;

    @Override // com.ch.chui.ui.activity.BaseActivity
    protected final int provideLayoutResId() {
        return R.layout.activity_photo_process;
    }

    /**
     * Binds views, starts the user load that builds the sticker tabs, and schedules the selection
     * of the first tab.
     */
    @Override // com.ch.chui.ui.activity.BaseActivity
    protected final void initView(Bundle bundle) {
        // The listener waits for the first layout so that viewContainer has measured sizes before
        // the photo is cropped or shown.
        this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.viewContainer = (ViewGroup) this.mRootView.findViewById(R.id.drawing_view_container);

        // Sticker tabs are built only after the current user loads, because the user's gender
        // decides the order of the two gendered groups.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess2(BaseUserVO resp) {
                super.onSuccess2(resp);
                boolean isFemale = resp.isFemale();

                // 填充贴纸列表
                stickerGroups.put("SUGAR", StickerManager.sugarList);
                // The matching gendered group goes second, right after SUGAR, and the other one is
                // put last. Each key is inserted once, so a female user gets SUGAR, 女神, 角色 … 夏天,
                // 男神, and anyone else gets SUGAR, 男神, … 夏天, 女神.
                if (isFemale) {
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
                if (isFemale) {
                    stickerGroups.put("男神", StickerManager.mtscAltList);
                } else {
                    stickerGroups.put("女神", StickerManager.mtscList);
                }

                stickerTypeGroup = (RadioGroup) mRootView.findViewById(R.id.sv_sticker_type);
                // Ids start at 1 because i is incremented before setId; each tab gets a distinct
                // id within the RadioGroup.
                int i = 0;
                Iterator<Map.Entry<String, List<Addon>>> it = stickerGroups.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        return;
                    }
                    i++;
                    Map.Entry<String, List<Addon>> et = it.next();
                    RadioButton rb = new RadioButton(PhotoProcessActivity.this);
                    // Each tab is a fixed 70 by 44 dp button with a 1 dp gap on the right. The
                    // radio circle is replaced by a transparent drawable, so the tab is drawn only
                    // by its background and text colour selectors.
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(AndroidUtils.dp2px(70.0f),
                            AndroidUtils.dp2px(44.0f));
                    params.gravity = Gravity.CENTER;
                    params.rightMargin = AndroidUtils.dp2px(1.0f);
                    rb.setLayoutParams(params);
                    rb.setGravity(Gravity.CENTER);
                    rb.setId(i);
                    rb.setButtonDrawable(android.R.color.transparent);
                    rb.setText(et.getKey());
                    rb.setTextColor(PhotoProcessActivity.this.getResources()
                            .getColorStateList(R.color.color_check_radio));
                    rb.setBackgroundResource(R.drawable.sl_bg_sitcker_type);
                    rb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // The button's text was set from the map key, and that text is
                                // used here to look the list up again.
                                currentAddons = stickerGroups.get(buttonView.getText());
                                toolList.setAdapter(new StickerAdapter(PhotoProcessActivity.this, currentAddons));
                                toolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position counts the empty header view added in initView,
                                        // so subtracting the header count gives the index into
                                        // currentAddons. With one header, the first sticker
                                        // arrives as position 1 and maps to index 0.
                                        Addon addon = currentAddons.get(position - toolList.getHeaderViewsCount());
                                        // The sticker goes onto the overlay through an empty
                                        // StickerCallback.
                                        StickerManager.addSticker(drawableOverlay, PhotoProcessActivity.this,
                                                addon, new StickerManager.StickerCallback() {
                                                });
                                    }
                                });
                            }
                        }
                    });
                    stickerTypeGroup.addView(rb);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                // When loading the user fails, the tabs are built as for a female user, since
                // isFemale is fixed to true.
                boolean isFemale = true;
                // 填充贴纸列表
                stickerGroups.put("SUGAR", StickerManager.sugarList);
                if (isFemale) {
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
                if (isFemale) {
                    stickerGroups.put("男神", StickerManager.mtscAltList);
                } else {
                    stickerGroups.put("女神", StickerManager.mtscList);
                }

                // Same tab construction as in onSuccess2. A change to the tab look or to the click
                // handling has to be made in both places.
                stickerTypeGroup = (RadioGroup) mRootView.findViewById(R.id.sv_sticker_type);
                int i = 0;
                Iterator<Map.Entry<String, List<Addon>>> it = stickerGroups.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        return;
                    }
                    i++;
                    Map.Entry<String, List<Addon>> et = it.next();
                    RadioButton rb = new RadioButton(PhotoProcessActivity.this);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(AndroidUtils.dp2px(70.0f),
                            AndroidUtils.dp2px(44.0f));
                    params.gravity = Gravity.CENTER;
                    params.rightMargin = AndroidUtils.dp2px(1.0f);
                    rb.setLayoutParams(params);
                    rb.setGravity(Gravity.CENTER);
                    rb.setId(i);
                    rb.setButtonDrawable(android.R.color.transparent);
                    rb.setText(et.getKey());
                    rb.setTextColor(PhotoProcessActivity.this.getResources()
                            .getColorStateList(R.color.color_check_radio));
                    rb.setBackgroundResource(R.drawable.sl_bg_sitcker_type);
                    rb.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                currentAddons = stickerGroups.get(buttonView.getText());
                                toolList.setAdapter(new StickerAdapter(PhotoProcessActivity.this, currentAddons));
                                toolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Addon addon = currentAddons.get(position - toolList.getHeaderViewsCount());
                                        StickerManager.addSticker(drawableOverlay, PhotoProcessActivity.this,
                                                addon, new StickerManager.StickerCallback() {
                                                });
                                    }
                                });
                            }
                        }
                    });
                    stickerTypeGroup.addView(rb);
                }
            }
        });
        this.tipsText = (TextView) this.mRootView.findViewById(R.id.tv_process_tips);
        this.gpuImageView = (GPUImageView) this.mRootView.findViewById(R.id.gpuimage);
        this.toolList = (HListView) this.mRootView.findViewById(R.id.list_tools);
        this.toolList.setVerticalScrollBarEnabled(false);
        this.toolList.setHorizontalScrollBarEnabled(false);
        // The empty header and footer views give the list a blank item at each end. The header is
        // why item clicks subtract getHeaderViewsCount.
        this.toolList.addHeaderView(new View(this));
        this.toolList.addFooterView(new View(this));
        // Clicking the first tab fills the sticker list. It waits until stickerTypeGroup has been
        // set and filled by the getUserInfo callback.
        this.mRootView.postDelayed(new Runnable() {
            public void run() {
                // The same Runnable reposts itself every 300 ms with no retry limit, and keeps
                // doing so until the user callback has added at least one tab.
                if (stickerTypeGroup == null || stickerTypeGroup.getChildCount() == 0) {
                    mRootView.postDelayed(this, 300);
                    return;
                }
                // Checking the first tab fires its OnCheckedChangeListener, which loads the SUGAR
                // group into the list.
                stickerTypeGroup.getChildAt(0).performClick();
            }
        }, 300);
    }

    @Override // com.ch.chui.ui.activity.BaseActivity
    protected final void initListener() {
        // All three buttons route to onClick, which tells them apart by view id.
        this.mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.mRootView.findViewById(R.id.btn_capture_upload).setOnClickListener(this);
        this.mRootView.findViewById(R.id.btn_normal_upload).setOnClickListener(this);
    }

    /**
     * Reads the flow parameters from the intent and preferences, sets the tip text, and chooses
     * imageFile. tipsText must already be bound by initView for the tip to be set.
     */
    @Override // com.ch.chui.ui.activity.BaseActivity
    protected final void initData(Bundle bundle) {
        // The default false means the tips keep showing until the user opts out.
        this.reminderDisabled = ((Boolean) SpUtil.get(Constants.PreferenceKeys.SP_NOTIP_PHOTO, false))
                .booleanValue();

        // 初始化参数
        this.picType = getIntent().getIntExtra("EXTRA_TYPE", 0);
        this.picId = getIntent().getLongExtra("EXTRA_PIC_ID", 0);

        // 初始化提示
        if (this.picType == 2) {
            this.tipsText.setText("打码须挡住你的半张脸，请勿挡住整张脸哦");
            if (!this.reminderDisabled) {
                this.mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                        dialogBuilder.setTitle("编辑照片提示");
                        dialogBuilder.setMessage(
                                "SUGAR是一个面具派对，所以露脸照片必须打码哦！打码只需挡住你五官的某一部分即可，建议把好看的部分露出来哦～");
                        dialogBuilder.setNegativeButton("不再提醒",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                                        dialog.dismiss();
                                    }
                                });
                        dialogBuilder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                }, 150);
            }
        } else {
            this.tipsText.setText("如果这张照片露脸了，请您为自己打上码哦");
        }

        // For type 1, imageFile is the crop output: a fixed croppedcache file under the app
        // directory. It is created empty here so that uCrop has a destination, and the upload
        // paths delete it again.
        if (this.picType == 1) {
            AppDirs.getInstance();
            String imgPath = AppDirs.getInstance().getSugarDir() + "/croppedcache";
            this.imageFile = new File(imgPath);
            if (!this.imageFile.exists()) {
                AppDirs.getInstance();
                String sugarDirPath = AppDirs.getInstance().getSugarDir();
                File sugarDir = new File(sugarDirPath);
                // The directory must exist first, because createNewFile throws an IOException when
                // the parent is missing. A failure only shows a toast, and the flow continues with
                // the same File object.
                if (!sugarDir.exists()) {
                    sugarDir.mkdirs();
                }
                try {
                    this.imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("创建缓存图片失败");
                }
            }
        } else {
            // For other types the caller must pass a data Uri with a file path, and that file is
            // used in place.
            this.imageFile = new File(getIntent().getData().getPath());
        }
    }

    /**
     * Computes the on-screen rectangle for the photo, then builds the sticker overlay and sizes
     * the GPUImageView to it.
     */
    private void showImage(File mediaFile) {
        // inJustDecodeBounds reads only the header, so the size is known without decoding any
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaFile.getPath(), options);
        this.imageHeight = options.outHeight;
        this.imageWidth = options.outWidth;

        // A 90 or 270 degree EXIF rotation means the displayed image is turned on its side, so
        // width and height are swapped.
        int rotation = ImageFileUtils.readExifRotation(mediaFile.getPath());
        if (90 == rotation || 270 == rotation) {
            this.imageHeight = options.outWidth;
            this.imageWidth = options.outHeight;
        }
        // Fits the photo into the container's measured size while keeping its ratio. Landscape
        // keeps the full width, portrait keeps the full height, and square uses the width for
        // both. Example: in a 1080 by 1600 container, a 4000 by 3000 photo gives 1080 by
        // round(1080 × 0.75) = 810, and a 2000 by 4000 photo gives round(1600 × 0.5) = 800 by
        // 1600.
        this.canvasWidth = this.viewContainer.getMeasuredWidth();
        this.canvasHeight = this.viewContainer.getMeasuredHeight();
        if (this.imageWidth > this.imageHeight) {
            this.canvasHeight = Math
                    .round(((float) this.canvasWidth) * (((float) this.imageHeight) / ((float) this.imageWidth)));
        } else if (this.imageWidth == this.imageHeight) {
            this.canvasHeight = this.canvasWidth;
        } else {
            this.canvasWidth = Math
                    .round(((float) this.canvasHeight) * (((float) this.imageWidth) / ((float) this.imageHeight)));
        }
        // The same centred params go to the overlay, its inflated wrapper and the GPUImageView, so
        // the stickers line up with the photo pixel for pixel.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.canvasWidth, this.canvasHeight);
        params.gravity = Gravity.CENTER;
        View v = LayoutInflater.from(this).inflate(R.layout.view_drawable_overlay, null);
        this.drawableOverlay = (MyImageViewDrawableOverlay) v.findViewById(R.id.drawable_overlay);
        this.drawableOverlay.setLayoutParams(params);
        // Clearing empties the new overlay before any sticker is placed.
        this.drawableOverlay.clear();
        v.setLayoutParams(params);
        // Adds a new wrapper to the container on each call. showImage is reached from the layout
        // listener for most types, or from the crop result for type 1.
        this.viewContainer.addView(v);
        this.gpuImageView.setLayoutParams(params);
        // CENTER_INSIDE fits the photo into a view that already has the photo's ratio, so the
        // photo fills the view without cropping.
        this.gpuImageView.setImage(mediaFile);
        this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    /**
     * Entry to the masked path. The progress shown here stays up until SaveTask or its upload
     * callbacks hide it.
     */
    final void processAndUpload() {
        showProgress();
        new SaveTask().execute(new Object[0]);
    }

    /**
     * Dispatches the three buttons. Which confirmation appears depends on whether any sticker is
     * on the overlay.
     */
    @Override
    public void onClick(View v) {
        // Cancel clears the overlay before finishing; no file or result is produced.
        if (v.getId() == R.id.btn_cancel) {
            this.drawableOverlay.clear();
            finish();
        } else if (v.getId() == R.id.btn_capture_upload) {
            // With stickers placed, the capture button uploads the rendered copies. Without any,
            // it asks before sending the unmasked photo through upload().
            if (this.drawableOverlay.getHighlightCount() > 0) {
                processAndUpload();
                return;
            }
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage("你并没有使用我们的打码哦，确定上传原图吗？（提示：请勿使用第三方软件为照片打码）");
            dialogBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("上传原图", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    upload();
                }
            });
            dialogBuilder.build();
            dialogBuilder.create().show();
        } else if (v.getId() == R.id.btn_normal_upload) {
            // The normal button is the mirror case. Without stickers it uploads the file directly;
            // with stickers it asks before sending the masked copies through SaveTask.
            if (this.drawableOverlay.getHighlightCount() > 0) {
                DialogBuilder dialogBuilder = new DialogBuilder(this);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage("但是你刚才在照片上打码了哦，确定上传吗？");
                dialogBuilder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton("确定上传打码图", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processAndUpload();
                    }
                });
                dialogBuilder.build();
                dialogBuilder.create().show();
                return;
            }
            upload();
        }
    }

    /**
     * Receives the uCrop result for type 1, shows the cropped file, and then schedules the tip
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other result, such as a cancelled crop, or any other
        // request code closes the screen, because there is no photo to show.
        if (resultCode != -1 || requestCode != 69) {
            finish();
            return;
        }
        // The output Uri is the destination given in layoutListener, which is imageFile.
        Uri resultUri = UCrop.getOutput(data);
        // For type 1, showImage runs here rather than in layoutListener, so the overlay is built
        // only once the crop result exists.
        showImage(new File(resultUri.getPath()));
        if (!this.reminderDisabled) {
            this.mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                    dialogBuilder.setTitle("编辑照片提示");
                    dialogBuilder.setMessage(
                            "SUGAR是一个面具派对，所以露脸照片必须打码哦！打码只需挡住你五官的某一部分即可，建议把好看的部分露出来哦～");
                    dialogBuilder.setNegativeButton("不再提醒", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }, 150);
        }
    }

    /**
     * Counts the finished uploads of the two rendered files in SaveTask. It is reset to 0 in each
     * onPostExecute, and the second success, at a count of 2, triggers the next step.
     */
    int uploadCount = 0;

    /**
     * Sends imageFile unchanged, with no rendering. Type 2 goes straight to Aliyun storage; other
     * types go through the user controller.
     */
    final void upload() {
        // Type 2 returns the uploaded URL to the caller instead of creating a picture record.
        if (PhotoProcessActivity.this.picType == 2) {
            showProgress();
            AliyunUploader.Companion.uploadImage(this, EnumUploadAliyunType.PHOTO, false, this.imageFile, new ApiCallback<AliyunFileUrlResult>() {
                        @Override
                        public void onSuccess2(AliyunFileUrlResult resp) {
                            super.onSuccess2(resp);
                            // url and furUrl get the same address here, because no separate masked
                            // copy exists in this path.
                            CCreatePicItem item = new CCreatePicItem();
                            item.url = resp.finalUrl;
                            item.furUrl = resp.finalUrl;
                            Intent data = new Intent();
                            data.putExtra("RESULT_DATA", item);
                            setResult(Activity.RESULT_OK, data);
                            drawableOverlay.clear();
                            LocalBroadcastHelper.sendIntent(new Intent(
                                    UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                            // The review notice keeps the screen open until it is dismissed, and
                            // either button then finishes.
                            if (!reminderDisabled) {
                                DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                                dialogBuilder.setTitle("提示");
                                dialogBuilder.setMessage("为确保SUGAR的真实性，我们会在1个工作日内对照片进行审核。");
                                dialogBuilder.setNegativeButton("不再提醒",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                dialogBuilder.setPositiveButton("知道了",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                dialogBuilder.build();
                                dialogBuilder.create().show();
                            } else {
                                ToastUtils.showShort("上传成功");
                                finish();
                            }
                        }

                        @Override
                        public void onError(ApiResponse response) {
                            // On failure the screen stays open with the message shown. onFinish
                            // hides the progress in both cases.
                            super.onError(response);
                            ToastUtils.showShort(response.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            PhotoProcessActivity.this.hideProgress();
                        }
                    });
            return;
        }
        // Shared by the create and update calls below. On success it broadcasts the new URL,
        // deletes the crop cache for type 1, and shows the review notice or a toast before
        // finishing.
        final ApiCallback<SUserImageVO> callback = new ApiCallback<SUserImageVO>() {
            @Override
            public void onSuccess2(SUserImageVO resp) {
                super.onSuccess2(resp);
                // The type check also rules out a null response, so no PHOTO_UPDATE broadcast goes
                // out without a URL.
                if (resp instanceof SUserImageVO) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.BroadcastActions.PHOTO_UPDATE);
                    intent.putExtra(Constants.ExtraKeys.IMG_URL, resp.url);
                    LocalBroadcastHelper.sendIntent(intent);
                }
                // Deletion errors are swallowed, so a leftover cache file never interrupts the
                // success flow.
                try {
                    if (picType == 1) {
                        imageFile.delete();
                    }
                } catch (Exception e) {
                }
                drawableOverlay.clear();
                LocalBroadcastHelper.sendIntent(new Intent(
                        UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                if (!reminderDisabled) {
                    DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("为确保SUGAR的真实性，我们会在1个工作日内对照片进行审核。");
                    dialogBuilder.setNegativeButton("不再提醒", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialogBuilder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialogBuilder.build();
                    dialogBuilder.create().show();
                } else {
                    ToastUtils.showShort("上传成功");
                    finish();
                }
                // hideProgress runs last in the success handler, after the dialog has been shown
                // or finish has been called.
                hideProgress();
            }

            @Override
            public void onError(ApiResponse response) {
                // Failure only removes the progress. The screen stays open, so the user can press
                // a button again.
                hideProgress();
            }
        };
        // The user controller's uploads answer through an APICallback; results are handed on.
        final APICallback controllerCallback = new APICallback() {
            @Override
            public void onSuccess(Object data) {
                // A payload of any other type is passed on as null; onSuccess2's instanceof test
                // is false for null.
                callback.onSuccess(data instanceof SUserImageVO ? (SUserImageVO) data : null);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        };
        showProgress();
        // Type 1 always calls uploadImage and ignores picId. Other types call putImage when picId
        // is positive.
        if (this.picType == 1) {
            UserCreator.getAppController().uploadImage(this.imageFile, controllerCallback);
            return;
        }
        if (this.picId > 0) {
            // picId is narrowed to int for putImage.
            UserCreator.getAppController().putImage((int) this.picId, this.imageFile, controllerCallback);
        } else {
            UserCreator.getAppController().uploadImage(this.imageFile, controllerCallback);
        }
    }

    /**
     * Runs the first display step once the root view has been laid out and viewContainer has real
     * measured sizes.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // onGlobalLayout can fire several times, and the flag makes the body run once even
            // before the listener is removed.
            if (!initialized) {
                initialized = true;
                // Resets StickerManager's highlights before any sticker is placed on this photo.
                StickerManager.clearHighlights();
                if (picType == 1) {// 先裁剪，结果在 onActivityResult 中显示
                    // The crop reads the original photo from the intent data and writes into
                    // imageFile. It keeps the source aspect ratio and caps the result at the
                    // container's measured size.
                    UCrop.of(getIntent().getData(), Uri.fromFile(imageFile)).useSourceImageAspectRatio()
                            .withMaxResultSize(viewContainer.getMeasuredWidth(), viewContainer.getMeasuredHeight())
                            .start(PhotoProcessActivity.this);
                } else {
                    showImage(imageFile);
                }
                // API 16 introduced removeOnGlobalLayoutListener; older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    return;
                }
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    };

    /**
     * Renders the two copies on a worker thread. onPostExecute then uploads them on the main
     * thread according to picType.
     */
    final class SaveTask extends AsyncTask<Object, Void, String[]> {
        /**
         * Both copies are saved from this one bitmap, and the masks are drawn onto it between the
         * two saves.
         */
        Bitmap bitmap;
        Canvas canvas;

        private SaveTask() {
        }

        /**
         * Removes the rendered copies when a two-upload type 2 finishes, or when either Aliyun
         * upload fails.
         */
        private void deleteRenderedFiles(String[] files) {
            for (String path : files) {
                new File(path).delete();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected final String[] doInBackground(Object... params) {
            // Runs on the worker thread. A null result means saving failed.
            return renderPictures();
        }

        @Override
        protected final void onPostExecute(String[] result) {
            // Copied to a final local so that the callbacks below can delete the files.
            final String[] files = result;
            super.onPostExecute(files);
            // Reset before the uploads start, so the count begins fresh for each save.
            uploadCount = 0;
            // Nothing was saved, so only the progress is removed and the screen stays open.
            if (files == null) {
                hideProgress();
                return;
            }

            // Final step after both files are uploaded, for types other than 1 and 2. It receives
            // the create or update result, and sends PHOTO_UPDATE only when picId is positive. It
            // then deletes the crop cache and the rendered files, and shows the review notice or a
            // toast.
            final ApiCallback<SUserImageVO> finishCallback = new ApiCallback<SUserImageVO>() {
                @Override
                public void onSuccess2(SUserImageVO resp) {
                    super.onSuccess2(resp);
                    if (PhotoProcessActivity.this.picId > 0
                            && resp instanceof SUserImageVO) {
                        Intent intent = new Intent();
                        intent.setAction(Constants.BroadcastActions.PHOTO_UPDATE);
                        intent.putExtra(Constants.ExtraKeys.IMG_URL, resp.url);
                        LocalBroadcastHelper.sendIntent(intent);
                    }
                    hideProgress();
                    try {
                        if (picType == 1) {
                            imageFile.delete();// 删除cropped图片
                        }
                        if (files != null) {
                            for (String path : files) {
                                new File(path).delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                    drawableOverlay.clear();
                    LocalBroadcastHelper.sendIntent(new Intent(
                            UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                    if (!reminderDisabled) {
                        DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                        dialogBuilder.setTitle("提示");
                        dialogBuilder.setMessage("为确保SUGAR的真实性，我们会在1个工作日内对照片进行审核。");
                        dialogBuilder.setNegativeButton("不再提醒",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        dialogBuilder.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialogBuilder.build();
                        dialogBuilder.create().show();
                    } else {
                        ToastUtils.showShort("上传成功");
                        finish();
                    }
                }

                @Override
                public void onError(ApiResponse response) {
                    // This failure also cleans up and finishes, unlike the failure in upload(),
                    // which keeps the screen open.
                    super.onError(response);
                    ToastUtils.showShort(response.getMessage());
                    hideProgress();
                    try {
                        if (picType == 1) {
                            imageFile.delete();
                        }

                        if (files != null) {
                            for (String path : files) {
                                new File(path).delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                    drawableOverlay.clear();
                    LocalBroadcastHelper.sendIntent(new Intent(UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                    finish();
                }
            };

            // furParam carries one item whose url and furUrl the Aliyun callbacks fill in.
            // updateParam carries the same pair plus picId as a string. Both are built up front
            // because either upload may finish first.
            final CreateFurPicParam furParam = new CreateFurPicParam();
            furParam.items = new ArrayList<CCreatePicItem>();
            final CCreatePicItem item = new CCreatePicItem();
            furParam.items.add(item);
            final UpdatePicParam updateParam = new UpdatePicParam();
            // String.valueOf turns the default 0 into "0". updateParam is only sent when picId is
            // positive.
            updateParam.id = String.valueOf(PhotoProcessActivity.this.picId);

            // Type 1 sends only files[1], the masked copy, through the user controller. files[0]
            // is still written, and it is deleted with the rest in both outcomes.
            if (picType == 1) {
                // 只上传打码后的图片
                final ApiCallback<SUserImageVO> maskedCallback = new ApiCallback<SUserImageVO>() {
                            @Override
                            public void onSuccess2(SUserImageVO resp) {
                                try {
                                    if (picType == 1) {
                                        imageFile.delete();
                                    }

                                    if (files != null) {
                                        for (String path : files) {
                                            new File(path).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                drawableOverlay.clear();
                                LocalBroadcastHelper.sendIntent(new Intent(
                                        UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                                if (!reminderDisabled) {
                                    DialogBuilder dialogBuilder = new DialogBuilder(PhotoProcessActivity.this);
                                    dialogBuilder.setTitle("提示");
                                    dialogBuilder.setMessage("为确保SUGAR的真实性，我们会在1个工作日内对照片进行审核。");
                                    dialogBuilder.setNegativeButton("不再提醒",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SpUtil.put(Constants.PreferenceKeys.SP_NOTIP_PHOTO, true);
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                    dialogBuilder.setPositiveButton("知道了",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                    dialogBuilder.build();
                                    dialogBuilder.create().show();
                                } else {
                                    ToastUtils.showShort("上传成功");
                                    finish();
                                }
                            }

                            @Override
                            public void onError(ApiResponse response) {
                                // The error path also finishes, after removing the crop cache and
                                // both rendered files.
                                ToastUtils.showShort(response.getMessage());
                                try {
                                    if (picType == 1) {
                                        imageFile.delete();
                                    }

                                    if (files != null) {
                                        for (String path : files) {
                                            new File(path).delete();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                drawableOverlay.clear();
                                LocalBroadcastHelper.sendIntent(new Intent(
                                        UserBroadcastKeys.ACTION_UPDATED_USER_INFO));
                                finish();
                            }
                        };
                // The adapter passes non-SUserImageVO payloads on as null, as in upload().
                UserCreator.getAppController().uploadImage(new File(files[1]), new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        maskedCallback.onSuccess(data instanceof SUserImageVO ? (SUserImageVO) data : null);
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        maskedCallback.onFailed(status);
                    }
                });
            } else {
                // 分别上传url(原图) 和furUrl（打码图），两者都完成后再提交
                AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.PHOTO, new File(files[0]), new ApiCallback<AliyunFileUrlResult>() {
                            @Override
                            public void onSuccess2(AliyunFileUrlResult resp) {
                                // files[0] is the plain copy, so its URL becomes url; files[1]
                                // below supplies furUrl.
                                item.url = resp.finalUrl;
                                updateParam.url = resp.finalUrl;
                                // Both callbacks increment the shared count, and whichever arrives
                                // second sees 2 and continues; the first only stores its URL.
                                // Example: if the masked copy finishes first, the count goes from
                                // 0 to 1 there, and this callback then takes it to 2 with both
                                // URLs set.
                                uploadCount++;
                                if (uploadCount == 2) {
                                    hideProgress();
                                    // Type 2 hands item back as RESULT_DATA and finishes without
                                    // calling the user API.
                                    if (picType == 2) {
                                        deleteRenderedFiles(files);
                                        Intent data = new Intent();
                                        data.putExtra("RESULT_DATA", item);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    } else if (PhotoProcessActivity.this.picId > 0) {
                                        // 更新照片
                                        UserModule.getUserApi().updateImage(updateParam, (ApiCallback) finishCallback);
                                    } else {
                                        // 新建照片
                                        UserModule.sharedController().submitImage(furParam, (ApiCallback) finishCallback);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiResponse response) {
                                // Any single upload failure deletes both rendered files and closes
                                // the screen. The count only rises on success, so after a failure
                                // it cannot reach 2.
                                super.onError(response);
                                ToastUtils.showShort(response.getMessage());
                                deleteRenderedFiles(files);
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });

                // The masked copy is started without waiting for the plain one to finish.
                AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.PHOTO, new File(files[1]), new ApiCallback<AliyunFileUrlResult>() {
                            @Override
                            public void onSuccess2(AliyunFileUrlResult resp) {
                                item.furUrl = resp.finalUrl;
                                updateParam.furUrl = resp.finalUrl;
                                // For type 2 the overlay is cleared as soon as the masked copy is
                                // uploaded.
                                if (picType == 2) {
                                    drawableOverlay.clear();
                                }
                                uploadCount++;
                                // Same completion check as in the plain copy's callback. The code
                                // after it has to stay identical in both callbacks.
                                if (uploadCount == 2) {
                                    hideProgress();
                                    if (picType == 2) {
                                        deleteRenderedFiles(files);
                                        Intent data = new Intent();
                                        data.putExtra("RESULT_DATA", item);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    } else if (PhotoProcessActivity.this.picId > 0) {
                                        // 更新照片
                                        UserModule.getUserApi().updateImage(updateParam, (ApiCallback) finishCallback);
                                    } else {
                                        // 新建照片
                                        UserModule.sharedController().submitImage(furParam, (ApiCallback) finishCallback);
                                    }
                                }
                            }

                            @Override
                            public void onError(ApiResponse response) {
                                super.onError(response);
                                ToastUtils.showShort(response.getMessage());
                                deleteRenderedFiles(files);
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
         * Builds the plain and the masked bitmap at canvas size and writes both into the app
         * directory.
         */
        private String[] renderPictures() {
            // The bitmap matches the rectangle from showImage, not the photo's full resolution.
            // For example, a 4000 by 3000 photo in a 1080-pixel-wide container is saved at 1080 by
            // 810.
            int width = PhotoProcessActivity.this.canvasWidth;
            int height = PhotoProcessActivity.this.canvasHeight;
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);

            // A null source rect means the whole captured frame is scaled into this rectangle. If
            // capture is interrupted, the new bitmap stays blank and is still saved.
            RectF rect = new RectF(0, 0, width, height);
            try {
                Bitmap rendered = gpuImageView.capture();
                this.canvas.drawBitmap(rendered, null, rect, null);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("PhotoProcess", "savePicture error:" + e.getMessage());
            }

            // The array always has two entries. Index 0 is the plain image and index 1 the masked
            // one, and onPostExecute relies on that order. If saving throws, null is returned
            // instead.
            String[] res = new String[2];
            try {
                // The two name patterns differ only in their suffix, which keeps the plain and
                // masked files apart in the same directory.
                String fileName = TimestampFormatter.format(new Date(), "yyyyMMddHHmmssss-1");
                AppDirs.getInstance();
                // 先保存原图
                res[0] = BitmapSaver.saveBitmapToFile(AppDirs.getInstance().getSugarDir() + "/" + fileName, false, this.bitmap);
                // Drawing the masks after the first save is what makes index 0 plain and index 1
                // masked. Moving this call earlier would put the masks into both files.
                StickerManager.drawAllHighlights(this.canvas, PhotoProcessActivity.this.drawableOverlay);

                String appendedFileName = TimestampFormatter.format(new Date(), "yyyyMMddHHmmssss-2");
                AppDirs.getInstance();
                // 后保存打码后的图片
                res[1] = BitmapSaver.saveBitmapToFile(AppDirs.getInstance().getSugarDir() + "/" + appendedFileName, false, this.bitmap);
            } catch (Exception e2) {
                // Any exception while saving ends in null, which onPostExecute treats as nothing
                // to upload.
                e2.printStackTrace();
                ToastUtils.showShort("图片处理错误，请退出相机并重试");
                return null;
            }
            return res;
        }
    }
}
