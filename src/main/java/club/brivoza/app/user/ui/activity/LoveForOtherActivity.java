/*
 * Shows three tabs about another user for an arrangement: that person's love view, a match
 * explanation, and "my" love view. initData reads the user id and an optional arrangement user
 * from the intent and requests the love result. On success, onLoveLoaded builds the tab titles and
 * three LoveForOtherFragment pages sharing that result. A "Broadcast_LOVE_UPDATE" broadcast
 * requests the result again and pushes it into the existing fragments instead of rebuilding the
 * tabs. The TabLayout and ViewPager are linked by a selection listener and by setupWithViewPager.
 */
package club.brivoza.app.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.result.SArrangeUserVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.UserLoveResult;
import club.brivoza.app.user.ui.fragment.LoveForOtherFragment;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.app.model.EnumUserGender;

import java.util.ArrayList;
import java.util.List;

/**
 * 安排见面，对方爱情观
 */
public class LoveForOtherActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Id of the other user, read from the "EXTRA_ID" extra and used for every love-result request.
     */
    private String userId;
    /**
     * Arrangement user from EXTRA_ARRANGEUSER. It stays null when the extra is absent and is
     * passed to each fragment as is.
     */
    private SArrangeUserVO arrangeUser;
    public static final String EXTRA_ARRANGEUSER = "EXTRA_ARRANGEUSER";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * tabTitles and fragments are filled once in onLoveLoaded. The adapter holds these same lists,
     * and refreshFragments updates the fragments inside them in place.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private List<LoveForOtherFragment> fragments = new ArrayList<>();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_love_for_other;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewPager = mRootView.findViewById(R.id.view_pager);
        // With three pages, a limit of 3 keeps all of them alive rather than only the visible page
        // and its neighbour.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tabLayout);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onLeftClicked() {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("EXTRA_ID");

        if (getIntent().hasExtra(EXTRA_ARRANGEUSER)) {
            arrangeUser = (SArrangeUserVO) this.getIntent().getSerializableExtra(EXTRA_ARRANGEUSER);
        }

        showProgress();
        // The progress is hidden in onLoveLoaded on success or in onFailed. On failure no tabs or
        // fragments are built.
        UserModule.sharedController().queryUserLoveResult(userId, new ApiCallback<UserLoveResult>() {
            @Override
            public void onSuccess(UserLoveResult result) {
                onLoveLoaded(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                hideProgress();
            }
        });
    }

    private void onLoveLoaded(UserLoveResult loveResult) {
        hideProgress();
        if (loveResult != null) {
            // The gender picks the first title; any value other than female, including null, uses
            // the male form.
            if (loveResult.targetGender == EnumUserGender.female) {
                tabTitles.add("她的爱情观");
            } else {
                tabTitles.add("他的爱情观");
            }

            tabTitles.add("匹配详解");
            tabTitles.add("我的爱情观");

            for (String tabTitle :
                    tabTitles) {
                tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Each fragment gets its page index 0, 1 or 2, matching the order of tabTitles, plus
            // the same titles, user id, arrangement user and result.
            fragments.add(LoveForOtherFragment.newInstance(0, tabTitles, userId, arrangeUser, loveResult));
            fragments.add(LoveForOtherFragment.newInstance(1, tabTitles, userId, arrangeUser, loveResult));
            fragments.add(LoveForOtherFragment.newInstance(2, tabTitles, userId, arrangeUser, loveResult));
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager builds the tabs from the adapter's getPageTitle, which reads the
            // same tabTitles entries.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{"Broadcast_LOVE_UPDATE"};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Any other action is ignored; this one re-fetches the result without rebuilding tabs.
        if ("Broadcast_LOVE_UPDATE".equals(action)) {
            this.loadLoveData();
        }
    }

    /**
     * Unlike the first load, this only updates existing fragments, so titles and pages are never
     * added twice. If the first load failed, fragments is empty and the new result reaches no
     * page.
     */
    private void loadLoveData() {
        showProgress();
        UserModule.sharedController().queryUserLoveResult(userId, new ApiCallback<UserLoveResult>() {
            @Override
            public void onSuccess(UserLoveResult result) {
                hideProgress();
                refreshFragments(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                hideProgress();
            }
        });
    }

    /**
     * A null result is ignored, and the fragments keep their previous data.
     */
    private void refreshFragments(UserLoveResult loveResult) {
        if (loveResult != null) {
            for (LoveForOtherFragment fragment :
                    fragments) {
                fragment.setLoveResult(loveResult);
            }
        }
    }


    /**
     * The page count follows the fragment list, while titles are looked up by the same position,
     * so both lists must stay the same length.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        List<String> titles;
        List<LoveForOtherFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<String> title, List<LoveForOtherFragment> fragments) {
            super(fm);
            this.titles = title;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null fragment list yields zero pages.
            return this.fragments != null ? this.fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
