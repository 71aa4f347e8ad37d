/*
 * Pages a fixed list of fragments through FragmentPagerAdapter, keeping released pages attached
 * and hidden rather than removed. instantiateItem lets the base class attach or reuse the fragment
 * and then shows it. destroyItem skips the base removal and only hides the fragment at that
 * position.
 */
package club.brivoza.app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ch.chui.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class NewGuidePageAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private FragmentManager fragmentManager;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }



    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);//得到要移除的fragment
        // Committing with state loss allowed means hiding does not throw when it runs after the
        // host's state has been saved.
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();//隐藏之
    }

    public NewGuidePageAdapter(FragmentManager fragmentManager, ArrayList<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }
}
