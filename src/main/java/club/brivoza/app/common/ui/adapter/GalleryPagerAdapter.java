/*
 * Pager adapter that turns a list of user images and videos into one fragment per page. Video
 * items get a PhotoAndVideoGalleryFragment, and other items get a GalleryFragment that receives
 * the action listener and the item as serialized arguments. Live pages are cached by position as
 * GalleryPageView, so the host can reach them through getItemView.
 */
package club.brivoza.app.common.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.fragment.GalleryFragment;
import club.brivoza.app.photo.ui.PhotoAndVideoGalleryFragment;

import com.ch.chui.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryPagerAdapter<T extends SUserImageVO> extends FragmentStatePagerAdapter {
    /**
     * Page whose video may start playing by itself, so it must be set before pages are created.
     */
    public int currentIndex;
    public boolean isOwner;
    public boolean allowEdit = false;
    public ArrayList<T> items = new ArrayList<>();
    /**
     * Handed to each GalleryFragment when it is created, so set it before the pager asks for
     * pages.
     */
    GalleryActionListener actionListener;
    private Map<Integer, GalleryPageView> itemViews = new HashMap<>();
    /**
     * Becomes true once, after the first auto-play video page is built, and is never reset.
     */
    private boolean videoStarted = false;

    public interface GalleryActionListener {
        void onClickIamge();

        void onLongClick();

        void onClickUp();

        void showImageButtons(boolean show);
    }

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setActionListener(GalleryActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public Fragment getItem(int position) {
        if (!items.isEmpty() && items.get(position).isVideo()) {
            BaseFragment videoFragment =
                    PhotoAndVideoGalleryFragment.Companion.newInstance(items.get(position), false, !videoStarted && position == currentIndex, isOwner, allowEdit);
            // only the first video page opened at the current index starts playing by itself
            if (!videoStarted && position == currentIndex) {
                videoStarted = true;
            }
            return videoFragment;
        } else {
            GalleryFragment f = new GalleryFragment();
            f.setListener(actionListener);
            Bundle b = new Bundle();
            b.putSerializable("data", items.get(position));
            b.putSerializable("isOwner", isOwner);
            f.setArguments(b);
            return f;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are cached by position so getItemView can reach them. Every page object must
        // implement GalleryPageView, or this cast throws. Entries are overwritten on
        // re-instantiation and removed when the page is destroyed.
        itemViews.put(position, (GalleryPageView) super.instantiateItem(container, position));
        return itemViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cache entry only if it still points to this page, so a newer page already
        // cached at the same position is kept.
        if (itemViews.get(position) == object) {
            itemViews.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages; since videoStarted
        // stays true, rebuilt video pages do not auto-play.
        return POSITION_NONE;
    }

    /**
     * Copies the given list into the adapter's own list and does not notify, so the pager
     * refreshes only after notifyDataSetChanged.
     */
    public void setItems(ArrayList<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public GalleryPageView getItemView(int position) {
        return itemViews.get(position);
    }
}
