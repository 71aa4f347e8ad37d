package club.brivoza.app.club.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.fragment.WishControlFragment;
import club.brivoza.app.club.model.entity.MainTabNameConstant;
import club.brivoza.app.club.ui.callback.ClubUserCallback;
import club.brivoza.app.club.ui.callback.UserCallback;
import club.brivoza.app.club.ui.fragment.MyFragment;
import club.brivoza.app.club.ui.fragment.NewMsgFragment;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.ui.fragment.MomentSquareFragment;
import club.brivoza.app.nim.greet.GreetInitChecker;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.JumpActionEntity;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.recommend.ui.fragment.RecommendEndFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendEngineFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendInventoryFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendLikeFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendLoadingFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendNoLocationFragment;
import club.brivoza.app.recommend.ui.fragment.RecommendNoNetFragment;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.utils.SysMsgUnReadHelper;
import club.brivoza.app.utils.PreferenceUtils;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: a bottom tab bar over the moments, recommend, wishes, messages and me tabs.
 * EXTRA_SEL_TAB names the tab to open (a MainTabNameConstant value, else the last one chosen),
 * EXTRA_SEL_BUNDLE carries flags that the opened tab acts on, and EXTRA_JUMP_ACTION a jump to
 * run once the screen is up. The recommend tab swaps its page on the ENTER_RECOMMEND_* broadcasts.
 */
public class MainTabActivity extends AppBaseActivity {

    public static final String EXTRA_SEL_TAB = "EXTRA_SEL_TAB";
    public static final String EXTRA_SEL_BUNDLE = "EXTRA_SEL_BUNDLE";
    public static final String EXTRA_JUMP_ACTION = "EXTRA_JUMP_ACTION";

    /**
     * SConfigVO.recommendSwitch as last fetched by the start and log-in screens.
     */
    public static String recommendSwitch;
    /**
     * The hands-up order last chosen in the wish screens; new screens start from it.
     */
    public static String mineWishHandupsOrder = "time_desc";
    /**
     * Unsent top-level comment text and its @ users, per moment id, while the app runs.
     */
    public static HashMap<String, String> momentCommentDraft = new HashMap<>();
    public static HashMap<String, ArrayList<UserBrief>> momentCommentAtDraft = new HashMap<>();
    /**
     * Set before the app's settings page is opened for the location permission; on return the
     * permission is asked for again.
     */
    public static boolean needRequestPermission = false;
    /**
     * JSON of the card fields that the saved share poster was made from.
     */
    public static String userShareCard;

    private static final int REQUEST_LOCATION = 101;

    /**
     * Tab order of the bar. "感兴趣" has no button of its own: it opens the interest lists' own screen.
     */
    private static final String[] TAB_NAMES = {MainTabNameConstant.MOMENT, MainTabNameConstant.RECOMMEND,
            MainTabNameConstant.WISH, MainTabNameConstant.MSG, MainTabNameConstant.ME};
    private static final String[] TAB_TITLES = {"显摆", "推荐", "许愿", "消息", "我的"};

    private CommonTabLayout tabLayout;
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private String currentName;
    private BaseUserVO user;
    private long clickExitTime = 0L;
    /** The server's unread system messages, as last asked (SysMsgUnReadHelper). */
    private int sysUnreadCount;
    /**
     * The unread count follows the IM's recent contacts, whichever tab is up.
     */
    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            showUnreadCount();
        }
    };

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tabLayout = (CommonTabLayout) mRootView.findViewById(R.id.tab_layout);
        ArrayList<CustomTabEntity> entities = new ArrayList<>();
        for (String title : TAB_TITLES) {
            entities.add(new TabEntity(title, 0, 0));
        }
        tabLayout.setTabData(entities);
    }

    @Override
    protected void initListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectTab(TAB_NAMES[position]);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        SysMsgUnReadHelper.Companion.getInstance().addUnReadCallback(getClass().getSimpleName(), false, false, (success, status, result) -> {
            int old = sysUnreadCount;
            sysUnreadCount = result != null ? result.count : 0;
            showUnreadCount();
            if (old == 0 && sysUnreadCount > 0) {
                // the messages page dots its 系统消息 tab, as requestRedPoint told it; the count asked again on this stays above 0
                LocalBroadcasts.sendAction(Constants.BroadcastActions.NEW_MSG);
            }
            return null;
        });
        handleIntent(getIntent());
        loadUser();
        if (!GreetInitChecker.getInstance().isGreetListLoaded()) {
            // a log-in in this run: the start loaded memos, stickers and the greet state only for a kept session
            UserModule.sharedController().loadSmileysAndFirstLogin();
        }
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        SysMsgUnReadHelper.Companion.getInstance().removeCallbacks(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUnreadCount();
        SysMsgUnReadHelper.Companion.getInstance().refresh();
        if (needRequestPermission) {
            needRequestPermission = false;
            checkPermission(REQUEST_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void handleIntent(Intent intent) {
        String name = intent.getStringExtra(EXTRA_SEL_TAB);
        if (TextUtils.isEmpty(name)) {
            name = (String) PreferenceUtils.getValue(Constants.PreferenceKeys.LAST_SELECT_TAB, MainTabNameConstant.WISH);
        }
        selectTab(name);
        final Bundle bundle = intent.getBundleExtra(EXTRA_SEL_BUNDLE);
        final JumpActionEntity jump = (JumpActionEntity) intent.getSerializableExtra(EXTRA_JUMP_ACTION);
        // The tab's receivers register once its view is up, so the flags and the jump wait a frame.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) {
                    for (String action : new String[]{Constants.BroadcastActions.MY_UPLOAD_AVATAR,
                            Constants.BroadcastActions.MY_UPLOAD_PHOTO, Constants.BroadcastActions.MOMENT_UPLOAD}) {
                        if (bundle.getBoolean(action)) {
                            LocalBroadcasts.sendIntent(new Intent(action).putExtras(bundle));
                        }
                    }
                }
                handleJump(jump);
            }
        });
    }

    /**
     * NONE only opens this screen and MAIN_REDIRECT runs its redirect; any other type goes to the
     * push jump handler, which opens its screen.
     */
    private void handleJump(JumpActionEntity entity) {
        if (entity == null || entity.type == null || entity.type == EnumJumpActionType.NONE) {
            return;
        }
        if (entity.type == EnumJumpActionType.MAIN_REDIRECT) {
            if (entity.redirect != null) {
                PushJumpHandler.dispatchRedirect(this, entity.redirect);
            }
            return;
        }
        PushJumpHandler.dispatchJump(this, entity, null);
    }

    private int indexOf(String name) {
        if (MainTabNameConstant.ARRANGEMENT.equals(name)) {
            name = MainTabNameConstant.WISH;
        }
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (TAB_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the named tab's page, creating it the first time. An unknown name opens the wishes tab.
     */
    public void selectTab(String name) {
        int index = indexOf(name);
        if (index < 0) {
            name = MainTabNameConstant.WISH;
            index = indexOf(name);
        } else if (MainTabNameConstant.ARRANGEMENT.equals(name)) {
            name = MainTabNameConstant.WISH;
        }
        tabLayout.setCurrentTab(index);
        if (name.equals(currentName)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment old = currentName == null ? null : fragments.get(currentName);
        if (old != null) {
            transaction.hide(old);
            old.setUserVisibleHint(false);
            if (old instanceof ClubUserCallback) {
                ((ClubUserCallback) old).onVisibilityChanged(false);
            }
        }
        Fragment fragment = fragments.get(name);
        if (fragment == null) {
            fragment = createFragment(name);
            fragments.put(name, fragment);
            transaction.add(R.id.fl_main_tab_content, fragment, name);
            if (MainTabNameConstant.MSG.equals(name) && sysUnreadCount > 0) {
                // a messages page made after the count came is told once its receivers are up
                transaction.runOnCommit(() -> LocalBroadcasts.sendAction(Constants.BroadcastActions.NEW_MSG));
            }
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentName = name;
        showVisible(fragment);
        PreferenceUtils.putValue(Constants.PreferenceKeys.LAST_SELECT_TAB, name);
    }

    /**
     * Tells the shown page that it is visible and gives it the user; a new page is told once its view exists.
     */
    private void showVisible(final Fragment fragment) {
        if (fragment.getView() == null) {
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    if (f != fragment) {
                        return;
                    }
                    fm.unregisterFragmentLifecycleCallbacks(this);
                    if (fragment == fragments.get(currentName)) {
                        showVisible(fragment);
                    }
                }
            }, false);
            return;
        }
        fragment.setUserVisibleHint(true);
        if (fragment instanceof ClubUserCallback) {
            ((ClubUserCallback) fragment).onVisibilityChanged(true);
        }
        if (user != null) {
            dispatchUser(fragment);
        }
    }

    private Fragment createFragment(String name) {
        switch (name) {
            case MainTabNameConstant.MOMENT: {
                MomentListFragmentParam param = new MomentListFragmentParam(EnumMomentAreaSelector.SQUARE);
                param.momentTabVO = new SMomentTabVO();
                // the square lists its feed for the filter chosen, all users at first
                param.currentUserFilter = new SelectData("all_users", "全部用户");
                return MomentSquareFragment.Companion.newInstance(param);
            }
            case MainTabNameConstant.RECOMMEND:
                return hasLocationPermission() ? new RecommendLoadingFragment() : new RecommendNoLocationFragment();
            case MainTabNameConstant.MSG:
                return NewMsgFragment.newInstance();
            case MainTabNameConstant.ME:
                return MyFragment.Factory.newInstance();
            default:
                return WishControlFragment.Companion.createInstance();
        }
    }

    /**
     * Puts page in the recommend tab in place of the one there.
     */
    private void showRecommendPage(Fragment page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment old = fragments.get(MainTabNameConstant.RECOMMEND);
        if (old != null) {
            transaction.remove(old);
        }
        fragments.put(MainTabNameConstant.RECOMMEND, page);
        transaction.add(R.id.fl_main_tab_content, page, MainTabNameConstant.RECOMMEND);
        if (!MainTabNameConstant.RECOMMEND.equals(currentName)) {
            transaction.hide(page);
        }
        transaction.commitAllowingStateLoss();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{
                Constants.BroadcastActions.ENTER_MAIN_TAB,
                Constants.BroadcastActions.ENTER_RECOMMEND_LOADING,
                Constants.BroadcastActions.RECOMMEND_LOADING_COMPLETE,
                Constants.BroadcastActions.ENTER_RECOMMEND_INVENTORY,
                Constants.BroadcastActions.ENTER_RECOMMEND_SWIPE_EMPTY,
                Constants.BroadcastActions.ENTER_RECOMMEND_NOT_NETWORK,
                Constants.BroadcastActions.RECOMMEND_LOADING_FAILED,
                Constants.BroadcastActions.ENTER_RECOMMEND_ENGINE,
                Constants.BroadcastActions.ENTER_RECOMMEND_END,
                Constants.BroadcastActions.NEW_IM,
                Constants.BroadcastActions.NEW_MSG,
                Constants.BroadcastActions.CLEAN_IM,
                Constants.BroadcastActions.CLEAN_SYS
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (Constants.BroadcastActions.ENTER_MAIN_TAB.equals(action)) {
            String name = intent.getStringExtra(Constants.BroadcastActions.ENTER_MAIN_TAB);
            if (MainTabNameConstant.INTERES.equals(name)) {
                // the interest lists load only inside their own screen
                UserModule.sharedFlow().openInterest(this);
            } else {
                selectTab(name);
            }
            // the moments tab's own tab (a push's, 更多圈子's, a 公开认证 post's), once a page just made has its view
            final String momentTab = intent.getStringExtra(Constants.BroadcastActions.ENTER_MOMENT_TAB);
            final Fragment moments = fragments.get(MainTabNameConstant.MOMENT);
            if (!TextUtils.isEmpty(momentTab) && moments instanceof MomentSquareFragment) {
                mRootView.post(() -> ((MomentSquareFragment) moments).selectTab(momentTab));
            }
        } else if (Constants.BroadcastActions.ENTER_RECOMMEND_LOADING.equals(action)) {
            showRecommendPage(hasLocationPermission() ? new RecommendLoadingFragment() : new RecommendNoLocationFragment());
        } else if (Constants.BroadcastActions.RECOMMEND_LOADING_COMPLETE.equals(action)) {
            Serializable data = intent.getSerializableExtra(Constants.BroadcastActions.RECOMMEND_LOADING_DATA);
            // No cards, or no user to show them to: the end page says there are none for now.
            if (data == null || ((ArrayList<SRecommendItemVO>) data).isEmpty() || user == null) {
                showRecommendPage(new RecommendEndFragment());
            } else {
                RecommendLikeFragment page = new RecommendLikeFragment();
                Bundle args = new Bundle();
                args.putSerializable("DATA", data);
                args.putSerializable("MY_INFO", user);
                page.setArguments(args);
                showRecommendPage(page);
            }
        } else if (Constants.BroadcastActions.ENTER_RECOMMEND_INVENTORY.equals(action)
                || Constants.BroadcastActions.ENTER_RECOMMEND_SWIPE_EMPTY.equals(action)) {
            showRecommendPage(new RecommendInventoryFragment());
        } else if (Constants.BroadcastActions.ENTER_RECOMMEND_NOT_NETWORK.equals(action)
                || Constants.BroadcastActions.RECOMMEND_LOADING_FAILED.equals(action)) {
            showRecommendPage(new RecommendNoNetFragment());
        } else if (Constants.BroadcastActions.ENTER_RECOMMEND_ENGINE.equals(action)) {
            showRecommendPage(new RecommendEngineFragment());
        } else if (Constants.BroadcastActions.ENTER_RECOMMEND_END.equals(action)) {
            showRecommendPage(new RecommendEndFragment());
        } else if (Constants.BroadcastActions.NEW_MSG.equals(action) || Constants.BroadcastActions.CLEAN_SYS.equals(action)) {
            // the system messages changed: the server's count again, whose answer redraws the tab
            SysMsgUnReadHelper.Companion.getInstance().refresh();
        } else {
            showUnreadCount();
        }
    }

    /**
     * The messages tab shows a dot when chats or system messages are new (a count is cut to its first
     * digit in the tab).
     */
    private void showUnreadCount() {
        int index = indexOf(MainTabNameConstant.MSG);
        int count = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        if (count > 0 || sysUnreadCount > 0) {
            tabLayout.showMsg(index, 0);
        } else {
            tabLayout.hideMsg(index);
        }
    }

    private void loadUser() {
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess2(BaseUserVO baseUserVO) {
                super.onSuccess2(baseUserVO);
                if (baseUserVO == null || isFinishing()) {
                    return;
                }
                user = baseUserVO;
                for (Fragment fragment : fragments.values()) {
                    // A page whose view is not up yet gets the user when it is shown.
                    if (fragment.getView() != null) {
                        dispatchUser(fragment);
                    }
                }
            }
        });
    }

    private void dispatchUser(Fragment fragment) {
        if (fragment instanceof ClubUserCallback) {
            ((ClubUserCallback) fragment).onUserLoaded(user);
        } else if (fragment instanceof UserCallback) {
            ((UserCallback) fragment).onUserLoaded(user);
        }
    }

    @Override
    public void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {
        if (requestCode == REQUEST_LOCATION) {
            onLocationPermission(true);
        }
    }

    @Override
    public void onPermissionFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == REQUEST_LOCATION) {
            onLocationPermission(false);
        }
    }

    private void onLocationPermission(boolean granted) {
        for (Fragment fragment : fragments.values()) {
            if (fragment instanceof UserCallback) {
                ((UserCallback) fragment).onLocationPermission(granted);
            }
        }
        if (granted && fragments.get(MainTabNameConstant.RECOMMEND) instanceof RecommendNoLocationFragment) {
            showRecommendPage(new RecommendLoadingFragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = currentName == null ? null : fragments.get(currentName);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long t = System.currentTimeMillis();
            if (t - clickExitTime > 2000L) {
                ToastUtils.showShort("再按一次退出sugar");
                clickExitTime = t;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
