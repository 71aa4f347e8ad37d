package club.brivoza.app.common.fireimage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import club.brivoza.app.utils.MathUtils;

import com.netease.nim.uikit.app.model.SGFireImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One SGBurnImageFragment page per burn image. Pages get the item under "data", its picture size
 * fitted into the viewing area, and that area's size under "viewWidth" / "viewHeight"; every page
 * reports to the one listener.
 */
public class FireImagePagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<SGFireImageItem> items = new ArrayList<>();
    private BurnImageListener fragmentListener;
    private int viewWidth;
    private int viewHeight;

    public FireImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentListener(BurnImageListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Copies the items; callers notify the pager themselves.
     */
    public void setItems(List<SGFireImageItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public Fragment getItem(int position) {
        SGBurnImageFragment fragment = new SGBurnImageFragment();
        fragment.setListener(fragmentListener);
        SGFireImageItem item = items.get(position);
        // Fit the picture (a zero size falls back to the area) into the viewing area, keeping its
        // aspect ratio, as MomentPhotoPagerAdapter fits a moment's pictures.
        int picWidth = item.imageWidth == 0 ? viewWidth : (int) item.imageWidth;
        int picHeight = item.imageHeight == 0 ? viewHeight : (int) item.imageHeight;
        if (MathUtils.divide(picWidth, picHeight) > MathUtils.divide(viewWidth, viewHeight)) {
            item.appFileHeight = (int) ((float) picHeight / picWidth * viewWidth);
            item.appFileWidth = viewWidth;
        } else {
            item.appFileWidth = (int) ((float) picWidth / picHeight * viewHeight);
            item.appFileHeight = viewHeight;
        }
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        args.putInt("viewWidth", viewWidth);
        args.putInt("viewHeight", viewHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so a refreshed list shows its new state.
        return POSITION_NONE;
    }
}
