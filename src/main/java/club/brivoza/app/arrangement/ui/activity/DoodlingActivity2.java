/*
 * Runs a drawing board on an IMGView whose backdrop is a solid square bitmap. It offers a pen
 * colour palette, a backdrop colour palette, an eraser, stroke widths, undo/redo, clear and save.
 * initView must run before initListener and initData, because both use the board, lists and
 * buttons it looks up. onClick moves between pen, background and eraser modes, which share
 * paintMode, inBackgroundMode and the remembered palette indices. On confirm, the drawing is
 * written as a JPEG and its path is returned to the caller under PATH.
 */
package club.brivoza.app.arrangement.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.photo.adapter.ColorPaletteAdapter;
import club.brivoza.app.photo.ui.DoodleWidthSettings;
import club.brivoza.app.sticker.model.Addon;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.BitmapSaver;

import com.ch.base.utils.AppUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.widget.hlistview.AdapterView;
import com.ch.chui.widget.hlistview.HListView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.view.IMGView;

public class DoodlingActivity2 extends AppBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which saveDoodle returns the saved image's file path.
     */
    public static final String PATH = "PATH";

    /**
     * Starts the board for a result; the caller reads the saved file path from the PATH extra when
     * the result is RESULT_OK.
     */
    public static void newInstance(Activity ctx, int requestCode) {
        Intent intent = new Intent(ctx, DoodlingActivity2.class);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_doodling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        doodleView = (IMGView) findViewById(R.id.imgView);
        doodleView.initDoodleBoard();
        // The white backdrop and DOODLE mode are applied 300 ms later, posted on the view; that
        // white matches backgroundColors entry 2, the entry that starts out checked.
        doodleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillBackground(R.color.doodling_bg_white);
                doodleView.setMode(IMGMode.DOODLE);
            }
        }, 300);
        // Any new stroke leaves background mode, so the bottom bar returns to pen colours and the
        // last pen colour is checked again.
        doodleView.setOnDoodleStartListener(new IMGView.OnDoodleStartListener() {
            @Override
            public void onDoodleStart() {
                exitBackgroundMode();
            }
        });

        // Each list gets one empty header and one empty footer; click positions are therefore
        // shifted down by the header count before they index the colour lists.
        final View emptyView = new View(getActivity());

        paintColorList = (HListView) mRootView.findViewById(R.id.list_paint_color);
        paintColorList.setVerticalScrollBarEnabled(false);
        paintColorList.setHorizontalScrollBarEnabled(false);
        paintColorList.addHeaderView(emptyView);
        paintColorList.addFooterView(new View(getActivity()));

        backgroundColorList = (HListView) mRootView.findViewById(R.id.list_backgroud_color);
        backgroundColorList.setVerticalScrollBarEnabled(false);
        backgroundColorList.setHorizontalScrollBarEnabled(false);
        backgroundColorList.addHeaderView(new View(getActivity()));
        backgroundColorList.addFooterView(new View(getActivity()));


        sizeGroup = (RadioGroup) mRootView.findViewById(R.id.rg_size);
        // The chosen width is stored per mode in the DoodleWidthSettings singleton and then
        // applied; any mode other than DOODLE takes the RUBBER width.
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                DoodleWidthSettings.getInstance().setWidthType(paintMode, checkedId);
                if (paintMode == IMGMode.DOODLE)
                    doodleView.setPenWidth(DoodleWidthSettings.getInstance().getStrokeWidth(IMGMode.DOODLE));
                else
                    doodleView.setPenWidth(DoodleWidthSettings.getInstance().getStrokeWidth(IMGMode.RUBBER));
            }
        });

        paintButton = (ImageView) mRootView.findViewById(R.id.btn_paint);
        eraserButton = (ImageView) mRootView.findViewById(R.id.btn_eraser);
        previewImage = (RoundedImageView) mRootView.findViewById(com.sdk.R.id.image);

        DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);

        // Same colour resource as paint entry 0, which initPaintColors applies again.
        doodleView.setPenColor(getResources().getColor(R.color.doodling_sketch_black));
        // The undo icon shows as disabled while the board has no strokes, and the redo icon shows
        // as enabled only while canRedo is true; undoButton and redoButton are assigned at the end
        // of this method.
        doodleView.setOnEditChangedListener(new IMGView.OnEditChangedListener() {
            @Override
            public void onUndoChanged() {
                undoButton.setImageResource(doodleView.isDoodleEmpty() ? R.drawable.ic_sketch_undo_d : R.drawable.ic_sketch_undo);
            }

            @Override
            public void onRedoChanged() {
                redoButton.setImageResource(doodleView.canRedo() ? R.drawable.ic_sketch_redo : R.drawable.ic_sketch_redo_d);
            }

            @Override
            public void onStickerChanged() {

            }
        });

        undoButton = (ImageButton) findViewById(R.id.ibLeft);
        redoButton = (ImageButton) findViewById(R.id.ibRight);
    }

    /**
     * showPaintControls and showBackgroundControls each leave exactly one of these two lists
     * visible.
     */
    HListView paintColorList;
    HListView backgroundColorList;
    ColorPaletteAdapter paintColorAdapter;
    ColorPaletteAdapter backgroundColorAdapter;

    RadioGroup sizeGroup;
    ImageView paintButton;
    ImageView eraserButton;
    RoundedImageView previewImage;
    ImageButton undoButton;
    ImageButton redoButton;
    private IMGView doodleView;

    /**
     * Each Addon holds a swatch drawable, a colour resource and a checked flag; the select methods
     * and the eraser keep at most one flag set per list.
     */
    List<Addon> paintColors = new ArrayList<>();
    List<Addon> backgroundColors = new ArrayList<>();

    /**
     * Current tool, DOODLE or RUBBER, also used as the key for per-mode stroke widths.
     */
    public IMGMode paintMode = IMGMode.DOODLE;
    int paintPosition = 0;
    /**
     * Index 2 is the white entry that starts checked and is painted as the first backdrop.
     */
    int backgroundPosition = 2;
    private int backgroundIndex = 2;
    /**
     * Defaults to 0, the black entry that starts checked.
     */
    private int paintIndex;
    /**
     * True while the background palette is active; the eraser, the brush button and any new stroke
     * clear it.
     */
    private boolean inBackgroundMode;

    /**
     * Rebuilds the ten pen swatches with black checked, binds them to paintColorList and sets the
     * pen to entry 0. A click subtracts the one header, so list position 3 becomes entry 2
     * (white); it then checks that entry, sets the pen colour and switches to pen controls.
     */
    void initPaintColors() {

        paintColors.clear();

        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_black, R.color.doodling_sketch_black, true));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_gray, R.color.doodling_sketch_gray, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_white, R.color.doodling_sketch_white, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_red, R.color.doodling_sketch_red, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_orange, R.color.doodling_sketch_orange, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_yellow, R.color.doodling_sketch_yellow, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_green, R.color.doodling_sketch_green, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_skyblue, R.color.doodling_sketch_skyblue, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_lakeblue, R.color.doodling_sketch_lackblue, false));
        paintColors.add(new Addon(R.drawable.btn_sketch_brushcolor_purple, R.color.doodling_sketch_purple, false));

        paintColorAdapter = new ColorPaletteAdapter(getActivity(), paintColors, 2);
        paintColorList.setAdapter(paintColorAdapter);
        paintColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = i - paintColorList.getHeaderViewsCount();
                paintPosition = position;
                selectPaintColor(position);
                doodleView.setPenColor(getResources().getColor(paintColors.get(position).getColorId()));
                showPaintControls();
            }
        });

        doodleView.setPenColor(getResources().getColor(paintColors.get(0).getColorId()));

    }

    /**
     * Rebuilds the ten backdrop swatches with white (index 2) checked and binds them to
     * backgroundColorList. A click subtracts the header count, repaints the backdrop through
     * selectBackground and shows background controls.
     */
    void initBackgroundColors() {

        backgroundColors.clear();
        backgroundColors.add(new Addon(R.drawable.btn_sketch_brushcolor_black, R.color.doodling_bg_black, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_gray, R.color.doodling_bg_gray, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_brushcolor_white, R.color.doodling_bg_white, true));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_red, R.color.doodling_bg_red, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_orange, R.color.doodling_bg_orange, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_yellow, R.color.doodling_bg_yellow, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_green, R.color.doodling_bg_green, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_skyblue, R.color.doodling_bg_skyblue, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_lakeblue, R.color.doodling_bg_lackblue, false));
        backgroundColors.add(new Addon(R.drawable.btn_sketch_bgcolor_purple, R.color.doodling_bg_purple, false));

        backgroundColorAdapter = new ColorPaletteAdapter(getActivity(), backgroundColors, 1);
        backgroundColorList.setAdapter(backgroundColorAdapter);
        backgroundColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = i - paintColorList.getHeaderViewsCount();
                backgroundPosition = position;
                selectBackground(position);
                showBackgroundControls();
            }
        });

    }


    /**
     * Needs undoButton and redoButton from initView; every view registered here is routed to
     * onClick.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.btn_backgroud).setOnClickListener(this);
        findViewById(R.id.btn_paint).setOnClickListener(this);
        findViewById(R.id.btn_eraser).setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * Fills both palettes after initView has found the lists and the board; initPaintColors also
     * resets the pen colour.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        initPaintColors();
        initBackgroundColors();
    }

    /**
     * Called on every stroke start, but it acts only on the first stroke after entering background
     * mode: it restores pen controls and checks paintIndex again.
     */
    private void exitBackgroundMode() {
        if (inBackgroundMode) {
            inBackgroundMode = false;
            showPaintControls();
            selectPaintColor(paintIndex);
        }
    }

    /**
     * Puts the board in DOODLE mode and shows the pen list and width choices instead of the
     * background list and the alpha layout. Resetting alpha to 1 undoes the eraser's 0.5 dimming,
     * and the last step reloads the width saved for DOODLE.
     */
    private void showPaintControls() {
        doodleView.setMode(IMGMode.DOODLE);
        findViewById(R.id.btn_backgroud).setBackgroundResource(R.drawable.btn_sketch_bgdolor);
        eraserButton.setImageResource(R.drawable.ic_sketch_eraser);
        paintButton.setImageResource(R.drawable.ic_sketch_brush_a);
        findViewById(R.id.lay_alpha).setVisibility(View.GONE);
        sizeGroup.setVisibility(View.VISIBLE);
        paintColorList.setVisibility(View.VISIBLE);
        backgroundColorList.setVisibility(View.GONE);
        paintColorList.setAlpha(1);
        backgroundColorList.setAlpha(1);
        paintColorList.setEnabled(true);
        backgroundColorList.setEnabled(true);
        paintMode = IMGMode.DOODLE;
        DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);
    }

    /**
     * Unlike showPaintControls, it leaves the board mode and paintMode unchanged; the next stroke
     * start calls exitBackgroundMode, which restores DOODLE.
     */
    private void showBackgroundControls() {

        findViewById(R.id.btn_backgroud).setBackgroundResource(R.drawable.btn_sketch_bgdolor_a);
        eraserButton.setImageResource(R.drawable.ic_sketch_eraser);
        paintButton.setImageResource(R.drawable.ic_sketch_brush);
        findViewById(R.id.lay_alpha).setVisibility(View.VISIBLE);
        sizeGroup.setVisibility(View.GONE);
        paintColorList.setVisibility(View.GONE);
        backgroundColorList.setVisibility(View.VISIBLE);
        paintColorList.setAlpha(1);
        backgroundColorList.setAlpha(1);
        paintColorList.setEnabled(true);
        backgroundColorList.setEnabled(true);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_backgroud:
                inBackgroundMode = true;
                showBackgroundControls();
                selectBackground(backgroundIndex);
                break;
            // Eraser mode dims both palettes to half alpha and unchecks every swatch in the active
            // palette, so no colour shows as chosen. paintIndex and backgroundIndex are kept, so
            // the brush or background button later restores the last choice.
            case R.id.btn_eraser:
                doodleView.setMode(IMGMode.RUBBER);
                findViewById(R.id.btn_backgroud).setBackgroundResource(R.drawable.btn_sketch_bgdolor);
                eraserButton.setImageResource(R.drawable.ic_sketch_eraser_a);
                paintButton.setImageResource(R.drawable.ic_sketch_brush);
                findViewById(R.id.lay_alpha).setVisibility(View.GONE);
                sizeGroup.setVisibility(View.VISIBLE);
                paintColorList.setAlpha(0.5f);
                backgroundColorList.setAlpha(0.5f);

                if (!inBackgroundMode) {
                    for (int i = 0; i < paintColors.size(); i++) {
                        paintColors.get(i).setColorCheck(false);
                    }
                    paintColorAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < backgroundColors.size(); i++) {
                        backgroundColors.get(i).setColorCheck(false);
                    }
                    backgroundColorAdapter.notifyDataSetChanged();
                }

                // Width selection switches to the width saved for RUBBER.
                paintMode = IMGMode.RUBBER;
                DoodleWidthSettings.getInstance().restoreWidthChecked(sizeGroup, paintMode);

                // Because the flag is cleared here, a stroke started now does not trigger
                // exitBackgroundMode, and the board stays in RUBBER.
                inBackgroundMode = false;
                break;
            case R.id.btn_paint:
                inBackgroundMode = false;
                showPaintControls();
                selectPaintColor(paintIndex);
                break;
            case R.id.ibLeft:
                doodleView.undoDoodle();
                break;
            case R.id.ibRight:
                doodleView.redoDoodle();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            // Asks for confirmation only when something is drawn; the RIGHT button clears the
            // strokes and any other button does nothing.
            case R.id.tv_clear:
                if (!doodleView.isDoodleEmpty()) {
                    DialogUtils.showConfirmDialog(getActivity(), "", "", "", "", new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleButton((EnumConfirmDialogButton) o);
                        }

                        public void handleButton(EnumConfirmDialogButton button) throws Exception {
                            switch (button) {
                                case RIGHT:
                                    doodleView.clearDoodle();
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                }
                break;
            case R.id.tv_ok:
                // An empty board only gets a toast; otherwise the drawing is saved and the screen
                // finishes.
                if (doodleView.isDoodleEmpty()) {
                    showToast("不要交白卷哦");
                } else {
                    saveDoodle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the index and leaves exactly that swatch checked. It does not change the pen colour,
     * so callers that switch colour set it separately. An out-of-range position throws from
     * List.get before any flag changes.
     */
    void selectPaintColor(int position) {
        paintIndex = position;
        Addon addon = paintColors.get(position);
        for (int i = 0; i < paintColors.size(); i++) {
            paintColors.get(i).setColorCheck(false);
        }
        addon.setColorCheck(true);

        paintColorAdapter.notifyDataSetChanged();
    }

    /**
     * Records the index, repaints the board backdrop and the preview with the swatch's colour
     * resource, and leaves only that swatch checked.
     */
    void selectBackground(int position) {
        backgroundIndex = position;
        Addon addon = backgroundColors.get(position);
        fillBackground(addon.getColorId());
        previewImage.setImageResource(addon.getColorId());
        for (int i = 0; i < backgroundColors.size(); i++) {
            backgroundColors.get(i).setColorCheck(false);
        }
        addon.setColorCheck(true);

        backgroundColorAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doodleView.release();
    }

    /**
     * Names the file "doodling" plus the current epoch milliseconds plus ".jpg" in the app's
     * doodling directory. On IOException it only logs, so the screen stays open and no result is
     * set.
     */
    void saveDoodle() {
        try {
            String sketchPath = AppDirs.getInstance().getDoodlingDir() + "/doodling" + System.currentTimeMillis() + ".jpg";
            BitmapSaver.saveBitmapToFile(sketchPath, false, doodleView.saveBitmap());
            Intent intent = new Intent();
            intent.putExtra(PATH, sketchPath);
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With strokes on the board, leaving needs the dialog's RIGHT button; an empty board finishes
     * at once. This path never calls setResult, so the caller receives the default canceled
     * result.
     */
    @Override
    public void onBackPressed() {
        if (!doodleView.isDoodleEmpty()) {
            DialogUtils.showConfirmDialog(getActivity(), "", "","", "", new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleButton((EnumConfirmDialogButton) o);
                }

                public void handleButton(EnumConfirmDialogButton button) throws Exception {
                    switch (button) {
                        case RIGHT:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }else{
            finish();
        }
    }

    /**
     * Creates a new square ARGB_8888 bitmap on each call, with both sides equal to the screen
     * width, floods it with the colour and gives it to the board as its image. A 1080-pixel-wide
     * screen gives 1080×1080×4 = 4,665,600 bytes.
     */
    void fillBackground(int colorResId) {
        Bitmap backgroundBitmap = Bitmap.createBitmap(AppUtils.getScreenWidth(), AppUtils.getScreenWidth(), Bitmap.Config.ARGB_8888);
        backgroundBitmap.eraseColor(getResources().getColor(colorResId));
        doodleView.updateImageBitmap(backgroundBitmap);
    }
}
