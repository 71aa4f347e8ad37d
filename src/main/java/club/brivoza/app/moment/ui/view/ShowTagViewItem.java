/*
 * A TagViewItem that, on its first layout pass, moves itself so that the given left and top act as
 * an anchor point instead of its top-left corner.
 */
package club.brivoza.app.moment.ui.view;

import android.util.Log;

public class ShowTagViewItem extends TagViewItem {
    boolean laidOut;
    int left,top,right,bottom;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e("tagview", "ShowTagViewItem onLayout changed:"+changed+" l:"+left+" t:"+top+" r:"+right+" b:"+bottom+" isLayout:"+laidOut);

        // The first pass shifts the view up by half its height so the anchor is vertically
        // centered; for Right it also shifts left by its full width so its right edge sits on the
        // anchor. laidOut is set before layout() so the nested call, like every later pass, takes
        // the super path.
        if (!laidOut) {
            int w = right - left;
            int h = bottom - top;
            laidOut = true;
            if (direction == Direction.Left) {
                this.left = left;
                this.top = top - (h/2);
                this.right = right;
                this.bottom = bottom - (h/2);
                layout(this.left,this.top,this.right,this.bottom);
            } else {
                this.left = left - w;
                this.top = top - (h/2);
                this.right = right - w;
                this.bottom = bottom - (h/2);
                layout(this.left,this.top,this.right,this.bottom);
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    protected ShowTagViewItem() {
        super(null);
    }
}
