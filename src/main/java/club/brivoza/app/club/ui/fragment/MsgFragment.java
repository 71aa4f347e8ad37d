/*
 * Shows a message screen with two tabs, IM chats and system messages, and builds the tabs only
 * when the fragment first becomes visible to the user. Broadcasts for new IM and new system
 * messages put a marker on the matching tab, and selecting a tab hides its marker. Broadcasts that
 * arrive before the tabs exist are ignored.
 */
package club.brivoza.app.club.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.user.ui.fragment.SysMsgFragment;

import com.ch.chui.ui.fragment.BaseFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;

import java.util.ArrayList;

public class MsgFragment extends BaseFragment {

    /**
     * Set when the tabs are first built so that initTab runs at most once.
     */
    private boolean isInit=false;
    private CommonTabLayout tab_layout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final String[] tab_titles={"聊天","系统消息"};
    private ArrayList<Fragment> tab_fragments=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected String[] getReceiverActions() {
        // Subscribes to the two new-message actions, which onReceiveBroadcast maps to tab indexes.
        return new String[]{Constants.Broadcast.MESSAGE_NEW_IM, Constants.Broadcast.MESSAGE_NEW_MSG};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if(Constants.Broadcast.MESSAGE_NEW_IM.equals(action)){
            // tabs are created lazily on first visibility
            if(tab_layout!=null)
                tab_layout.showMsg(0,0);

        }
        else if(Constants.Broadcast.MESSAGE_NEW_MSG.equals(action)){
            // Index 1 is the system message tab, following the order of tab_titles.
            if(tab_layout!=null)
                tab_layout.showMsg(1,0);
        }
        else{
            // Any other action goes to the base class handling.
            super.onReceiveBroadcast(action,intent);
        }
    }

    private void initTab() {

        tab_fragments.add(new RecentContactsFragment());
        tab_fragments.add(new SysMsgFragment());

        tab_layout=(CommonTabLayout)rootView.findViewById(R.id.tab_layout);
        for(int i=0;i<tab_titles.length;i++){
            mTabEntities.add(new TabEntity(tab_titles[i],0,0));
            tab_fragments.get(i).setUserVisibleHint(false);
        }

        tab_layout.setTabData(mTabEntities,getActivity(),R.id.fragment_content_layout,tab_fragments);
        tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // Selecting a tab clears its new-message marker before the tab's fragment is
                // marked visible.
                tab_layout.hideMsg(position);
                tab_fragments.get(position).setUserVisibleHint(true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible call builds the tabs; later calls only update the hint.
        if(isVisibleToUser&&!isInit){
            isInit=true;
            initTab();
        }
    }
}
