/*
 * Shows two tabbed lists of people: those interested in the current user, and those the user is
 * interested in. The cached user is fetched first. Only when that succeeds are the two list
 * fragments, their tab titles with counts and the tab layout built, so until then no tabs exist.
 */
package club.brivoza.app.user.ui.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.fragment.InterestFragment;

import com.ch.base.net.APICallback;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * @功能描述 : 感兴趣的人列表
 */
public class InterestActivity extends AppBaseActivity implements InterestFragment.InterestCallback {
    private CommonTabLayout tab_layout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> tab_fragments = new ArrayList<>();
    private BaseUserVO mUserVO;


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_interest;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initView only starts the cache lookup. The tabs depend on mUserVO, so initFragment runs
        // inside the success callback, and nothing is built if the lookup does not succeed.
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                mUserVO = (BaseUserVO) data;
                initFragment();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("感兴趣的人");
        }
    }

    private void initFragment() {
        // Fragment order must match the tab order below: position 0 lists type fans and position 1
        // lists type interest, because tab selection indexes tab_fragments by position.
        tab_fragments.add(new InterestFragment().setListType("fans"));
        tab_fragments.add(new InterestFragment().setListType("interest"));
        // Counts are fixed into the titles when the tabs are built; for example, interestedCount 3
        // gives the title 对我感兴趣的 (3).
        mTabEntities.add(new TabEntity("对我感兴趣的 (" + mUserVO.interestedCount + ")", 0, 0));
        mTabEntities.add(new TabEntity("我感兴趣的 (" + mUserVO.interestCount + ")", 0, 0));
        initTab();
    }


    private void initTab() {
        tab_layout = mRootView.findViewById(R.id.tab_layout);

        // Every fragment starts with its visible hint cleared; a fragment has it set to true only
        // when its tab is selected through the listener below.
        for (Fragment f : tab_fragments) {
            ((InterestFragment) f).setUserVisibleHint(false);
        }

        // Hands both fragments to the tab layout, which hosts them in fragment_content_layout and
        // switches between them as tabs change.
        tab_layout.setTabData(mTabEntities, this, R.id.fragment_content_layout, tab_fragments);
        tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tab_fragments.get(position).setUserVisibleHint(true);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    @Override
    public void onCount(String interestTab, int count) {

    }
}
