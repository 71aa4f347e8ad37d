/*
 * Holds the sticker catalogs and the set of stickers placed on an image, and draws those stickers.
 * addSticker decodes an Addon's drawable resource and wraps it in a MyHighlightView. It sizes the
 * sticker to a default width capped by the view, converts its view position into image
 * coordinates, and registers it with the overlay view and a static list. drawAllHighlights later
 * paints each registered sticker through its own matrix, while delete clicks and clearHighlights
 * shrink that list. All state is static, so every caller shares one catalog and one placed-sticker
 * list.
 */
package club.brivoza.app.sticker.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import club.brivoza.app.R;
import club.brivoza.app.sticker.custiomview.MyHighlightView;
import club.brivoza.app.sticker.custiomview.MyImageViewDrawableOverlay;
import club.brivoza.app.sticker.custiomview.drawable.StickerDrawable;
import club.brivoza.app.sticker.model.Addon;

import com.ch.base.utils.AndroidUtils;
import com.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerManager {

    /**
     * Themed sticker catalogs, public and mutable, filled once by the static block below. Each
     * Addon wraps a drawable resource id.
     */
    public static List<Addon> sugarList = new ArrayList<Addon>();
    public static List<Addon> foodsList = new ArrayList<Addon>();
    public static List<Addon> summerList = new ArrayList<Addon>();
    public static List<Addon> halloweenList = new ArrayList<Addon>();
    public static List<Addon> mtscList = new ArrayList<Addon>();
    public static List<Addon> mtscAltList = new ArrayList<Addon>();
    public static List<Addon> roleList = new ArrayList<Addon>();
    public static List<Addon> partyList = new ArrayList<Addon>();
    public static List<Addon> clownList = new ArrayList<Addon>();
    public static List<Addon> glassesList = new ArrayList<Addon>();

    static {
        sugarList.add(new Addon(R.drawable.sticker_sugar_01));
        sugarList.add(new Addon(R.drawable.sticker_sugar_02));
        sugarList.add(new Addon(R.drawable.sticker_sugar_03));
        sugarList.add(new Addon(R.drawable.sticker_sugar_04));
        sugarList.add(new Addon(R.drawable.sticker_sugar_05));
        sugarList.add(new Addon(R.drawable.sticker_sugar_06));
        sugarList.add(new Addon(R.drawable.sticker_sugar_07));
        sugarList.add(new Addon(R.drawable.sticker_sugar_08));
        sugarList.add(new Addon(R.drawable.sticker_sugar_09));
        sugarList.add(new Addon(R.drawable.sticker_sugar_10));
        foodsList.add(new Addon(R.drawable.sticker_foods_01));
        foodsList.add(new Addon(R.drawable.sticker_foods_02));
        foodsList.add(new Addon(R.drawable.sticker_foods_03));
        foodsList.add(new Addon(R.drawable.sticker_foods_04));
        foodsList.add(new Addon(R.drawable.sticker_foods_05));
        foodsList.add(new Addon(R.drawable.sticker_foods_06));
        foodsList.add(new Addon(R.drawable.sticker_foods_07));
        foodsList.add(new Addon(R.drawable.sticker_foods_08));
        foodsList.add(new Addon(R.drawable.sticker_foods_09));
        foodsList.add(new Addon(R.drawable.sticker_foods_11));
        foodsList.add(new Addon(R.drawable.sticker_foods_12));
        foodsList.add(new Addon(R.drawable.sticker_foods_13));
        foodsList.add(new Addon(R.drawable.sticker_foods_14));
        foodsList.add(new Addon(R.drawable.sticker_foods_15));
        foodsList.add(new Addon(R.drawable.sticker_foods_16));
        foodsList.add(new Addon(R.drawable.sticker_foods_17));
        foodsList.add(new Addon(R.drawable.sticker_foods_18));
        foodsList.add(new Addon(R.drawable.sticker_foods_19));
        foodsList.add(new Addon(R.drawable.sticker_foods_20));
        summerList.add(new Addon(R.drawable.sticker_summer_01));
        summerList.add(new Addon(R.drawable.sticker_summer_02));
        summerList.add(new Addon(R.drawable.sticker_summer_03));
        summerList.add(new Addon(R.drawable.sticker_summer_04));
        summerList.add(new Addon(R.drawable.sticker_summer_05));
        summerList.add(new Addon(R.drawable.sticker_summer_06));
        summerList.add(new Addon(R.drawable.sticker_summer_07));
        summerList.add(new Addon(R.drawable.sticker_summer_10));
        summerList.add(new Addon(R.drawable.sticker_summer_11));
        summerList.add(new Addon(R.drawable.sticker_summer_12));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_01));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_02));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_03));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_04));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_05));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_06));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_07));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_08));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_09));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_10));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_11));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_12));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_13));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_14));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_15));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_16));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_17));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_18));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_19));
        halloweenList.add(new Addon(R.drawable.sticker_halloween_20));

        // The two mtsc lists share several resource ids, but each entry is still a separate Addon
        // object.
        mtscList.add(new Addon(R.drawable.mtsc202245));
        mtscList.add(new Addon(R.drawable.mtsc205358));
        mtscList.add(new Addon(R.drawable.mtsc206394));
        mtscList.add(new Addon(R.drawable.mtsc207209));
        mtscList.add(new Addon(R.drawable.mtsc207213));
        mtscList.add(new Addon(R.drawable.mtsc207214));
        mtscList.add(new Addon(R.drawable.mtsc207271));
        mtscList.add(new Addon(R.drawable.mtsc207280));
        mtscList.add(new Addon(R.drawable.mtsc207285));
        mtscList.add(new Addon(R.drawable.mtsc207286));
        mtscList.add(new Addon(R.drawable.mtsc207287));
        mtscList.add(new Addon(R.drawable.mtsc207288));
        mtscList.add(new Addon(R.drawable.mtsc207290));
        mtscList.add(new Addon(R.drawable.mtsc207291));
        mtscList.add(new Addon(R.drawable.mtsc207293));
        mtscList.add(new Addon(R.drawable.mtsc207294));
        mtscList.add(new Addon(R.drawable.mtsc207295));
        mtscList.add(new Addon(R.drawable.mtsc207296));
        mtscList.add(new Addon(R.drawable.mtsc207298));

        mtscAltList.add(new Addon(R.drawable.mtsc206394));
        mtscAltList.add(new Addon(R.drawable.mtsc207087));
        mtscAltList.add(new Addon(R.drawable.mtsc207118));
        mtscAltList.add(new Addon(R.drawable.mtsc207200));
        mtscAltList.add(new Addon(R.drawable.mtsc207209));
        mtscAltList.add(new Addon(R.drawable.mtsc207271));
        mtscAltList.add(new Addon(R.drawable.mtsc207272));
        mtscAltList.add(new Addon(R.drawable.mtsc207274));
        mtscAltList.add(new Addon(R.drawable.mtsc207280));
        mtscAltList.add(new Addon(R.drawable.mtsc207285));
        mtscAltList.add(new Addon(R.drawable.mtsc207286));
        mtscAltList.add(new Addon(R.drawable.mtsc207287));
        mtscAltList.add(new Addon(R.drawable.mtsc207288));
        mtscAltList.add(new Addon(R.drawable.mtsc207290));
        mtscAltList.add(new Addon(R.drawable.mtsc207293));
        mtscAltList.add(new Addon(R.drawable.mtsc207295));
        mtscAltList.add(new Addon(R.drawable.mtsc207296));
        mtscAltList.add(new Addon(R.drawable.mtsc207298));

        roleList.add(new Addon(R.drawable.sticker_role_01));
        roleList.add(new Addon(R.drawable.sticker_role_02));
        roleList.add(new Addon(R.drawable.sticker_role_03));
        roleList.add(new Addon(R.drawable.sticker_role_04));
        roleList.add(new Addon(R.drawable.sticker_role_05));
        roleList.add(new Addon(R.drawable.sticker_role_06));
        roleList.add(new Addon(R.drawable.sticker_role_07));
        roleList.add(new Addon(R.drawable.sticker_role_08));
        roleList.add(new Addon(R.drawable.sticker_role_09));
        partyList.add(new Addon(R.drawable.sticker_party_01));
        partyList.add(new Addon(R.drawable.sticker_party_02));
        partyList.add(new Addon(R.drawable.sticker_party_03));
        partyList.add(new Addon(R.drawable.sticker_party_04));
        partyList.add(new Addon(R.drawable.sticker_party_05));
        partyList.add(new Addon(R.drawable.sticker_party_06));
        clownList.add(new Addon(R.drawable.sticker_clown_01));
        clownList.add(new Addon(R.drawable.sticker_clown_02));
        clownList.add(new Addon(R.drawable.sticker_clown_03));
        clownList.add(new Addon(R.drawable.sticker_clown_04));
        clownList.add(new Addon(R.drawable.sticker_clown_05));
        clownList.add(new Addon(R.drawable.sticker_clown_06));
        glassesList.add(new Addon(R.drawable.sticker_glasses_01));
        glassesList.add(new Addon(R.drawable.sticker_glasses_02));
        glassesList.add(new Addon(R.drawable.sticker_glasses_03));
        glassesList.add(new Addon(R.drawable.sticker_glasses_04));
    }

    /**
     * Every sticker currently placed by addSticker. drawAllHighlights walks this list and delete
     * clicks remove from it. The copy-on-write list lets an iteration continue while an entry is
     * removed, without a ConcurrentModificationException.
     */
    private static List<MyHighlightView> highlightViews = new CopyOnWriteArrayList<MyHighlightView>();

    /**
     * Empties only this static list, so drawAllHighlights draws nothing afterwards. It makes no
     * call on any overlay view.
     */
    public static void clearHighlights() {
        highlightViews.clear();
    }

    /**
     * Places a new sticker centered in imageView and returns its highlight, or null when the
     * resource does not decode. imageView must be a MyImageViewDrawableOverlay, or the casts throw
     * ClassCastException. It should already be laid out, because its width and height size and
     * place the sticker.
     */
    public static MyHighlightView addSticker(final ImageViewTouch imageView, Context context, Addon one, final StickerCallback callback) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), one.getId());
        // decodeResource yields null for an id that does not decode to a bitmap, and nothing is
        // registered in that case.
        if (bitmap == null) return null;
        StickerDrawable stickerDrawable = new StickerDrawable(context.getResources(), bitmap);
        stickerDrawable.setAntiAlias(true);
        // Sets a lower size bound on both sides, taken from AndroidUtils.dp2px(15f), for the
        // sticker drawable.
        stickerDrawable.setMinSize(AndroidUtils.dp2px(15f), AndroidUtils.dp2px(15f));
        MyHighlightView hv = new MyHighlightView((stickerDrawable));
        hv.initControls();
        hv.setOnDeleteClickListener(new MyHighlightView.OnDeleteClickListener() {

            // Deleting detaches the sticker from both the overlay and the static list, then
            // invalidates so the view redraws without it.
            @Override public void onDeleteClick() {
                MyImageViewDrawableOverlay myImageView = (MyImageViewDrawableOverlay) imageView;
                myImageView.removeHighlightView(hv);
                highlightViews.remove(hv);
                myImageView.invalidate();
            }
        });
        // This matrix is passed to setup, and a copy of it is inverted below to turn view-space
        // positions into image coordinates.
        Matrix stickerMatrix = imageView.getImageViewMatrix();
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        int stickerWidth = stickerDrawable.getIntrinsicWidth();
        int stickerHeight = stickerDrawable.getIntrinsicHeight();

        RectF defaulRect = null;
        // The default width comes from AndroidUtils.dp2px(80f), and the height follows the
        // drawable's aspect ratio. For example, a 100x200 drawable with a 240-px width gets a
        // height of 480.
        int cropWidth = AndroidUtils.dp2px(80f);
        int defaultWidth = cropWidth;
        int defaultHeight = (int) (defaultWidth * (stickerHeight / (float) stickerWidth));
        // Shrinks only when the longer side exceeds the view's shorter side. With 240x480 in a
        // 400x600 view, widthScale is 400/240=1.667 and heightScale is 600/480=1.25, so scale is
        // 1.25/2=0.625. That gives 150x300, since the compound assignment truncates to int, so the
        // sticker takes half the view in its tighter dimension.
        if (Math.max(defaultWidth, defaultHeight) > Math.min(imageView.getWidth(), imageView.getHeight())) {
            float widthScale = imageView.getWidth() / (float) defaultWidth;
            float heightScale = imageView.getHeight() / (float) defaultHeight;
            float scale = (widthScale < heightScale ? widthScale : heightScale) / 2;
            defaultWidth *= scale;
            defaultHeight *= scale;
            // The rect is centered on the view, and every halving uses integer division. With the
            // numbers above it spans from 125,150 to 275,450.
            defaulRect = new RectF(imageView.getWidth() / 2 - defaultWidth / 2,
                    imageView.getHeight() / 2 - defaultHeight / 2,
                    imageView.getWidth() / 2 + defaultWidth / 2,
                    imageView.getHeight() / 2 + defaultHeight / 2);
            defaulRect.inset((defaulRect.width() - defaultWidth) / 2, (defaulRect.height() - defaultHeight) / 2);
        }
        // Without shrinking, the top-left corner centers the default size in the view. Otherwise
        // it is the centered rect's corner, truncated to int.
        int x = (defaulRect == null) ? (imageWidth - defaultWidth) / 2 : (int) defaulRect.left;
        int y = (defaulRect == null) ? (imageHeight - defaultHeight) / 2 : (int) defaulRect.top;

        // Copying first keeps invert from changing the view's own matrix. The inverted copy maps
        // view pixels back to image coordinates.
        Matrix tmpInvert = new Matrix(stickerMatrix);
        tmpInvert.invert(tmpInvert);

        // map the view-space rect back into image coordinates
        float[] pts = new float[] { x, y, x + defaultWidth, y + defaultHeight };
        // Only scale (values[0], values[4]) and translation (values[2], values[5]) are applied. If
        // the image matrix scales by 2 and offsets by 10,20, the inverse turns x=125 into
        // 125*0.5-5 = 57.5.
        float[] values = new float[9];
        tmpInvert.getValues(values);
        pts[0] = pts[0] * values[0] + values[2];
        pts[1] = pts[1] * values[4] + values[5];
        pts[2] = pts[2] * values[0] + values[2];
        pts[3] = pts[3] * values[4] + values[5];

        RectF mappedRect = new RectF(pts[0], pts[1], pts[2], pts[3]);

        Rect viewDrawableRect = new Rect(0, 0, imageWidth, imageHeight);
        // setup receives the image matrix and the image-space rect. The sticker is then added to
        // the overlay, selected, and recorded in the static list for drawAllHighlights.
        hv.setup(stickerMatrix, mappedRect);
        MyImageViewDrawableOverlay myImageView = (MyImageViewDrawableOverlay) imageView;
        myImageView.addHighlightView(hv);
        myImageView.setSelectedHighlightView(hv);
        highlightViews.add(hv);
        return hv;
    }

    /**
     * Rescales a velocity by 1242 / screenWidth, so a width of 621 doubles it. A non-positive
     * width falls back to AndroidUtils.getScreenWidth(), and the result is truncated to int.
     */
    public static int scaledVelocity(float velocity, float screenWidth) {
        screenWidth = screenWidth <= 0 ? AndroidUtils.getScreenWidth() : screenWidth;
        return (int) (1242 / screenWidth * velocity);
    }

    /**
     * Draws every registered sticker in list order, so later additions paint over earlier ones.
     */
    public static void drawAllHighlights(Canvas canvas, ImageViewTouch imageView) {
        for (MyHighlightView hv : highlightViews)
            drawHighlight(canvas, imageView, hv);
    }

    /**
     * Draws one sticker onto the canvas through its highlight matrix. A null highlight or
     * non-StickerDrawable content draws nothing.
     */
    public static void drawHighlight(Canvas canvas, ImageViewTouch imageView, MyHighlightView hv) {
        if (hv == null) return;
        if (!(hv.getContentDrawable() instanceof StickerDrawable)) return;
        StickerDrawable stickerDrawable = (StickerDrawable) hv.getContentDrawable();

        RectF cropRect = hv.getDrawRect();
        // The draw rect is truncated to integers because setBounds takes a Rect.
        Rect viewDrawableRect = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);

        // The save and restore pair confines the concatenated highlight matrix to this sticker, so
        // the next sticker drawn starts from the caller's canvas state.
        int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG);
        Matrix m = hv.getHighlightMatrix();

        Matrix tmpInvert = new Matrix(imageView.getImageMatrix());
        tmpInvert.invert(tmpInvert);

        canvas.concat(m);

        stickerDrawable.beforeDraw();
        hv.getContentDrawable().setBounds(viewDrawableRect);
        hv.getContentDrawable().draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Empty type accepted by addSticker; it declares no methods.
     */
    public interface StickerCallback {

    }
}
