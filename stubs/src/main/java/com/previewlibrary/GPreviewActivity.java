// Stand-in for ZoomPreviewPicture (com.previewlibrary, served by no registry): the full-screen preview, a pager of
// preview pages (one per item of the intent's EXTRA_ITEMS, starting at EXTRA_POSITION, of the page class in
// EXTRA_CLASS or BasePhotoFragment). A subclass may give its own layout through setContentLayout(); the first
// ViewPager in it holds the pages.
package com.previewlibrary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {

    public static final String EXTRA_ITEMS = "imagePaths";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CLASS = "className";

    private final List<BasePhotoFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    /** The layout of the screen; 0 gives a plain pager. */
    public int setContentLayout() {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentLayout() != 0) {
            setContentView(setContentLayout());
            viewPager = findPager(getWindow().getDecorView());
        }
        if (viewPager == null) {
            viewPager = new ViewPager(this);
            viewPager.setId(View.generateViewId());
            setContentView(viewPager);
        }
        ArrayList<IThumbViewInfo> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        Class<? extends BasePhotoFragment> pageClass =
                (Class<? extends BasePhotoFragment>) getIntent().getSerializableExtra(EXTRA_CLASS);
        if (items != null) {
            for (IThumbViewInfo item : items) {
                fragments.add(BasePhotoFragment.getInstance(pageClass != null ? pageClass : BasePhotoFragment.class, item));
            }
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** The page now shown, or null when there is none. */
    public BasePhotoFragment getCurFragment() {
        if (viewPager == null || fragments.isEmpty()) {
            return null;
        }
        return fragments.get(viewPager.getCurrentItem());
    }
}
