/*
 * A grid layout manager that measures its own height from its items instead of from the space the
 * parent offers. It measures every item, adds one height per row taken from the first item of that
 * row, and takes its width from the width spec.
 */
package club.brivoza.app.club.ui;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AlbumGridLayout extends GridLayoutManager{

    public AlbumGridLayout(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AlbumGridLayout(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AlbumGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        Log.i("msg","onMeasure---MeasureSpec-"+View.MeasureSpec.getSize(heightSpec));
        // heightSpec is only logged; each child is measured with no space used yet, and the final
        // height is the summed content height, whatever the parent offers.
        int height=0;
        // Every adapter position is fetched and measured, even ones off screen, so the cost grows
        // with the item count. With zero items the height stays 0.
        for (int i = 0,size=getItemCount(); i < size; i++){
            View view=recycler.getViewForPosition(i);
            measureChild(view,0,0);
            // Only the first item in each row adds to the height. For example, with spanCount 3
            // and 7 items, positions 0, 3 and 6 count, giving three row heights, and each row is
            // assumed to be as tall as its first item.
            int count=i%getSpanCount();
            if(count==0){
                height+=getDecoratedMeasuredHeight(view);
            }
        }
        Log.i("msg","onMeasure---height-"+height);
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec),height);
    }
}
