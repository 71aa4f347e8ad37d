package club.brivoza.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    /**
     * Returns a new blurred bitmap at 40% of the source size, so 1000x500 becomes 400x200. The
     * source bitmap is left to the caller.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float f) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4f), Math.round(bitmap.getHeight() * 0.4f), false);
        // The blur uses Element.U8_4, which needs 4-byte ARGB_8888 pixels. The scaled bitmap may
        // have another config.
        Bitmap copy = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        scaledBitmap.recycle();
        Bitmap createBitmap = Bitmap.createBitmap(copy);
        RenderScript create = RenderScript.create(context);
        ScriptIntrinsicBlur create2 = ScriptIntrinsicBlur.create(create, Element.U8_4(create));
        Allocation createFromBitmap = Allocation.createFromBitmap(create, copy);
        Allocation createFromBitmap2 = Allocation.createFromBitmap(create, createBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 up to 25.
        create2.setRadius(f);
        create2.setInput(createFromBitmap);
        create2.forEach(createFromBitmap2);
        createFromBitmap2.copyTo(createBitmap);
        createFromBitmap.destroy();
        createFromBitmap2.destroy();
        create2.destroy();
        create.destroy();
        copy.recycle();
        return createBitmap;
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        return blur(context, bitmap, 25f);
    }
}
