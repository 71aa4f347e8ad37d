package club.brivoza.app.club.ui;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubCreator;
import club.brivoza.app.club.model.result.ClubResult;
import club.brivoza.app.club.ui.adapter.DiscoveryAdapter;
import club.brivoza.app.club.ui.adapter.DiscoveryManager;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class SearchActivity extends AppBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

  private DiscoveryAdapter adapter;
  private RecyclerView rv_list;
  private EditText edit_search;
  private int offset = 0;
  private int requestSeq = 0;
  private SwipeRefreshLayout rv_refresh;
  private DiscoveryManager rv_manager;

  @Override
  protected int provideLayoutResId() {
    return R.layout.activity_search;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    adapter = new DiscoveryAdapter();
    rv_manager = new DiscoveryManager(getActivity(), 2);
    rv_refresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.rv_refresh);
    rv_refresh.setOnRefreshListener(this);
    rv_refresh.setEnabled(false);
    rv_list = (RecyclerView) mRootView.findViewById(R.id.rv_list);
    rv_list.setLayoutManager(rv_manager);
    rv_list.addItemDecoration(new GridDecoration());
    rv_list.setAdapter(adapter);
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        if (offset >= 0) {
          requsetData();
        }
      }
    }, rv_list);
    edit_search = (EditText) findViewById(R.id.edit_search);
    edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          AndroidUtils.hideSoftInput(getActivity(), edit_search);
          offset = 0;
          requsetData();
          return false;
        }
        return false;
      }
    });
  }

  @Override
  protected void initListener() {
    mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
  }

  private void requsetData() {
    String keyWord = edit_search.getText().toString();
    if (TextUtils.isEmpty(keyWord)) {
      ToastUtils.showShort("请输入城市/用户ID进行搜索");
    } else {
      final int seq = ++requestSeq;
      ClubCreator.getAppController().getClubUsersSearch(keyWord, offset, new APICallback() {
        @Override
        public void onSuccess(Object o) {
          super.onSuccess(o);
          if (seq != requestSeq) {
            return;
          }
          ClubResult clubResult = (ClubResult) o;
          if (clubResult != null) {
            if (offset == 0) {
              if (clubResult.getClubItems().isEmpty()){
                ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
              }
              adapter.setFemale(clubResult.isFemale());
              adapter.setNewData(clubResult.getClubItems());
            } else {
              adapter.addData(clubResult.getClubItems());
            }
            offset = clubResult.offset;
            if (offset == -1) {
              adapter.loadMoreEnd();
            } else {
              adapter.loadMoreComplete();
            }
          } else {
            adapter.loadMoreFail();
          }
        }

        @Override
        public void onFailed(APIStatus exception) {
          if (seq != requestSeq) {
            super.onFailed(exception);
            return;
          }
          if (offset == 0) {
            ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
          }
          super.onFailed(exception);
          adapter.loadMoreFail();
        }

        @Override
        public void onFinish() {
          rv_refresh.setRefreshing(false);
          rv_manager.setScrollEnabled(true);
          super.onFinish();
        }
      });
    }
  }

  @Override
  public void onRefresh() {
    this.offset = 0;
    requsetData();
    rv_manager.setScrollEnabled(false);
  }
}
