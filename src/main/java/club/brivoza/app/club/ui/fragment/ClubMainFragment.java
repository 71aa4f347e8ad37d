/*
 * Hosts two tabs, discovery and daily recommendations, in one content container, together with a
 * certification prompt and a province picker. initView builds the tabs. bindListeners sends the
 * prompt to the cert center and opens a province-only selector from the location button. initData
 * reads the cached user to decide whether to show the prompt and with which text. Picking a
 * province switches to the first tab and passes the province to each tab fragment that implements
 * IClubFragment.
 */
package club.brivoza.app.club.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.ui.impl.IClubFragment;
import club.brivoza.app.common.select.DomainSelect;
import club.brivoza.app.config.model.entity.SDomainVo;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APICallback;
import com.ch.chui.ui.fragment.BaseFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class ClubMainFragment extends BaseFragment {

    private TextView club_cert_tips,btn_location;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Titles pair with tab_fragments by index, so both must keep the same order and length.
     */
    private final String[] tab_titles={"发现","每日推荐"};
    private ArrayList<Fragment> tab_fragments=new ArrayList<>();
    private CommonTabLayout tab_layout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_main;
    }

    @Override
    protected void initView(View rootView) {
        club_cert_tips=(TextView)rootView.findViewById(R.id.club_cert_tips);
        btn_location=(TextView)rootView.findViewById(R.id.btn_location);
        initTab();
    }

    @Override
    protected void bindListeners() {
        club_cert_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCreator.getAppFlow().enterCertCenter(getActivity());
            }
        });
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DomainSelect.getInstance().setOnlyProvince(true).show(getActivity(), new DomainSelect.OnSelectListener() {
                    @Override
                    public void onSelected(int areaId, String areaName, SDomainVo userCity) {
                        // The first tab is discovery, the tab that shows results for the chosen
                        // province.
                        tab_layout.setCurrentTab(0);

                        //发现界面跳转到首页
                        for(Fragment f:tab_fragments){
                            // Only fragments implementing IClubFragment receive the province, and
                            // the button text is updated inside this check, so it changes only if
                            // at least one such fragment exists.
                            if(f instanceof IClubFragment){
                                ((IClubFragment)f).changeCity(userCity.toProvince());
                                btn_location.setText(areaName);
                            }
                        }


                    }
                });
            }
        });
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                BaseUserVO userVO=(BaseUserVO)data;
                // A missing user or a certified user hides the prompt; otherwise its text depends
                // on whether the user is female.
                if(userVO==null||userVO.isCerted())
                    club_cert_tips.setVisibility(View.GONE);
                else{
                    club_cert_tips.setVisibility(View.VISIBLE);
                    if(userVO.isFemale()) {
                        club_cert_tips.setText("你还没完成认证，男士不能看见你的哦，点击马上认证");
                    }
                    else{
                        club_cert_tips.setText("你还没完成认证，暂时不能查看女士资料，点击马上认证");
                    }
                }
            }
        });
    }

    private void initTab() {

        tab_fragments.add(new DiscoveryFragment());
        tab_fragments.add(new RecommendFragment());

        // rootView comes from BaseFragment and must already be inflated, since initTab runs from
        // initView.
        tab_layout=(CommonTabLayout)rootView.findViewById(R.id.tab_layout);
        for(int i=0;i<tab_titles.length;i++){
            mTabEntities.add(new TabEntity(tab_titles[i],0,0));
            // Every tab fragment starts with its visible hint set to false; a tab selection sets
            // the hint back to true.
            tab_fragments.get(i).setUserVisibleHint(false);
        }

        tab_layout.setTabData(mTabEntities,getActivity(),R.id.fragment_content_layout,tab_fragments);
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


}
