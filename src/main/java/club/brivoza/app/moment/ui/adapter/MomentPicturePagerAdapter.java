/*
 * Shows one MomentPictureFragment per MomentPic in a ViewPager and lets callers drive each page's
 * editing by position. instantiateItem gives each fragment its picture as the serialized "data"
 * argument and records it in an array indexed by position. setPics replaces that array. Each
 * public per-position method looks the fragment up through getFragment and forwards to a single
 * MomentPictureFragment method. If no fragment is recorded there, the call does nothing: the void
 * methods skip it and the boolean queries return false.
 */
package club.brivoza.app.moment.ui.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.ImageSaveListener;
import club.brivoza.app.moment.ui.fragment.MomentPictureFragment;
import club.brivoza.app.sticker.date.StickerCatalog;
import club.brivoza.app.sticker.model.Addon;

import java.util.ArrayList;

public class MomentPicturePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    ArrayList<MomentPic> pics = new ArrayList<>();
    /**
     * Stays null until setPics runs. Since getCount is 0 before then, the pager creates no page
     * that would write to it.
     */
    private Fragment[] fragments;

    public MomentPicturePagerAdapter(FragmentManager fm) {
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
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        Bundle b = new Bundle();
        b.putSerializable("data", pics.get(position));
        f.setArguments(b);
        // This slot is what the forwarding methods read, so a page is only reachable once the
        // pager has instantiated it.
        fragments[position] = f;

        return f;
    }

    private Fragment getFragment(int position){
        // Returns null before setPics, for positions outside the current list, and for pages not
        // yet instantiated.
        if(fragments != null && position >= 0 && position < fragments.length){
            return fragments[position];
        }
        return null;
    }

    public void setPics(ArrayList<MomentPic> pics) {
        this.pics.clear();
        this.pics.addAll(pics);
        // A fresh array sized to the new list drops every old fragment reference. Because
        // getItemPosition returns POSITION_NONE, the notify call makes the pager rebuild all
        // pages, which fills the new array again.
        fragments = new Fragment[this.pics.size()];
        notifyDataSetChanged();
    }

    public MomentPic getPic(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return pics.get(position);
    }

    /**
     * Forwards to addSticker on the page's fragment.
     */
    public void setSticker(int position, Addon addon, StickerCatalog.StickerCallback listener){
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).addSticker(addon, listener);
        }
    }

    public void setFilter(int position, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter){
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).applyFilter(filter);
        }
    }


    /**
     * Passes the page's own MomentPic to saveEditedImage. If that page has no fragment, the
     * listener is never called.
     */
    public void setEditListener(int position, ImageSaveListener listener) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).saveEditedImage(getPic(position), listener);
        }
    }

    public void setSelected(int position, boolean showOriginal) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).setShowOriginal(showOriginal);
        }
    }

    /**
     * Forwards to applyImgMode.
     */
    public void resetPicture(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).applyImgMode();
        }
    }

    public void applyFilter(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).applyColor();
        }
    }

    /**
     * Forwards to applyPaintMode.
     */
    public void hideTools(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).applyPaintMode();
        }
    }

    public void restorePicture(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).refreshCanvas();
        }
    }

    /**
     * Forwards to confirmClearCanvas.
     */
    public void stopAnimation(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).confirmClearCanvas();
        }
    }

    public boolean setDiscardListener(int position, MomentPictureFragment.DiscardListener discardListener) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).confirmDiscard(discardListener);
        }
        // Returns true whether or not a fragment was found to receive the listener.
        return true;
    }


    /**
     * Forwards to the fragment's undo.
     */
    public void startEdit(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).undo();
        }
    }

    /**
     * Forwards to the fragment's redo.
     */
    public void finishEdit(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            ((MomentPictureFragment) f).redo();
        }
    }

    public boolean isEditing(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            // Returns the fragment's isCanvasEmpty result directly.
            return ((MomentPictureFragment) f).isCanvasEmpty();
        }
        return false;
    }

    public boolean isShowingCover(int position) {
        Fragment f = getFragment(position);
        if(f != null && f instanceof MomentPictureFragment){
            // Returns the fragment's isStickerEmpty result directly.
            return ((MomentPictureFragment) f).isStickerEmpty();
        }
        return false;
    }
}
