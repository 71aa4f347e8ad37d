/*
 * Hosts two blacklist tabs in a ViewPager, each a BlackListFragment built from its tab title, with
 * the TabLayout kept in step with the pager. A tips line above the tabs shows the tipTexts entry
 * whose index matches the selected page. The first entry is set by hand at the end of initView,
 * because onPageSelected does not fire for the initial page.
 */
package club.brivoza.app.user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.ui.fragment.BlackListFragment;

import com.google.android.material.tabs.TabLayout;

/***
 * 黑名单页面
 */
public class BlackListActivity2 extends AppBaseActivity {
    BlackListPagerAdapter pagerAdapter;
    TextView tipsView;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_black_list2;
    }

    /**
     * Indexed by page position in onPageSelected.
     */
    private String[] tipTexts = new String[] {
            "这些用户和你无法在【SUGAR】和【显摆】看见对方",
            "你不会看到这些用户的马甲显摆和愿望，Ta们不能再用\n马甲评论和私聊你",
            "与这些用户互感的用户看不到你的显摆，你也看不到Ta们的显摆"
    };
    /**
     * Serves both as the tab labels and as the argument each BlackListFragment is created with;
     * its length sets the page count.
     */
    private String[] tabTitles = new String[]{"实名", "马甲"};

    @Override
    protected void initView(Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        pagerAdapter = new BlackListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tipsView = (TextView)findViewById(R.id.club_cert_tips);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // GRAVITY_FILL spreads the tabs across the available width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tipsView.setText(tipTexts[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tipsView.setText(tipTexts[0]);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("黑名单");
        }
    }

    @Override
    public void onLeftClicked() {
        finish();
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, so
     * newInstance runs once per page while that fragment is kept.
     */
    class BlackListPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at construction from tabTitles, which gives 2 here.
         */
        public final int pageCount = tabTitles.length;

        public BlackListPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return BlackListFragment.newInstance(tabTitles[position]);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
