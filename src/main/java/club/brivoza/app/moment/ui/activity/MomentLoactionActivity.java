/*
 * Lets the user pick a place to attach to a moment and returns it as a MomentPois in the result
 * intent. The list starts with a "do not show" row. A city row built from a stored or fresh
 * location may follow, then any place passed in as EXTRA_DATA, then nearby places. Nearby places
 * come from paged AMap POI search when BaseConfig.cityCode is set, and from one Google Places
 * lookup otherwise. The title bar's right button returns the selected row, while the search button
 * hands off to a separate location search whose pick is returned directly.
 */
package club.brivoza.app.moment.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.moment.ui.adapter.LocationAdapter2;
import club.brivoza.app.utils.LocationHelper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ch.base.BaseConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.obvatra.nim.location.helper.NimLocationManager;
import com.obvatra.nim.location.model.MomentPois;
import com.obvatra.nim.location.model.NimLocation;
import com.netease.nim.uikit.api.NimUIKit;
import com.ch.base.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentLoactionActivity extends AppBaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, NimLocationManager.NimLocationListener {

    public static final String EXTRA_DATA = "extra_data";
    public static final int REQ_CODE = 11101;
    RecyclerView recyclerView;
    LocationAdapter2 locationAdapter;
    /**
     * The place passed in by the caller; it is set back to null once it matches the not-shown or
     * city row, so it only gets its own row when it matches neither.
     */
    MomentPois selectedPois;
    /**
     * Backing list for every row; search results are appended after the fixed rows.
     */
    ArrayList<MomentPois> poiList = new ArrayList<>();
    private NimLocationManager locationManager;
    private GoogleApiClient googleApiClient;
    /**
     * Next AMap result page to request; it starts at 1 and grows by one after each result that
     * arrives.
     */
    private int pageNum = 1;
    private final int pageSize = 30;
    /**
     * True from the permission grant until a location callback, so onResume can restart a request
     * that onPause stopped.
     */
    private boolean locating = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_location;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        locationAdapter = new LocationAdapter2();
        recyclerView = mRootView.findViewById(R.id.recycler_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(locationAdapter);
        // Reaching the end of the list asks for the next page; the loadMoreEnd calls during setup
        // keep this from firing until a POI page reports loadMoreComplete.
        locationAdapter.setOnLoadMoreListener(() -> searchCurrentLocation(), recyclerView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.et_search_content_hint).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("所在位置");
            mSDKTitleBar.setRightLabel("完成", null, -1);
            mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        }
        locationManager = new NimLocationManager(this, this);
        // The "not shown" row is always first and selected by default. Its -1 coordinates mark
        // it as no place (the post screen reads them so); the city row carries the located point.
        MomentPois notShow = new MomentPois();
        notShow.name = "不显示位置";
        notShow.desc = "";
        notShow.latitude = -1;
        notShow.longitude = -1;
        notShow.isSel = true;
        poiList.add(notShow);
        locationAdapter.setNewData(poiList);
        locationAdapter.loadMoreEnd();
        if (getIntent().hasExtra(EXTRA_DATA)) {
            // An incoming selection takes over from the not-shown row, unless it equals that row,
            // in which case the default stays and no extra row is added.
            selectedPois = (MomentPois) getIntent().getSerializableExtra(EXTRA_DATA);
            if (selectedPois != null) {
                selectedPois.isSel = true;
                notShow.isSel = false;
                if (selectedPois.equals(notShow)) {
                    notShow.isSel = true;
                    selectedPois = null;
                }
            }
        }
        // With a stored province, city and valid location, the list is built right away; otherwise
        // location permissions are requested and onLocationChanged builds the city row.
        if (!TextUtils.isEmpty(LocationConfig.province) && !TextUtils.isEmpty(LocationConfig.city) && LocationHelper.isLocationValid()) {
            MomentPois city = new MomentPois();
            // When province and city match ignoring case, the name is written once rather than as
            // the same word twice around the dot.
            if (LocationConfig.province.equalsIgnoreCase(LocationConfig.city)) {
                city.name = LocationConfig.province;
            } else {
                city.name = LocationConfig.province + "·" + LocationConfig.city;
            }
            city.desc = "";
            city.latitude = BaseConfig.latitude;
            city.longitude = BaseConfig.longitude;
            poiList.add(city);
            // A caller selection equal to the city row selects that row; any other selection is
            // appended right after it.
            if (selectedPois != null) {
                if (selectedPois.equals(city)) {
                    city.isSel = true;
                    notShow.isSel = false;
                    selectedPois = null;
                }
                if (selectedPois != null) {
                    poiList.add(selectedPois);
                }
            }
            locationAdapter.setNewData(poiList);
            locationAdapter.loadMoreEnd();
            searchCurrentLocation();
        } else {
            // Request code 101 leads to onPermissionSuccess, which shows progress and starts a
            // location request.
            checkPermission(101, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    @Override
    public void onRightClicked() {
        super.onRightClicked();

        Intent resultIntent = new Intent();
        // Each selected row overwrites the extra, so if several are selected the last one wins;
        // with none selected, the result carries no place.
        for (MomentPois pois : locationAdapter.getData()) {
            if (pois.isSel) {
                resultIntent.putExtra(EXTRA_DATA, pois);
            }
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    protected void searchGooglePlaces(double latitude, double longitude) {
        // A new auto-managed client is built on each call, and connection failures go to
        // onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();
        // Without fine location permission no lookup runs and the list stays as it is.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Places.PlaceDetectionApi.getCurrentPlace(googleApiClient, null).setResultCallback((com.google.android.gms.common.api.ResultCallback<PlaceLikelihoodBuffer>) likelihoodBuffer -> {
                // skip the place that is already shown as the current selection
                for (PlaceLikelihood placeLikelihood : likelihoodBuffer) {
                    if (selectedPois == null || selectedPois.name == null || !selectedPois.name.equals(placeLikelihood.getPlace().getName().toString())) {
                        MomentPois pois = new MomentPois();
                        pois.name = placeLikelihood.getPlace().getName().toString();
                        pois.desc = "";
                        pois.latitude = placeLikelihood.getPlace().getLatLng().latitude;
                        pois.longitude = placeLikelihood.getPlace().getLatLng().longitude;
                        poiList.add(pois);
                    }
                }
                // Google results come as one batch, so paging ends right after they are shown; the
                // buffer is released and the client disconnected once it has been read.
                locationAdapter.setNewData(poiList);
                locationAdapter.loadMoreEnd();
                likelihoodBuffer.release();
                googleApiClient.disconnect();
            });
        }
    }

    protected void searchPois(final String city, final double latitude, final double longitude) {
        // An empty keyword with a category list, limited to the city, asks for all places of these
        // kinds rather than a name match.
        PoiSearch.Query query = new PoiSearch.Query("", "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
                "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施|室内设施|通行设施", city);
        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                if (poiResult != null && poiResult.getPois() != null) {
                    ArrayList<MomentPois> pois = new ArrayList<>();
                    for (PoiItem item : poiResult.getPois()) {
                        // Rows with the same name as the caller's selection are skipped, since
                        // that place is already listed.
                        if (selectedPois == null || selectedPois.name == null || !selectedPois.name.equals(item.getTitle())) {
                            MomentPois momentPois = new MomentPois();
                            momentPois.city = item.getCityName();
                            momentPois.name = item.getTitle();
                            momentPois.desc = item.getSnippet();
                            momentPois.latitude = item.getLatLonPoint().getLatitude();
                            momentPois.longitude = item.getLatLonPoint().getLongitude();
                            pois.add(momentPois);
                        }
                    }
                    // Because pageNum starts at 1, each page's results have any rows equal to
                    // entries already in poiList removed and are then appended to the adapter.
                    if (pageNum > 0) {
                        pois.removeAll(poiList);
                        locationAdapter.addData(pois);
                    } else {
                        poiList.addAll(pois);
                        locationAdapter.setNewData(poiList);
                    }
                    // The two adapter calls split on whether the result reports more pages than
                    // the current pageNum and this page kept at least one row.
                    if (poiResult.getPageCount() > pageNum && pois.size() != 0) {
                        locationAdapter.loadMoreComplete();
                    } else {
                        locationAdapter.loadMoreEnd();
                    }
                    // Advanced only when a result arrives, so a null result leaves the page number
                    // unchanged.
                    pageNum++;
                }

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000, true));
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop on both pause and destroy; onResume restarts them only while a fix
        // is still awaited.
        locationManager.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locating) {
            locationManager.request();
        }
    }

    @Override
    public void onLocationChanged(NimLocation location) {
        // Any callback ends the wait, whether or not it carries a city, so onResume will not
        // restart the request.
        locating = false;
        hideProgress();
        if (location != null && location.getCityName() != null && !TextUtils.isEmpty(location.getCityName())) {
            MomentPois city = new MomentPois();
            // Unlike the stored-location path, this name always joins province and city, even when
            // they are the same.
            city.name = location.getProvinceName() + "·" + location.getCityName();
            city.desc = "";
            city.latitude = location.getLatitude();
            city.longitude = location.getLongitude();
            poiList.add(city);
            if (selectedPois != null) {
                // As in initData, a selection equal to the city row marks that row; otherwise the
                // selection is appended after it.
                if (selectedPois.equals(city)) {
                    city.isSel = true;
                } else {
                    poiList.add(selectedPois);
                }
            }
            locationAdapter.setNewData(poiList);
            locationAdapter.loadMoreEnd();
            // The fix is saved to LocationConfig before the nearby search, which reads its
            // coordinates and city code from BaseConfig.
            LocationConfig.updateLocation(location, true);
            searchCurrentLocation();
        } else {
            ToastUtils.showShort("获取位置失败");
        }
    }

    @Override
    public void onPermissionSuccess(int code, List<String> permissions) {
        showProgress();
        locating = true;
        locationManager.request();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ToastUtils.showShort("开启google服务失败");
    }

    private void searchCurrentLocation() {
        String cityCode = BaseConfig.cityCode;
        String city = LocationConfig.city;
        double latitude = BaseConfig.latitude;
        double longitude = BaseConfig.longitude;
        // An empty city code sends the search to Google Places; otherwise AMap searches around the
        // stored coordinates within the stored city.
        if (TextUtils.isEmpty(cityCode)) {
            searchGooglePlaces(latitude, longitude);
        } else {
            searchPois(city, latitude, longitude);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
            case R.id.et_search_content_hint:
                // Both the button and the hint field open the shared location search with request
                // code 0x100, which onActivityResult handles.
                NimUIKit.getSugarAppProvider().startLocationSearch(this, 0x100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x100 && resultCode == Activity.RESULT_OK) {
            // A place picked in the search screen goes straight back to the caller, bypassing this
            // list; a null pick leaves this screen open.
            MomentPois locationBean = (MomentPois) data.getSerializableExtra("EXTRA_DATA");
            if (locationBean != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_DATA, locationBean);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

        }
    }
}
