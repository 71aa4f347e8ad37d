/*
 * Lets the user search for places by keyword and returns the tapped place to the caller as an
 * activity result. Keystrokes go from the text watcher into searchSubject, which debounces them
 * and calls doSearch on the main thread. doSearch clears the shared pois list and starts an
 * asynchronous PoiSearch through searchPoi, whose callback refills pois and switches between
 * result, empty and hidden view states. currentSearch marks the only search whose results may be
 * applied, and searchDisposable ends the subscription in onDestroy.
 */
package club.brivoza.app.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.LocationSearchAdapter;
import club.brivoza.app.ui.view.CommentSearchInputView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ch.base.BaseConfig;
import com.ch.base.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.location.model.MomentPois;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LocationSearchActivity extends AppBaseActivity implements View.OnClickListener {

    CommentSearchInputView searchInput;

    View titleView;

    View emptyView;

    private RecyclerView recyclerView;

    LocationSearchAdapter poiAdapter;

    /**
     * Holds the current results in display order. It is handed to the adapter with setNewData, and
     * the item click listener reads it by position, so both must see the same list.
     */
    ArrayList<MomentPois> pois = new ArrayList<>();

    /**
     * Created in initData. The text watcher pushes trimmed queries into it and relies on it
     * already existing.
     */
    io.reactivex.subjects.Subject<String> searchSubject;

    private Disposable searchDisposable;

    /**
     * The most recent search started. Callbacks from any other PoiSearch are dropped, and null
     * means no pending search's results should be shown.
     */
    private PoiSearch currentSearch;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_location_search;
    }

    @Override
    protected void initView(Bundle mSavedInstanceState) {

        searchInput = mRootView.findViewById(R.id.search_input);
        titleView = mRootView.findViewById(R.id.rv_list_title);
        emptyView = mRootView.findViewById(R.id.search_empty);

        //初始化rv
        recyclerView = mRootView.findViewById(R.id.rv_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        poiAdapter = new LocationSearchAdapter();
        recyclerView.setAdapter(poiAdapter);
        poiAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.e("LocationSearch", "ddd");
            }
        }, recyclerView);

    }

    @Override
    protected void initListener() {

        // Uses poiAdapter, which initView creates, so it depends on initView having run first.
        poiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns the tapped place in the EXTRA_DATA extra with RESULT_OK and closes the
                // screen.
                MomentPois item = pois.get(position);
                Intent data = new Intent();
                data.putExtra("EXTRA_DATA", item);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mRootView.findViewById(R.id.iv_back).setOnClickListener(this);
        // Focus and the soft keyboard are requested 600 ms after setup rather than immediately.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.getSearchEdit().setFocusable(true);
                searchInput.getSearchEdit().requestFocus();
                AppUtils.showSoftInput(LocationSearchActivity.this, searchInput.getSearchEdit(), true);
            }
        }, 600);
        searchInput.getSearchEdit().setHint("搜索地点");


        searchInput.getSearchEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-blank text is sent trimmed. Blank text clears currentSearch at once, so any
                // search still in flight is ignored when it returns. It also hides every view
                // immediately and sends an empty string, so the debounced path clears the list.
                if (s.toString().trim().length() > 0) {
                    searchSubject.onNext(s.toString().trim());
                } else {
                    currentSearch = null;
                    searchSubject.onNext("");
                    hideAllViews();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle mSavedInstanceState) {
        searchSubject = io.reactivex.subjects.PublishSubject.create();
        // debounce keyword input before searching
        searchSubject.debounce(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so onDestroy can dispose it and stop debounced queries from reaching
                // doSearch after the screen is gone.
                searchDisposable = disposable;
            }

            @Override
            public void onNext(Object o) {
                doSearch((CharSequence) o);
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            private void doSearch(CharSequence charSequence) {
                // Clearing happens before the empty check, so an empty query leaves an empty list,
                // and a new query's results never mix with the previous query's.
                pois.clear();
                poiAdapter.notifyDataSetChanged();
                if (charSequence.length() == 0) {
                    return;
                }
                recyclerView.scrollToPosition(0);
                searchPoi(LocationSearchActivity.this, charSequence.toString());
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected boolean onTouchActivityHideInput() {
        return false;
    }

    protected void searchPoi(Context context, String name) {
        String city = null;
        try {
            // If decoding throws UnsupportedEncodingException, city stays null and the query is
            // built without a city.
            city = URLDecoder.decode(BaseConfig.city, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The second argument limits results to the listed POI categories, separated by |, within
        // city.
        PoiSearch.Query query = new PoiSearch.Query(name, "汽车销售|餐饮服务|购物服务|生活服务|体育休闲服务|" +
                "医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|金融保险服务|" +
                "公司企业|地名地址信息|公共设施", city);
        // Only the first page of up to 80 results is requested, and both callback branches call
        // loadMoreEnd, so the adapter is told there is nothing more to load.
        query.setPageSize(80);
        query.setPageNum(0);
        final PoiSearch search = new PoiSearch(this, query);
        // currentSearch is set before the listener is attached, so this search is current when its
        // callback checks.
        currentSearch = search;
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Guards against stale results. If the user typed ab and then abc, the ab search
                // is no longer currentSearch, and its late results are discarded instead of
                // appended.
                if (search != currentSearch) {
                    return;
                }
                // A null result or a null POI list leaves pois and the views unchanged.
                if (poiResult != null && poiResult.getPois() != null) {
                    for (PoiItem poi : poiResult.getPois()) {
                        MomentPois item = new MomentPois();
                        item.city = poi.getCityName();
                        item.name = poi.getTitle();
                        item.desc = poi.getSnippet();
                        item.latitude = poi.getLatLonPoint().getLatitude();
                        item.longitude = poi.getLatLonPoint().getLongitude();
                        pois.add(item);
                    }
                    // This runs after appending, so the list is empty only when the search
                    // returned no POIs.
                    if (pois.isEmpty()) {
                        showEmptyState();
                        poiAdapter.loadMoreEnd();
                    } else {
                        showResultState();
                        poiAdapter.setNewData(pois);
                        poiAdapter.loadMoreEnd();
                    }

                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });

        search.searchPOIAsyn();
    }

    /**
     * Each of these three helpers sets all three views and reports each change to VdsAgent right
     * after making it.
     */
    private void showEmptyState() {
        titleView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
    }

    private void showResultState() {
        titleView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
    }

    private void hideAllViews() {
        titleView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(titleView, View.GONE);
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
    }
}
