/*
 * PagerAdapter over a list of caller-built views. Each view serves as both the page and its key:
 * instantiateItem adds it and returns it, isViewFromObject compares by identity, and destroyItem
 * removes it.
 */
package club.brivoza.app.ui.areacode;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Appends a page. If the pager is already attached, call notifyDataSetChanged after adding.
     */
    public void addView(View view) {
        views.add(view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
