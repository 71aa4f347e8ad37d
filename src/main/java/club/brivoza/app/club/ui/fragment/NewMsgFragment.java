/*
 * Message centre with three pages: one-to-one recent contacts, system messages and team recent
 * contacts. Dots mark new items on the chat tab (index 0) and the system tab (index 1). The flags
 * chatSelected and systemSelected mirror those two dots. NEW_IM and NEW_MSG broadcasts set a flag
 * and show its dot. Selecting a page, or a CLEAN_IM or CLEAN_SYS broadcast, resets the flag and
 * hides the dot. When the fragment becomes visible, it first applies the static pendingTab request
 * and then moves to the other of the two pages if only that page has new items. The settings
 * button offers push settings, clearing the local chat database, and clearing system messages
 * through the server.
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
import club.brivoza.app.common.Constants;
import club.brivoza.app.ui.widget.MyPagerTabStrip;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.nim.ui.fragment.P2PRecentContactsFragment;
import club.brivoza.app.nim.ui.fragment.TeamRecentContactsFragment;
import club.brivoza.app.user.ui.fragment.SysMsgGroupFragmet;
import club.brivoza.app.utils.ConfirmDialogs;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import club.brivoza.app.utils.SelectListDialog;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class NewMsgFragment extends BaseFragment {
    MyPagerTabStrip tabStrip;
    private ViewPager viewPager;
    private PersonalPagerAdapter pagerAdapter;
    private boolean visibleOnce = false;
    // 聊天有新消息
    private boolean chatSelected;
    // 系统消息有新消息
    private boolean systemSelected;
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * The order fixes the dot indexes: 0 is chat and 1 is system messages; the team chats follow.
     */
    private final String[] tabTitles = new String[]{"聊天", "系统消息", "群聊"};
    /**
     * Set in onPageSelected and starts at 0. onResume and setUserVisibleHint read it to know which
     * page the user sees.
     */
    int currentPage;
    /**
     * The page that the push jump handler asks for when it opens this tab: 3 is the system
     * messages, 0 and 1 the chats, -1 none. Used once, when the tab is next shown.
     */
    public static int pendingTab = -1;

    public static NewMsgFragment newInstance() {
        NewMsgFragment msgFragment = new NewMsgFragment();
        msgFragment.setArguments(new Bundle());
        return msgFragment;
    }

    @Override
    protected final void initView(View parentView) {
        tabStrip = (MyPagerTabStrip) parentView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) parentView.findViewById(R.id.vp_main_content);
        // All three pages stay alive with a limit of 2.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new PersonalPagerAdapter(getChildFragmentManager(), tabEntities);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Turns on the per-tab dots that showDot, hideDot and isDotShown work on.
        tabStrip.enableDots();
        tabStrip.setShouldExpand();
        tabStrip.setTabWidth(43);
        tabStrip.hideDivider();
        tabStrip.setIndicatorColor(Color.parseColor("#FF5856D6"));
        tabStrip.setDefaultIndicatorHeight();
        tabStrip.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        tabStrip.setDefaultUnderlineHeight();
        tabStrip.setDefaultTextSize();
        tabStrip.setSelectedTextColor(Color.parseColor("#FF5856D6"));
        tabStrip.setTextColor(Color.parseColor("#FF474766"));
        tabStrip.clearTabBackground();
        tabStrip.setDotOffset(0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dot is hidden, and the new-message flag of the page being viewed is reset.
                tabStrip.hideDot(position);
                // Only pages 0 and 1 have new-message flags. Selecting page 2 just hides its dot.
                if (position == 0) {
                    chatSelected = false;
                } else if (position == 1) {
                    systemSelected = false;
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected final void bindListeners() {
        // rootView has to exist here, since the settings button is looked up from it.
        rootView.findViewById(R.id.btn_msg_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> strings = new ArrayList<String>();
                strings.add("通知推送设置");
                strings.add("清空聊天消息");
                strings.add("清空系统消息");
                strings.add("取消");
                SelectListDialog.showSelectList(getActivity(), strings, new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The argument is the index of the chosen entry in strings. Index 3, the
                        // cancel entry, has no case, so the dialog closes with no action.
                        switch (integer) {
                            case 0:
                                // 通知推送设置
                                                                UserModule.sharedFlow().openMsgSetting(getActivity());
                                break;
                            case 1:
                                // 清空聊天消息
                                ConfirmDialogs.showDefaultConfirm(getActivity(), "清空后将不能恢复，确定要清空所有聊天消息吗？", new Consumer<EnumConfirmDialogButton>() {
                                    @Override
                                    public void accept(EnumConfirmDialogButton confirmDialogButton) throws Exception {
                                        // Only the MIDDLE button acts. Any other button matches no
                                        // case, and the database is left alone.
                                        switch (confirmDialogButton) {
                                            case MIDDLE:
                                                // The dot and flag are reset before the NIM message
                                                // database is cleared. The success toast follows
                                                // without waiting for any result.
                                                clearChatSelection();
                                                NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                                                ToastUtils.showShort("清除成功");
                                                break;
                                        }
                                    }
                                });
                                break;
                            case 2:
                                // 清空系统消息
                                ConfirmDialogs.showDefaultConfirm(getActivity(), "清空后将不能恢复，确定要清空所有系统消息吗？", new Consumer<EnumConfirmDialogButton>() {
                                    @Override
                                    public void accept(EnumConfirmDialogButton confirmDialogButton) throws Exception {
                                        switch (confirmDialogButton) {
                                            case MIDDLE: {
                                                // The loader opened here is closed in onFinish
                                                // rather than in onSuccess2 or onError, so both
                                                // outcomes share one place that hides it.
                                                showLoading();
                                                ApiCallback<CommonResult> callback = new ApiCallback<CommonResult>() {
                                                    @Override
                                                    public void onSuccess2(CommonResult commonResult) {
                                                        super.onSuccess2(commonResult);
                                                        ToastUtils.showShort("清除成功");
                                                        // This fragment subscribes to CLEAN_SYS in
                                                        // getReceiverActions, so its own system dot is
                                                        // hidden through onReceiveBroadcast, and other
                                                        // receivers of the action are told too.
                                                        LocalBroadcastHelper.sendIntent(new Intent(Constants.BroadcastActions.CLEAN_SYS));
                                                    }

                                                    @Override
                                                    public void onError(ApiResponse response) {
                                                        super.onError(response);
                                                        ToastUtils.showShort(response.getMessage());
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        super.onFinish();
                                                        hideLoading();
                                                    }
                                                };
                                                                                                // The server call takes the callback above. The
                                                                                                // success toast and the CLEAN_SYS broadcast come
                                                                                                // only from it, not from this line.
                                                                                                UserModule.sharedController().clearAllMessages(callback);
                                                break;
                                            }
                                        }
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected final void initData(View view, Bundle savedInstanceState) {
        tabEntities.clear();
        // Tabs follow the order of tabTitles, which fixes that dot 0 is chat and dot 1 is system
        // messages.
        for (int i = 0, len = tabTitles.length; i < len; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }
        pagerAdapter.setTabs(tabEntities);
        // If the system tab has a dot and the chat tab has none, the pager starts on the system
        // tab instead.
        if (tabStrip.isDotShown(1) && !tabStrip.isDotShown(0)) {
            tabStrip.selectTab(1);
        }
    }

    @Override
    protected final String[] getReceiverActions() {
        // These four actions are the ones onReceiveBroadcast handles itself. Any other action
        // falls through to the base class.
        return new String[]{
                Constants.BroadcastActions.NEW_IM,
                Constants.BroadcastActions.NEW_MSG,
                Constants.BroadcastActions.CLEAN_IM,
                Constants.BroadcastActions.CLEAN_SYS
        };
    }

    @Override
    protected final void onReceiveBroadcast(String action, Intent intent) {
        // Each matched action returns, so the base handler only sees actions not listed here.
        if (Constants.BroadcastActions.NEW_IM.equals(action)) {
            chatSelected = true;
            tabStrip.showDot(0);
            return;
        }
        if (Constants.BroadcastActions.NEW_MSG.equals(action)) {
            systemSelected = true;
            tabStrip.showDot(1);
            return;
        }
        if (Constants.BroadcastActions.CLEAN_IM.equals(action)) {
            clearChatSelection();
            return;
        }
        if (Constants.BroadcastActions.CLEAN_SYS.equals(action)) {
            clearSystemSelection();
            return;
        }
        super.onReceiveBroadcast(action, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot of the page on screen is hidden on resume, but its flag is left as it was.
        tabStrip.hideDot(currentPage);
        openPendingTab();
    }

    private void openPendingTab() {
        // setUserVisibleHint can call this before initView has set tabStrip. In that case the
        // request stays pending. Example: pendingTab 3 selects tab 1, any other non-negative value
        // selects tab 0, and the reset to -1 makes it fire once. Being static, the request is
        // shared by every instance.
        if (pendingTab >= 0 && tabStrip != null) {
            tabStrip.selectTab(pendingTab == 3 ? 1 : 0);
            pendingTab = -1;
        }
    }

    /**
     * Package-private, so code in the same package can reset the chat dot as well as the
     * clear-chat dialog and the CLEAN_IM broadcast.
     */
    final void clearChatSelection() {

        chatSelected = false;
        tabStrip.hideDot(0);
    }

    private void clearSystemSelection() {
        systemSelected = false;
        tabStrip.hideDot(1);
    }

    // 当前页没有新消息而另一页有时，切换到另一页
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !visibleOnce) {
            visibleOnce = true;
        }
        // The pending tab from a push is applied first. Then at most one swap happens, because
        // each branch returns. Example: currentPage 0, chatSelected false and systemSelected true
        // selects tab 1 and clears the system flag and dot.
        if (isVisibleToUser) {
            openPendingTab();
            if (currentPage == 0 && !chatSelected && systemSelected) {
                tabStrip.selectTab(1);
                clearSystemSelection();
                return;
            }
            if (currentPage == 1 && !systemSelected && chatSelected) {
                tabStrip.selectTab(0);
                clearChatSelection();
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Same rebuild-on-change adapter as the interest screen. Only the pages built in getItem
     * differ.
     */
    public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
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
            // Position 0 is the contacts page, 2 the team chats. Every other position gets the
            // system-message page.
            if (position == 0) {
                return P2PRecentContactsFragment.reloadMessages();
            } else if (position == 2) {
                return TeamRecentContactsFragment.reloadMessages();
            } else {
                return SysMsgGroupFragmet.newInstance();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, currentFragment);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE during a notify makes the pager drop and rebuild every page,
            // so fresh chat and system pages are created.
            if (notifying) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void notifyDataSetChanged() {
            // notifying is true only while the super call runs, which is when the pager queries
            // getItemPosition for each live page.
            notifying = true;
            super.notifyDataSetChanged();
            notifying = false;
        }

        public final void setTabs(ArrayList<CustomTabEntity> tabs) {
            // The new list replaces the one passed to the constructor. Both the pager and the
            // strip are then told to rebuild, so titles and pages stay in step.
            this.tabs = tabs;
            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
    }
}
