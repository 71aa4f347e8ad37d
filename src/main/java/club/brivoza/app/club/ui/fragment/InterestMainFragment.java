/*
 * Shows three paged lists under a tab strip: InterestFragment lists of type "interest" and "fans",
 * then a RemarkLabelFragment. The title bar's right button opens the blacklist. initView builds
 * the pager, the adapter and the styled strip around a still-empty tab list, so it has to run
 * before initData, which fills the three tab titles and calls setTabs on that adapter. The adapter
 * remembers the page the pager last made primary, and onRefresh and onLoadMore forward to that
 * page when it implements ActionCallback. The current user is loaded asynchronously into userInfo.
 */
package club.brivoza.app.club.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import club.brivoza.app.R;
import club.brivoza.app.club.ui.callback.ActionCallback;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.ui.widget.MyPagerTabStrip;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.fragment.InterestFragment;
import club.brivoza.app.user.ui.fragment.RemarkLabelFragment;

import com.ch.base.net.ApiCallback;
import com.ch.chui.ui.fragment.BaseFragment;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class InterestMainFragment extends BaseFragment implements Refreshable {
    private MyPagerTabStrip tabStrip;
    private ViewPager viewPager;
    private PersonalPagerAdapter pagerAdapter;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private BaseUserVO userInfo;

    /**
     * 构建对象
     */
    public static InterestMainFragment newInstance() {
        return new InterestMainFragment();
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_interest_main;
    }

    @Override
    protected final void initView(View view) {
        tabStrip = (MyPagerTabStrip) view.findViewById(R.id.tab_layout);

        viewPager = (ViewPager) view.findViewById(R.id.vp_main_content);
        // A limit of 2 keeps two pages alive on each side of the current one, so all three tabs
        // stay created once built.
        viewPager.setOffscreenPageLimit(2);
        // The adapter receives the same tabEntities list that initData fills later, so its count
        // is 0 until then.
        pagerAdapter = new PersonalPagerAdapter(getChildFragmentManager(), tabEntities);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand();
        tabStrip.hideDivider();
        tabStrip.setIndicatorColor(Color.parseColor("#FF5856D6"));
        tabStrip.setDefaultIndicatorHeight();
        tabStrip.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        tabStrip.setDefaultUnderlineHeight();
        tabStrip.setDefaultTextSize();
        tabStrip.setSelectedTextColor(Color.parseColor("#FF5856D6"));
        tabStrip.setTextColor(Color.parseColor("#FF474766"));
        tabStrip.clearTabBackground();
        tabStrip.setScrollable();
        tabStrip.setTabPadding(60);
        // Only the success callback is overridden, so userInfo stays null until a load succeeds.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess2(BaseUserVO baseUserVO) {
                super.onSuccess2(baseUserVO);
                userInfo = baseUserVO;
            }
        });
    }

    @Override
    protected final void bindListeners() {

    }

    @Override
    protected final void initData(View view, Bundle savedInstanceState) {
        if (hasTitleBar()) {
            titleBar.setTitle("感兴趣和标签");
            titleBar.setLeftLabel("返回", null, 0);
            titleBar.setRightLabel("黑名单", null, 1);
            titleBar.setBackgroundColor(Color.parseColor("#5856D6"));
        }
        // Clearing first keeps repeated initData calls from appending another three tabs each
        // time.
        tabEntities.clear();
        tabEntities.add(new TabEntity("我感兴趣的", 0, 0));
        tabEntities.add(new TabEntity("对我感兴趣的", 0, 0));
        tabEntities.add(new TabEntity("备注标签", 0, 0));
        // setTabs makes every existing page report POSITION_NONE, so the pager rebuilds them from
        // getItem, and then the strip redraws its titles.
        pagerAdapter.setTabs(tabEntities);
    }

    @Override
    public final void onRightClicked() {
                UserModule.sharedFlow().openBlackList(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Builds pages by position, tracks the current page, and can force a full rebuild of all pages
     * when the tab list changes.
     */
    public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<CustomTabEntity> tabs;
        private Fragment currentFragment;
        // 刷新数据时让所有页面重新创建
        private boolean notifying;

        public PersonalPagerAdapter(FragmentManager fm, ArrayList<CustomTabEntity> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTabTitle();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The page type depends only on the position. Any position from 2 up gets the
            // remark-label page.
            if (position == 0) {
                return new InterestFragment().setListType("interest");
            } else if (position == 1) {
                return new InterestFragment().setListType("fans");
            } else {
                return new RemarkLabelFragment();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this whenever the visible page settles, so currentFragment is the
            // page onRefresh and onLoadMore act on. It is null before the first call.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, currentFragment);
        }

        public final Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // While notifying is set, every live page is reported as gone, so
            // FragmentStatePagerAdapter destroys it and asks getItem for a new one. Otherwise the
            // default answer keeps pages in place.
            if (notifying) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // The flag is only set for the length of the super call, because the pager asks
            // getItemPosition for each page synchronously inside it. Other position checks keep
            // the default answer.
            notifying = true;
            super.notifyDataSetChanged();
            notifying = false;
        }

        public final void setTabs(ArrayList<CustomTabEntity> tabs) {
            this.tabs = tabs;
            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A null or non-ActionCallback current page fails the instanceof test, so nothing happens.
        if (pagerAdapter.getCurrentFragment() instanceof ActionCallback) {
            ((ActionCallback) pagerAdapter.getCurrentFragment()).onRetry();
        }
    }

    /**
     * Forwards to onClear, not onRetry, of the current page, under the same instanceof check as
     * onRefresh.
     */
    public final void onLoadMore() {
        if (pagerAdapter.getCurrentFragment() instanceof ActionCallback) {
            ((ActionCallback) pagerAdapter.getCurrentFragment()).onClear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
