/*
 * Adds gaps between emoji cells of a RecyclerView grid of 5 spans. A vertical grid gets no gap
 * before the first column or below the last row. A horizontal grid gets no right gap on its last
 * full column. Orientation is read from the layout manager on each call.
 */
package club.brivoza.app.nim.ui.emoji;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 表情间隔
 */
public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount = 5;
	/**
	 * 分割线的间距
	 */
	private int horizontalSpacing;
	private int verticalSpacing;

	private int orientationFlag;

	public GridSpacingItemDecoration() {
		setSpacing(20, 20);
		orientationFlag = 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		int itemCount = parent.getAdapter().getItemCount();
		// The first item of each group of five, such as positions 0, 5 and 10, gets no left gap.
		int left = position % spanCount == 0 ? 0 : horizontalSpacing;
		// Only the horizontal branch uses this; the last item in each group of five gets no bottom
		// gap.
		int bottom = (position + 1) % spanCount == 0 ? 0 : verticalSpacing;

		if (isVertical(parent)) {//纵向滑动的表格
			// A row is not the last when its start plus spanCount is below itemCount. With 12
			// items, position 7 starts row 5, and 10 < 12 gives a bottom gap. Position 11 starts
			// row 10, and 15 is not below 12, so it gets none.
			if (isVertical(parent) ? position - position % spanCount + spanCount < itemCount : (position + 1) % spanCount != 0) {
				//非最后一行底部留间隔
				outRect.set(left, 0, 0, verticalSpacing);
			}else{
				outRect.set(left, 0, 0, 0);
			}
		}else{//从左到右滑动的表格
			//最后一列不需要间隔
			if (isVertical(parent) ? (position + 1) % spanCount != 0 : position < itemCount - (itemCount % spanCount)) {
				outRect.set(0, 0, horizontalSpacing, bottom);
			} else {
				outRect.set(0, 0, 0, bottom);
			}
		}


	}

	/**
	 * Any layout manager other than the two grid kinds counts as horizontal.
	 */
	private static boolean isVertical(RecyclerView parent) {
		boolean verticalOrHorizontal = false; //状态，水平或者垂直方向
		RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();
		if (mLayoutManager instanceof GridLayoutManager){
			int intCurrentOrientation = ((GridLayoutManager) mLayoutManager).getOrientation();
			if (intCurrentOrientation == GridLayoutManager.VERTICAL){
				verticalOrHorizontal = true;
			}else{
				verticalOrHorizontal = false;
			}
		}else if (mLayoutManager instanceof StaggeredGridLayoutManager){
			int intCurrentOrientation = ((StaggeredGridLayoutManager) mLayoutManager).getOrientation();
			if (intCurrentOrientation == GridLayoutManager.VERTICAL){
				verticalOrHorizontal = true;
			}else{
				verticalOrHorizontal = false;
			}
		}
		return verticalOrHorizontal;
	}
	/**
	 *
	 * @param horizontalSpacing  表格横向分割线的间隔大小
	 * @param verticalSpacing  表格纵向分割线的间隔大小
	 */
	public void setSpacing(int horizontalSpacing, int verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}

}
