/*
 * Pages through a moment's photos, one MomentPhotoFragment per picture, sizing each to fit the
 * container given by setSize. Before a page is attached, the display size of its picture is
 * computed and stored on the MomentPic, which is then passed to the fragment in its arguments
 * under "data". setSize must precede page creation, and setPics alone does not refresh the pager.
 */
package club.brivoza.app.moment.ui.adapter;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.fragment.MomentPhotoFragment;

import java.util.ArrayList;

public class MomentPhotoAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter's own list; setPics replaces its contents, never the reference.
     */
    ArrayList<MomentPic> pics = new ArrayList<>();
    int width;
    int height;
    /**
     * Handed to each fragment when getItem creates it, so a listener set later reaches only
     * fragments created afterwards.
     */
    PhotoActionListener listener;

    public final void setListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public MomentPhotoAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MomentPhotoFragment fragment = new MomentPhotoFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so each notifyDataSetChanged recreates all fragments with
        // fresh arguments.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MomentPic pic = pics.get(position);
        int calPicWidth;
        int calPicHeight;
        //无尺寸时，使用设置的宽高
        if(pic.imageWidth == null || pic.imageWidth == 0 ){
            calPicWidth = width;
        }else{
            calPicWidth = pic.imageWidth;
        }
        if (pic.imageHeight == null || pic.imageHeight == 0) {
            calPicHeight = height;
        }else{
            calPicHeight = pic.imageHeight;
        }
        // Comparing the picture's aspect ratio with the container's decides which side of the
        // container is filled.
        float picRatio = (float) calPicWidth / calPicHeight;
        float screenRatio = (float) width / height;

        // Wider than the container: with a 1080x1920 container (ratio 0.5625), a 2000x1000 picture
        // (ratio 2.0) gets 1080x540.
        if (picRatio > screenRatio) {
            pic.appFileWidth = width;
            pic.appFileHeight = (int) (width * ((float) calPicHeight / (float) calPicWidth));
        } else {
            // Taller or equal ratio: a 1000x2000 picture (ratio 0.5) in the same container gets
            // height 1920 and width 960.
            pic.appFileHeight = height;
            pic.appFileWidth = (int) (height * picRatio);
        }
        // The sizes are written onto pic before it is serialized below, so the fragment receives
        // the computed values.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Bundle args = new Bundle();
        args.putSerializable("data", pic);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setPics(ArrayList<MomentPic> pics) {
        // Callers must call notifyDataSetChanged afterwards for the pager to pick up the new
        // count.
        this.pics.clear();
        this.pics.addAll(pics);
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public interface PhotoActionListener {
        void onPageChanged();

        void onPageReset();
    }

}
