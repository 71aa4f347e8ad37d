/*
 * Pages a user's images through a fragment pager, creating one GalleryFragment per page. Each
 * fragment receives its image and the shared press listener. Callers fill the adapter with addData
 * and then call notifyDataSetChanged.
 */
package club.brivoza.app.common.ui.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.fragment.GalleryFragment;

import java.util.ArrayList;

public class GalleryAdapter extends FragmentStatePagerAdapter {
    /**
     * Must be set before pages are created, because getItem hands it to each new fragment.
     */
    GalleryClickListener mGalleryClickListener;

    public void setGalleryClickListener(GalleryClickListener mGalleryClickListener) {
        this.mGalleryClickListener = mGalleryClickListener;
    }

    public GalleryAdapter(FragmentManager fm) {
        super(fm);
    }

    ArrayList<SUserImageVO> mDatas = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {

        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setGalleryClickListener(mGalleryClickListener);
        return galleryFragment;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Bundle bundle = new Bundle();
        // The image is passed under the key "data" after the superclass returns the fragment for
        // this position.
        bundle.putSerializable("data", mDatas.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes notifyDataSetChanged recreate every page, so replaced data is shown.
        return POSITION_NONE;

    }

    /**
     * Replaces rather than appends; callers must then call notifyDataSetChanged.
     */
    public void addData(ArrayList<SUserImageVO> list) {
        mDatas.clear();
        mDatas.addAll(list);
    }

    public interface GalleryClickListener {
        void onLongClick();

        void onClickUp();
    }
}
