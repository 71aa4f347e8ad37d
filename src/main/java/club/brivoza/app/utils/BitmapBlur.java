/*
 * Produces a blurred, smaller copy of a bitmap. It shrinks the input to 40% of its size and runs
 * RenderScript's intrinsic Gaussian blur from one mutable ARGB_8888 bitmap into a second one. It
 * then destroys every RenderScript object and recycles the intermediate bitmaps. The two-argument
 * overload uses a radius of 25.
 */
package club.brivoza.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        // For a 1000x600 input the scaled bitmap is 400x240, so the returned bitmap is that size,
        // not the input's size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.4f), Math.round(bitmap.getHeight() * 0.4f), false);
        // The mutable ARGB_8888 copy matches the U8_4 element the blur script is created with.
        Bitmap copy = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        scaledBitmap.recycle();
        // The output starts as a copy of the input and is overwritten by forEach.
        Bitmap blurredBitmap = Bitmap.createBitmap(copy);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, copy);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap);
        blurScript.setRadius(radius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(blurredBitmap);
        inputAllocation.destroy();
        outputAllocation.destroy();
        blurScript.destroy();
        renderScript.destroy();
        // Only the intermediate copy is recycled; the caller's bitmap and the returned bitmap stay
        // usable.
        copy.recycle();
        return blurredBitmap;
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        // 25 is the largest radius ScriptIntrinsicBlur.setRadius accepts.
        return blur(context, bitmap, 25f);
    }
}
