/*
 * Shows the discovery grid of club members, filtered by province, with pull-to-refresh and
 * load-more, paged by an offset that the server returns. Every load goes through requsetData,
 * which tags each request with a sequence number so that only the newest response changes the
 * list, the offset, the refresh spinner and scrolling. Offset 0 replaces the list, a positive
 * offset appends to it, and -1 marks that no pages remain. Refresh and city changes reset the
 * offset to 0 before reloading.
 */
package club.brivoza.app.club.ui.fragment;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.ClubCreator;
import club.brivoza.app.club.model.result.ClubResult;
import club.brivoza.app.club.ui.GridDecoration;
import club.brivoza.app.club.ui.adapter.DiscoveryAdapter;
import club.brivoza.app.club.ui.adapter.DiscoveryManager;
import club.brivoza.app.club.ui.impl.IClubFragment;
import club.brivoza.app.district.model.Province;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class DiscoveryFragment extends BaseFragment implements IClubFragment, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView rv_list;

    private DiscoveryAdapter adapter;
    private SwipeRefreshLayout rv_refresh;

    private DiscoveryManager rv_manager;
    private TextView text_search;

    /**
     * Next page position from the server: 0 means the first page and -1 means no more pages.
     */
    private int offset=0;

    /**
     * Counts requests so that only the response to the latest one updates the list and offset.
     */
    private int requestSeq=0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void initView(View rootView) {

        adapter=new DiscoveryAdapter();
        rv_manager=new DiscoveryManager(getActivity(),2);
        rv_refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.rv_refresh);
        rv_refresh.setOnRefreshListener(this);
        rv_list=(RecyclerView)rootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(rv_manager);
        rv_list.addItemDecoration(new GridDecoration());
        rv_list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After the server returns offset -1, load-more requests no further pages.
                if(offset>=0)
                    requsetData();
            }
        },rv_list);

        adapter.setEmptyView(R.layout.emtpy_club_discovery);
        text_search=(TextView)rootView.findViewById(R.id.text_search);

    }

    @Override
    protected void bindListeners() {
        rootView.findViewById(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        // The first request uses a Province whose id is -1; changeCity later replaces it.
        province=new Province();
        province.id=-1;
        requsetData();
        // The search hint names the opposite sex of the cached user, or stays generic when no user
        // is cached.
        UserCreator.getAppController().getCacheUser(new APICallback(){
            @Override
            public void onSuccess(Object data) {
                BaseUserVO baseUser=(BaseUserVO)data;
                if(baseUser!=null){
                    if(baseUser.isFemale()){
                        text_search.setText("搜索男士");
                    }
                    else{
                        text_search.setText("搜索女士");
                    }
                }
                else{
                    text_search.setText("搜索");
                }
            }
        });
    }

    private Province province=null;

    private void requsetData() {

        // Example: a load-more request gets seq 3, and a refresh started before it returns gets
        // seq 4; when the load-more answer arrives, 3 is not 4, so it is dropped.
        final int seq=++requestSeq;
        ClubCreator.getAppController().getClubUsers("discovery",false,offset,province,new APICallback(){

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if(seq!=requestSeq)
                    return;
                ClubResult clubResult=(ClubResult)data;
                if(clubResult!=null) {
                    // Offset 0 marks a fresh first page, so the list is replaced and the adapter's
                    // gender flag is set from the result.
                    if(offset==0){
                        adapter.setFemale(clubResult.isFemale());
                        adapter.setNewData(clubResult.getClubItems());
                    }
                    else
                        adapter.addData(clubResult.getClubItems());
                    // The next offset comes from the server, and -1 ends paging.
                    offset = clubResult.offset;
                    if(offset==-1){
                        adapter.loadMoreEnd();
                    }
                    else
                        adapter.loadMoreComplete();
                }
                else{
                    // A null result is handled like a failure, so load-more can be retried.
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                if(seq==requestSeq)
                    adapter.loadMoreFail();
            }


            @Override
            public void onFinish() {
                // onFinish runs for stale requests too, but only the latest one stops the spinner
                // and turns scrolling back on after onRefresh turned it off.
                if(seq==requestSeq){
                    rv_refresh.setRefreshing(false);
                    rv_manager.setScrollEnabled(true);
                }
                super.onFinish();
            }
        });
    }

    @Override
    public void changeCity(Province province) {
        this.province=province;
        // The offset is reset so the new province's results replace the list instead of being
        // appended to it.
        offset=0;
        requsetData();
    }

    @Override
    public void onRefresh() {
        offset=0;
        requsetData();
        // Scrolling stays off while the refresh runs and comes back on in the matching onFinish.
        rv_manager.setScrollEnabled(false);
    }

    @Override
    public void onClick(View view) {
        ClubCreator.getAppFlow().enterSearch(getActivity());
    }
}
