/*
 * Pages through a list of pictures, making a fresh MomentPictureFragment for each page and passing
 * it the MomentPic under the "data" argument key. Replacing the pictures refreshes the pager, and
 * every existing page is treated as stale.
 */
package club.brivoza.app.moment.ui.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.fragment.MomentPictureFragment;

import java.util.ArrayList;

public class MomentPicturePageAdapter extends FragmentStatePagerAdapter {

    ArrayList<MomentPic> pics = new ArrayList<>();

    public MomentPicturePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new MomentPictureFragment();
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate all pages on each notifyDataSetChanged,
        // so replaced pictures never show old content.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("dev", "instantiateItem position:" + position);
        // The base class returns the fragment for this position, creating it through getItem when
        // needed; the arguments are then set from the current list.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Bundle args = new Bundle();
        args.putSerializable("data", pics.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    public final void setPics(ArrayList<MomentPic> pics) {
        this.pics.clear();
        this.pics.addAll(pics);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the current list.
     */
    public final MomentPic getPic(int index) {
        return pics.get(index);
    }
}
