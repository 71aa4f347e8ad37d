/*
 * Hosts the moment feed screen: a ViewPager of five pages, where positions 0 to 3 are
 * MomentListFragment feeds built with different limit and area selectors and position 4 is a group
 * page. On setup it loads the config to pick a default user filter, and it loads the current user
 * to restore the last selected tab, which is stored in preferences under a per-user key. Tab
 * changes are written back under that key. Refresh, scroll-to-top and scrollability checks go to
 * the adapter's primary page. A location permission flag is cached in this fragment and pushed to
 * each page that implements UserCallback, both when the flag arrives and when a page is
 * instantiated later.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.common.AnalyticsEvents;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.callback.BackPressHandler;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.common.select.UserFilterSelector;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.club.ui.callback.UserCallback;
import club.brivoza.app.config.ConfigCallback;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.menum.EnumMomentLimitSelector;
import club.brivoza.app.moment.ui.activity.JoinedGroupActivity;
import club.brivoza.app.ui.widget.MyPagerTabStrip;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.SpUtil;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.chui.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 内容主页
 */

public class MomentContentMainFragment extends BaseFragment implements View.OnClickListener, UserCallback, BackPressHandler, Refreshable {

    /**
     * Attaches an empty arguments bundle, so the fragment can be recreated by the framework with
     * the same (empty) arguments.
     */
    public static MomentContentMainFragment newInstance() {
        MomentContentMainFragment MomentContentMainFragment = new MomentContentMainFragment();
        Bundle args = new Bundle();
        MomentContentMainFragment.setArguments(args);
        return MomentContentMainFragment;
    }

    MyPagerTabStrip tabStrip;
    ViewPager viewPager;
    ConstraintLayout moreLayout;
    TextView typeText;

    private TextView userFilterButton;

    private View moreGradientView;

    private ImageView postButton;

    /**
     * Filled from defaultTabTitles in initView and passed to the adapter by reference, so the
     * adapter's page count is this list's size.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    PersonalPagerAdapter pagerAdapter;
    BaseUserVO currentUser;
    SelectData userFilter;

    /**
     * Updated on every page selection; tab clicks read it to decide whether the first tab was
     * tapped while already shown.
     */
    int currentPage;
    int lastSelectedPage = -1;

    /**
     * Order matters: getItem maps index 0 to 3 to list feeds and index 4 to the group page.
     */
    private final String[] defaultTabTitles = new String[]{
            "关注", "全世界", "热门", "附近",  "圈子"
    };
    /**
     * visibleToUser holds the last location permission value, visibilityReceived records whether
     * any value has arrived yet, and pagesReady records whether pages have been reached at least
     * once.
     */
    boolean visibleToUser = false;
    boolean pagesReady = false;
    boolean visibilityReceived = false;

    public MomentContentMainFragment() {
        // Required empty public constructor
    }


    /**
     * Stops the shared audio player so playback started from a feed item does not outlive this
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppApplicationLike.playAudioUtil != null) {
            AppApplicationLike.playAudioUtil.stop();
        }
    }

    @Override
    protected void initView(View view) {
        tabStrip = (MyPagerTabStrip) view.findViewById(R.id.pt_moment_main_tab);
        viewPager = (ViewPager) view.findViewById(R.id.vp_moment_main_content);

        moreLayout = (ConstraintLayout) view.findViewById(R.id.cl_moment_main_more);
        userFilterButton = (TextView) view.findViewById(R.id.btn_userfilter);
        moreGradientView = view.findViewById(R.id.v_moment_main_more_gradient);
        postButton = (ImageView) view.findViewById(R.id.iv_moment_main_post);
        typeText = (TextView) view.findViewById(R.id.tv_moment_main_type);

        // Titles must be in place before the adapter is created, since getCount reads this list.
        tabTitles.addAll(Arrays.asList(defaultTabTitles));
        // An offscreen limit equal to the page count keeps all five pages alive, so every page
        // ends up in the adapter's fragments array and receives permission updates.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        // The adapter is stored while being set so later callbacks can reach its pages; it must
        // exist before the tab strip is bound to the pager.
        viewPager.setAdapter(pagerAdapter = new PersonalPagerAdapter(getChildFragmentManager(), tabTitles));
        tabStrip.setViewPager(viewPager);
        tabStrip.setFillWidthTabs(true);
        tabStrip.setIndicatorColor(Color.parseColor("#FF5856D6"));

        tabStrip.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setSelectedTextColor(Color.parseColor("#FF5856D6"));
        tabStrip.setTextColor(Color.parseColor("#FF474766"));
        tabStrip.setSelectedTypeface(Typeface.DEFAULT_BOLD);
        tabStrip.setTabPadding(0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // A position not yet instantiated has no entry, so get returns null and the
                // instanceof check skips it; otherwise the newly shown list gets the current user
                // filter.
                if (pagerAdapter.getFragments().get(position) instanceof MomentListFragment) {
                    ((MomentListFragment)pagerAdapter.getFragments().get(position)).setUserFilter(userFilter);
                }

                // remember the selected tab per user
                if (currentUser != null) {
                    SpUtil.put(Constants.PreferenceKeys.LAST_SELECT_MOMENT_TAB + currentUser.id, currentPage);
                } else {
                    // When the user is not loaded yet, the save waits for the load; currentPage is
                    // read when the callback runs, so a later selection wins. For example,
                    // selecting tab 2 for user id 42 stores 2 under the key prefix followed by 42.
                    UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>(){
                        @Override
                        public void onSuccess2(BaseUserVO baseUserVO) {
                            super.onSuccess2(baseUserVO);
                            currentUser = baseUserVO;
                            SpUtil.put(Constants.PreferenceKeys.LAST_SELECT_MOMENT_TAB + currentUser.id, currentPage);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setTabClickListener(new MyPagerTabStrip.OnTabClickListener() {
            @Override
            public void onTabDoubleTap(int position) {
            }

            @Override
            public void onTabClick(int position) {
                // clicking the already selected first tab opens the joined groups
                if (currentPage == 0) {
                    // Opens the joined groups screen only when tab 0 is tapped while page 0 is
                    // already current; a tap that switches pages does nothing here.
                    if (position == currentPage) {
                        MomentComponent.getMomentFlow();
                        JoinedGroupActivity.start(getActivity());
                    }
                }
                // Records the page that was current at the time of the click, before any page
                // change it triggers.
                lastSelectedPage = currentPage;
            }
        });
        moreGradientView.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        tabStrip.populateTabs();

        // A double tap on the type label scrolls the current page back to the top.
        GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scrollChildToTop();
                return super.onDoubleTap(e);
            }
        });

        typeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Long press is turned off and every touch is consumed, so the detector sees the
                // full down/up sequence it needs to recognise a double tap.
                gestureDetector.setIsLongpressEnabled(false);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    protected void bindListeners() {
        userFilterButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        postButton.setOnClickListener(this);

    }

    @Override
    public boolean isCurrentChildScrollable() {
        // False when there is no primary page yet or when it does not implement BackPressHandler.
        return pagerAdapter.getPrimaryFragment() instanceof BackPressHandler && ((BackPressHandler) pagerAdapter.getPrimaryFragment()).isCurrentChildScrollable();
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        ConfigCenter.getController2().loadConfig(new ConfigCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO vo) {
                // The first configured filter becomes the default; an empty list falls back to the
                // all_users value.
                if (vo.userFilters.size() > 0) {
                    SConfigTemplateVO template = vo.userFilters.get(0);
                    userFilter = new SelectData(template.value, template.key);
                } else {
                    userFilter = new SelectData("all_users", "全部用户");
                }
                userFilterButton.setText(userFilter.name);
            }

            @Override
            public void onEmpty() {

            }
        });
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>(){
            @Override
            public void onSuccess2(BaseUserVO baseUserVO) {
                super.onSuccess2(baseUserVO);
                currentUser = baseUserVO;
                // Reads the stored tab for this user, defaulting to 0. Only positive values
                // trigger a selection, since page 0 is already shown.
                int lastPage = (int) SpUtil.get(Constants.PreferenceKeys.LAST_SELECT_MOMENT_TAB + currentUser.id, 0);
                if (lastPage > 0) {
                    tabStrip.selectTab(lastPage);
                }
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_content_main;
    }

    @Override
    protected String[] getReceiverActions() {
        // Subscribes to the tab jump broadcast handled in onReceiveBroadcast.
        return new String[]{Constants.BroadcastActions.MOMENT_TAB_JUMP};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent data) {
        if (Constants.BroadcastActions.MOMENT_TAB_JUMP.equals(action)) {
            // The target position travels under the same key as the action; a missing extra
            // selects tab 0.
            int position = data.getIntExtra(Constants.BroadcastActions.MOMENT_TAB_JUMP, 0);
            tabStrip.selectTab(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRefresh() {
        // The null check covers calls that arrive before initView has created the adapter.
        if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() instanceof Refreshable) {
            ((Refreshable)pagerAdapter.getPrimaryFragment()).onRefresh();
        }
    }

    @Override
    public void scrollChildToTop() {
        if (pagerAdapter != null && pagerAdapter.getPrimaryFragment() instanceof Refreshable) {
            ((Refreshable)pagerAdapter.getPrimaryFragment()).scrollChildToTop();
        }
    }

    @Override
    public void onUserLoaded(BaseUserVO userVO) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_moment_main_post:
                // Starts posting through the permission check with no group, an empty picture list
                // and the flag false.
                MomentComponent.getMomentFlow().checkPostPermission(getActivity(), null, new ArrayList<MomentPic>(), false);
                break;
            case R.id.cl_moment_main_more:
                MomentComponent.getMomentFlow();
                JoinedGroupActivity.start(getActivity());
                break;
            case R.id.btn_userfilter:
                //埋点
                AnalyticsEvents.trackEvent(getContext(), AnalyticsEvents.SHOW_USER);
                UserFilterSelector.getInstance().showUserFilters(getActivity(), new UserFilterSelector.UserFilterListener() {
                    @Override
                    public void onFilterSelected(SelectData selectData) {
                        // The new filter is kept for pages created or selected later, and the
                        // broadcast carries it to pages that already exist.
                        userFilter = selectData;
                        userFilterButton.setText(userFilter.name);
                        Intent intent = new Intent(Constants.BroadcastActions.UPDATE_USER_FILTER);
                        intent.putExtra(Constants.BroadcastActions.UPDATE_USER_FILTER, userFilter);
                        LocalBroadcastHelper.sendIntent(intent);
                    }
                });
                break;
        }


    }

    @Override
    public void onLocationPermission(boolean open) {
        // Caches the value first, so pages instantiated later get it from instantiateItem.
        visibilityReceived = true;
        visibleToUser = open;
        if (pagerAdapter != null) {
            pagerAdapter.setChildrenVisible(visibleToUser);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only on the first visible hint. If a permission value arrived earlier, it is
        // replayed so the pages receive it.
        if (isVisibleToUser && !pagesReady) {
            pagesReady = true;
            if (visibilityReceived) {
                onLocationPermission(visibleToUser);
            }
        }
    }


    /**
     * Tracks every page instance by position and the currently primary page, so the outer fragment
     * can address a specific page or the visible one.
     */
    public class PersonalPagerAdapter extends FragmentStatePagerAdapter {

        protected ArrayList<String> titles = new ArrayList<>();
        private SparseArray<Fragment> fragments = new SparseArray<>();
        private Fragment primaryFragment;
        private boolean notifying;

        public PersonalPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super may return a restored existing fragment rather than a new one; whichever is
            // returned is cached by position and, if a permission value is known, given it right
            // away.
            fragments.put(position, (Fragment) super.instantiateItem(container, position));
            if (visibilityReceived && fragments.get(position) instanceof UserCallback) {
                ((UserCallback)fragments.get(position)).onLocationPermission(visibleToUser);
            }
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 4 is the group page. Positions 0 to 3 each pair a limit selector with an
            // area selector; for example, position 3 yields NEARBY with SQUARE.
            if (position != 4) {
                MomentListFragmentParam momentListFragmentParam = new MomentListFragmentParam();
                switch (position) {
                    case 0:
                        momentListFragmentParam.momentLimitSelector = EnumMomentLimitSelector.MINE_COTERIE;
                        momentListFragmentParam.momentAreaSelector = EnumMomentAreaSelector.NOT;
                        break;
                    case 1:
                        momentListFragmentParam.momentLimitSelector = EnumMomentLimitSelector.ALL;
                        momentListFragmentParam.momentAreaSelector = EnumMomentAreaSelector.SQUARE;
                        break;
                    case 2:
                        momentListFragmentParam.momentLimitSelector = EnumMomentLimitSelector.ALL;
                        momentListFragmentParam.momentAreaSelector = EnumMomentAreaSelector.HOT;
                        break;
                    case 3:
                    momentListFragmentParam.momentLimitSelector = EnumMomentLimitSelector.NEARBY;
                        momentListFragmentParam.momentAreaSelector = EnumMomentAreaSelector.SQUARE;
                        break;
                }
                // A null filter means the config has not loaded yet, so the page is built with the
                // parameter's own default.
                if (userFilter != null) {
                    momentListFragmentParam.currentUserFilter = userFilter;
                }
                return MomentListFragment.newInstance(momentListFragmentParam);
            } else {
                return MomentMoreGroupMainFragment.newInstance();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Stored before delegating so getPrimaryFragment reflects the page the pager treats as
            // current.
            primaryFragment = (Fragment) object;
            super.setPrimaryItem(container, position, primaryFragment);
        }

        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }

        public SparseArray<Fragment> getFragments() {
            return fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            // While a notify is running, every page reports POSITION_NONE, so the pager discards
            // and recreates all of them instead of keeping stale instances.
            if (notifying) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // The flag is set around the super call so only getItemPosition calls made during this
            // notify see it.
            notifying = true;
            super.notifyDataSetChanged();
            notifying = false;
        }

        public void setChildrenVisible(boolean visible) {
            // pagesReady becomes true once any page exists. The loop reads keys 0 through size-1,
            // which match the stored positions when all pages have been instantiated from position
            // 0 upward.
            pagesReady = fragments.size() > 0;
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof UserCallback) {
                    ((UserCallback)fragments.get(i)).onLocationPermission(visible);
                }
            }
        }
    }
}
