/*
 * Feeds a ViewPager from a list of pre-built Views that callers append with addView. The pager
 * adds each page to its container when it is needed, removes it when it is released, and uses the
 * View itself as the page key.
 */
package club.brivoza.app.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GuidePageAdapter extends PagerAdapter {
    private ArrayList<View> views;
     
    public GuidePageAdapter() {
        views = new ArrayList<View>();
    }
 
    @Override
    public int getCount() {
        return views.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match works only because instantiateItem returns the View itself as the key object.
        return view == object;
    }
 
    // Delete View
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
 
    // Render View
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
 
    // Add new View
    public final void addView(View v) {
        views.add(v);
    }
}
