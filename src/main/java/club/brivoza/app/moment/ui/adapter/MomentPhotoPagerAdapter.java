/*
 * Shows one MomentPhotoFragment per MomentPic in a ViewPager. Each fragment gets the shared
 * BurnImageListener and its picture as the serialized "data" argument. Before a page is handed
 * out, instantiateItem works out a display size that fits the picture inside the bounds given to
 * setSize and writes it onto the picture's appFileWidth and appFileHeight fields.
 */
package club.brivoza.app.moment.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import club.brivoza.app.common.fireimage.BurnImageListener;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.fragment.MomentPhotoFragment;
import club.brivoza.app.utils.MathUtils;

import java.util.ArrayList;

public class MomentPhotoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    ArrayList<MomentPic> pics = new ArrayList<>();

    BurnImageListener fireImage;
    public void setFireImage(BurnImageListener fireImage) {
        this.fireImage = fireImage;
    }

    public MomentPhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MomentPhotoFragment fragment = new MomentPhotoFragment();
        fragment.setListener(fireImage);
        return fragment;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MomentPic _pic = pics.get(position);
        // A null or zero dimension falls back to the bound on that axis, so a picture with no
        // recorded size is treated as filling the bounds exactly.
        int picWidth = _pic.imageWidth == null || _pic.imageWidth.intValue() == 0 ? width : _pic.imageWidth.intValue();
        int picHeight = _pic.imageHeight == null || _pic.imageHeight.intValue() == 0 ? height : _pic.imageHeight.intValue();

        // Fit the picture into the given bounds, keeping its aspect ratio
        float picRatio = MathUtils.divide(picWidth, picHeight);
        float boundsRatio = MathUtils.divide(width, height);
        // A wider picture is pinned to the bound width. For example, 1000x500 in 400x800 gives
        // ratios 2.0 > 0.5, so the height is 500/1000*400 = 200. A taller picture is pinned to the
        // bound height: 500x1000 in 800x400 gives width 0.5*400 = 200.
        if (picRatio > boundsRatio) {
            _pic.appFileHeight = (int)((float) picHeight / picWidth * width);
            _pic.appFileWidth = width;
        }else {
            _pic.appFileWidth = (int)((float) picWidth / picHeight * height);
            _pic.appFileHeight = height;
        }

        // The base class either returns the fragment it already holds for this position or calls
        // getItem; either way the picture is attached here.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        Bundle b = new Bundle();
        b.putSerializable("data", _pic);
        f.setArguments(b);

        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager rebuilds all pages after a data-set change
        // instead of reusing them.
        return POSITION_NONE;
    }

    public void setPics(ArrayList<MomentPic> pics) {
        this.pics.clear();
        this.pics.addAll(pics);
    }

    /**
     * Both values stay 0 until setSize is called.
     */
    int width;
    int height;
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
