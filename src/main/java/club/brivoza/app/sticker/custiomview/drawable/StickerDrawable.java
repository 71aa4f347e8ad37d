package club.brivoza.app.sticker.custiomview.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker bitmap placed on a photo. A highlight view resizes it, but never below the minimum
 * size set here.
 */
public class StickerDrawable extends BitmapDrawable {

    private float minWidth;
    private float minHeight;

    public StickerDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setMinSize(float minWidth, float minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public float getMinHeight() {
        return minHeight;
    }

    /**
     * Scaled and rotated stickers are drawn with bitmap filtering, so their edges stay smooth.
     */
    public void beforeDraw() {
        getPaint().setFilterBitmap(true);
    }
}
