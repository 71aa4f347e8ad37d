/*
 * Lets the user pick a place on an AMap 2D map and reports it to a static
 * LocationProvider.Callback supplied through start(). The first location fix centres the camera,
 * adds a marker and loads nearby places. After that, each finished camera move is reverse-geocoded
 * through NimGeocoder, and each geocoder result both names the current place and starts a
 * 1000-metre nearby-place search that refills the RecyclerView. Picks from the list or from the
 * search screen also move the camera; the isListPois and isDetailPoi flags tell
 * onCameraChangeFinish and the geocoder callback how to treat those moves.
 */
package com.obvatra.nim.location.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ch.base.utils.ToastUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.obvatra.nim.R;
import com.obvatra.nim.location.adapter.LocationAdapter;
import com.obvatra.nim.location.helper.NimGeocoder;
import com.obvatra.nim.location.helper.NimLocationManager;
import com.obvatra.nim.location.model.MomentPois;
import com.obvatra.nim.location.model.NimLocation;
import com.obvatra.nim.location.view.LocationHeaderView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.location.LocationProvider;

import java.util.ArrayList;

public class LocationAmapActivity extends BaseAmapActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, NimLocationManager.NimLocationListener {

    /**
     * Request code for the search screen opened from onClick; onActivityResult only acts on
     * results carrying this code with RESULT_OK.
     */
    private static final int REQ_LOCATION_SEARCH = 0x100;

    /**
     * Static so start() can hand the callback to the instance Android creates later. Each start()
     * call overwrites it and onDestroy nulls it, so only the latest caller is served.
     */
    private static LocationProvider.Callback callback;

    /**
     * Stores the callback before launching, because the activity reads it only in sendLocation.
     */
    public static void start(Context c, LocationProvider.Callback cb) {
        callback = cb;
        Intent i = new Intent(c, LocationAmapActivity.class);
        c.startActivity(i);
    }

    private NimLocationManager locationManager = null;// 系统定位控制
    AMap amap;
    private Marker myMaker;
    /**
     * -1 marks "no own fix yet", tested as Math.abs(-1f - cacheLatitude) < 0.1f: before a fix,
     * abs(-1 + 1) = 0 passes; after a fix at 30.5, abs(-31.5) = 31.5 fails.
     */
    private double cacheLatitude = -1;// 我的OR选中的纬度
    private double cacheLongitude = -1;// 我的OR选中的经度
    private String cacheAddressInfo;// 我的OR选中的信息描述
    private String cacheCity;

    /**
     * Point of the latest geocode request or camera target. The geocoder callback compares results
     * to it by exact equality, so only the newest request updates addressInfo.
     */
    private double latitude;
    private double longitude;
    private String addressInfo;

    /**
     * True until the first fix arrives. While true, onResume restarts location updates and camera
     * moves only record their target.
     */
    private boolean locating = true;//默认正在定位
    private ImageView pinView;
    private View pinInfoPanel;
    private TextView pinInfoTextView;
    private Button btnMyLocation;
    NimLocation curLocation;

    private MapView mapView;
    private NimGeocoder geocoder;

    ArrayList<MomentPois> list = new ArrayList<>();
    LocationAdapter adapter;
    LocationHeaderView adapterHeader;
    MomentPois myPois;
    /**
     * Set by a list-item click so the next finished camera move skips reverse geocoding. Reset
     * after every onCameraChangeFinish.
     */
    boolean isListPois = false;
    /**
     * Set by a search-screen pick so the next geocoder result keeps its own name. Reset inside
     * that callback.
     */
    boolean isDetailPoi = false;
    float zoomLevel;
    /**
     * False until the first camera placement, which uses the zoomLevel from the intent; later
     * placements keep the map's current zoom.
     */
    boolean init = false;

    private AppBarLayout appbar;
    private RecyclerView rv_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view_amap_layout);
        appbar = findViewById(R.id.appbar);
        mapView = findViewById(R.id.autonavi_mapView);
        // The MapView receives every lifecycle call forwarded from this activity. It is created
        // here before initAmap asks it for the map.
        mapView.onCreate(savedInstanceState);
        initSDKTitleBar();
        // initView must run before updateSendStatus reads btnMyLocation and before any geocoder
        // result reaches the adapter.
        initView();
        initAmap();
        initLocation();
        updateSendStatus();
        setSwipeBackEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_LOCATION_SEARCH && resultCode == RESULT_OK) {
            // The search screen returns its pick as a serializable MomentPois under the key
            // EXTRA_DATA.
            MomentPois _pois = (MomentPois) data.getSerializableExtra("EXTRA_DATA");
            if (_pois != null) {
                curLocation = new NimLocation(_pois.latitude, _pois.longitude);
                curLocation.setAoiName(_pois.name);
                curLocation.setAddrStr(_pois.desc);
                // Moving the camera triggers a reverse geocode. This flag makes that geocode keep
                // the picked name instead of applying a distance-based label.
                isDetailPoi = true;
                LatLng target = new LatLng(_pois.latitude, _pois.longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                        CameraPosition(target, zoomLevel, 0, 0));
                amap.moveCamera(cameraUpdate);//定位到选中的位置
            }
        }
    }

    private MarkerOptions myMarkerOptions() {
        MarkerOptions mark = new MarkerOptions();
        // Centres the icon on the point rather than hanging it from its bottom edge.
        mark.anchor(0.5f, 0.5f);
        mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_mycoordinates));
        return mark;
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationAdapter(rv_list, list);
        rv_list.setAdapter(adapter);
        adapter.setLocationAdapterListener(new LocationAdapter.LocationAdapterListener() {
            @Override
            public void onLocationItemClicked(MomentPois pois, int position) {
                isListPois = true;
                curLocation = new NimLocation(pois.latitude, pois.longitude);
                curLocation.setAoiName(pois.name);
                curLocation.setAddrStr(pois.desc);

                LatLng target = new LatLng(pois.latitude, pois.longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                        CameraPosition(target, zoomLevel, 0, 0));
                amap.moveCamera(cameraUpdate);//定位到选中的位置
            }
        });
        adapterHeader = new LocationHeaderView(this);
        adapter.addHeaderView(adapterHeader);
        adapterHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header selects the "current place" row, so every list item is
                // unmarked and the list is redrawn.
                adapterHeader.setChecked(true);
                for (MomentPois pois : list) {
                    pois.isSel = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        pinView = findViewById(R.id.location_pin);

        pinInfoPanel = findViewById(R.id.location_info);
        pinInfoTextView = pinInfoPanel.findViewById(R.id.marker_address);

        pinView.setOnClickListener(this);
        pinInfoPanel.setOnClickListener(this);

        btnMyLocation = findViewById(R.id.my_location);
        btnMyLocation.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.edit_search).setOnClickListener(this);
    }

    private void initAmap() {
        try {

            // If anything here throws, the error is only printed and amap may stay null;
            // locationAddressInfo returns early in that case.
            amap = mapView.getMap();
            amap.setOnCameraChangeListener(this);
            UiSettings uiSettings = amap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLocation() {
        locationManager = new NimLocationManager(this, this);
        locationManager.getLastKnownLocation();
        // Zoom for the first placement and for list or search picks, read as an int extra with
        // LocationExtras.DEFAULT_ZOOM_LEVEL as the fallback.
        zoomLevel = getIntent().getIntExtra("zoom_level", LocationExtras.DEFAULT_ZOOM_LEVEL);
        geocoder = new NimGeocoder(this, new NimGeocoder.NimGeocoderListener() {
            @Override
            public void onGeoCoderResult(NimLocation nimLocation) {
                curLocation = nimLocation;
                // Labels the place by its distance from the cached own fix. A point 3 m away gets
                // the own-location name; one 40 m away gets the generic name.
                if (!isDetailPoi) {
                    float distance = AMapUtils.calculateLineDistance(new LatLng(cacheLatitude,
                            cacheLongitude), new LatLng(nimLocation.getLatitude(),
                            nimLocation.getLongitude()));
                    if (distance < 5) {
                        curLocation.setAoiName("我的位置");
                    } else {
                        curLocation.setAoiName("位置");
                    }
                } else {
                    isDetailPoi = false;
                }
                //避免连续拖动时乱序
                if ((latitude == nimLocation.getLatitude()) && (longitude == nimLocation.getLongitude())) {
                    // A result without an address still ends the wait, using the "unknown address"
                    // text instead.
                    if (nimLocation.hasAddress()) {
                        addressInfo = nimLocation.getFullAddr();
                    } else {
                        addressInfo = getString(R.string.location_address_unkown);
                    }
                    setPinInfoPanel(true);
                    clearTimeoutHandler();//清除超时定时器
                }
                // Cleared first because doAMapSearch only appends its results.
                adapter.getData().clear();
                doAMapSearch(curLocation.getCityName(), curLocation.getLatitude(),
                        curLocation.getLongitude());
            }
        });
    }

    private void createMyMarker(LatLng latlng) {
        myMaker = amap.addMarker(myMarkerOptions());
        myMaker.setPosition(latlng);
        myMaker.showInfoWindow();
    }

    private void updateSendStatus() {
        if (isFinishing()) {
            return;
        }
        int title = R.string.location_map;
        // With no address yet, the title shows loading and the right-hand Send action is removed;
        // once an address exists, Send is shown.
        if (TextUtils.isEmpty(addressInfo)) {
            title = R.string.location_loading;
            setSDKTitleRight(null);
        } else {
            setSDKTitleRight("发送");
        }
        // The generic map title is used while the my-location button is visible or before any fix.
        // Otherwise the own-location title is used.
        if ((btnMyLocation.getVisibility() == View.VISIBLE) || Math.abs(-1f - cacheLatitude) <
                0.1f) {
            setSDKTitle(title);
        } else {
            setSDKTitle(R.string.my_location);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops updates while paused. onResume restarts them only if no fix has arrived, so after
        // the first fix they stay off.
        locationManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locating) {
            locationManager.request();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationManager != null)
            locationManager.stop();
        // Drops the static callback so nothing is delivered after the screen is gone.
        callback = null;
    }

    private String getStaticMapUrl(double lat, double lng) {
        return "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=" + 13 +
                "&markers=" + "color:red|label:YourPosition|" + lat + "," +
                lng + "&maptype=roadmap&sensor=false&format=jpg";
    }

    private void sendLocation() {
        if (curLocation == null) {
            ToastUtils.showMessage(this, getString(R.string.location_address_unkown));
        } else {
            Intent data = new Intent();
            data.putExtra("latitude", curLocation.getLatitude());
            data.putExtra("longitude", curLocation.getLongitude());
            // The reported label is the place's AOI name once an address is known, otherwise the
            // "unknown address" string.
            addressInfo = TextUtils.isEmpty(addressInfo) ? getString(R.string
                    .location_address_unkown) : curLocation.getAoiName();
            data.putExtra("address", addressInfo);
            // Zoom is read from the live camera, so it reflects any zooming the user did.
            data.putExtra("zoom_level", amap.getCameraPosition().zoom);
            data.putExtra("img_url", getStaticMapUrl(curLocation.getLatitude(),
                    curLocation.getLongitude()));
            if (callback != null) {
                // The callback receives longitude before latitude, taken from curLocation.
                callback.onSuccess(curLocation.getLongitude(), curLocation.getLatitude(), addressInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_bar_right_clickable_textview) {
            sendLocation();
            finish();
        } else if (id == R.id.location_pin) {
            // Passes the inverse of the info panel's current visibility.
            setPinInfoPanel(!isPinInfoPanelShow());
        } else if (id == R.id.location_info) {
            pinInfoPanel.setVisibility(View.GONE);
        } else if (id == R.id.my_location) {
            // Recentres on the cached own fix and reloads nearby places around it. Before any fix,
            // this does nothing.
            if (Math.abs(-1f - cacheLatitude) < 0.1f) {
                return;
            }
            locationAddressInfo(cacheLatitude, cacheLongitude, cacheAddressInfo);
            adapter.getData().clear();
            doAMapSearch(cacheCity, cacheLatitude, cacheLongitude);
        } else if (id == R.id.btn_search || id == R.id.edit_search) {
            // The chosen place comes back through onActivityResult with REQ_LOCATION_SEARCH.
            NimUIKit.getSugarAppProvider().startLocationSearch(this,
                    REQ_LOCATION_SEARCH);
        }
    }

    private void locationAddressInfo(double latitude, double longitude, String addressInfo) {
        // Returns without moving or storing anything if the map failed to initialise or has no
        // camera position yet.
        if (amap == null || amap.getCameraPosition() == null) {
            return;
        }
        LatLng target = new LatLng(latitude, longitude);
        CameraUpdate cameraUpdate;
        // Example: the first call uses the intent zoom, such as a default 15; a later call after
        // the user zoomed to 12 stays at 12.
        if (init) {
            cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                    CameraPosition(target, amap.getCameraPosition().zoom, 0, 0));
        } else {
            init = true;
            cameraUpdate = CameraUpdateFactory.newCameraPosition(new
                    CameraPosition(target, zoomLevel, 0, 0));
        }
        amap.moveCamera(cameraUpdate);//定位到选中的位置

        // Storing the point and address lets queryLatLngAddress skip a second geocode when the
        // camera settles on this exact point.
        this.addressInfo = addressInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        setPinInfoPanel(true);
    }

    /**
     * pin信息面板是否显示
     */
    private boolean isPinInfoPanelShow() {
        return pinInfoPanel.getVisibility() == View.VISIBLE;
    }

    private void setPinInfoPanel(boolean flag) {
        // Refreshes the list header only when showing and a place is known. The title is updated
        // in every case.
        if (flag && (curLocation != null)) {
            adapterHeader.setData(curLocation);
            adapterHeader.setChecked(true);
        }
        updateSendStatus();
    }

    @Override
    public void onLocationChanged(NimLocation nimLocation) {
        // Ignores fixes without coordinates, so the -1 markers stay until a usable fix arrives.
        if (nimLocation == null || !nimLocation.hasCoordinates()) {
            return;
        }
        cacheLatitude = nimLocation.getLatitude();
        cacheLongitude = nimLocation.getLongitude();
        cacheAddressInfo = nimLocation.getAddrStr();
        cacheCity = nimLocation.getCityName();
        // Only the first fix moves the map, searches nearby and places the marker, and becomes the
        // place Send delivers (named as the geocoder names a point at the own fix). After that,
        // location stops and later fixes only refresh the cache.
        if (locating) {
            locating = false;
            curLocation = nimLocation;
            curLocation.setAoiName("我的位置");
            if (locationManager != null) {
                locationManager.stop();
            }
            locationAddressInfo(cacheLatitude, cacheLongitude, cacheAddressInfo);

            // 搜索周围的地点
            LatLng latlng = new LatLng(cacheLatitude, cacheLongitude);

            doAMapSearch(cacheCity, cacheLatitude, cacheLongitude);
            createMyMarker(latlng);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // List-click moves skip geocoding and uncheck the header. Other moves are geocoded after
        // the first fix; before it, only the target is stored.
        if (!isListPois) {
            if (!locating) {
                appbar.setExpanded(true, true);
                rv_list.scrollToPosition(0);
                queryLatLngAddress(cameraPosition.target);
            } else {
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;
            }
        } else {
            adapterHeader.setChecked(false);
        }
        isListPois = false;
        // Refreshes the title only once a fix exists.
        updateMyLocationStatus(cameraPosition);
    }

    private void updateMyLocationStatus(CameraPosition cameraPosition) {
        if (!(Math.abs(-1f - cacheLatitude) < 0.1f)) {
            // 已获取定位,更新发送按钮状态.
            updateSendStatus();
        }
    }

    /**
     * 根据经纬度查询所在地址
     *
     * @param llPoint
     */
    private void queryLatLngAddress(LatLng llPoint) {
        // Geocodes only when no address is known or the target differs from the last stored point.
        if (TextUtils.isEmpty(addressInfo) || (llPoint.latitude != latitude)
                || (llPoint.longitude != longitude)) {
            //先启动定时器
            Handler handler = getHandler();
            handler.removeCallbacks(runable);
            // Any earlier timeout is cancelled first, so only one is pending. The 20 * 1000 ms
            // delay means 20 s without a result shows "unknown address".
            handler.postDelayed(runable, 20 * 1000);
            // 返回地址
            geocoder.queryAddressNow(llPoint.latitude,
                    llPoint.longitude);
            latitude = llPoint.latitude;
            longitude = llPoint.longitude;
            // Clearing the address puts the title back to loading and hides Send until a result or
            // the timeout arrives.
            addressInfo = null;
            setPinInfoPanel(false);
        }
    }

    private void clearTimeoutHandler() {
        Handler handler = getHandler();
        //清空地址回调超时定时器
        handler.removeCallbacks(runable);
    }

    /**
     * Timeout action: gives up waiting for the geocoder and shows the place with the "unknown
     * address" text.
     */
    private Runnable runable = new Runnable() {
        public void run() {
            addressInfo = getString(R.string.location_address_unkown);
            setPinInfoPanel(true);
        }
    };

    @Override
    public void onRightClicked() {
        // Title-bar Send reports the place and closes, the same as the right text view in onClick.
        sendLocation();
        finish();
    }

    protected void doAMapSearch(String city, double lat, double lng) {
        // Category types separated by '|' restrict the search to these kinds of place, with an
        // empty keyword.
        String POI_CATEGORY = "汽车销售|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|" +
                "风景名胜|商务住宅|政府机构及社会团体|科教文化服务|金融保险服务|公司企业|地名地址信息|公共设施";
        //空字符串为全城搜索默认为空字符串
        PoiSearch.Query query = new PoiSearch.Query("", POI_CATEGORY, city);
        // One request of up to 80 places from page 0. No further pages are fetched, so loadMoreEnd
        // is called after the first batch.
        query.setPageSize(80);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {

                // A failed or empty search leaves the list as it was, which the caller cleared.
                if (null != poiResult && null != poiResult.getPois()) {
                    for (PoiItem item : poiResult.getPois()) {
                        MomentPois _pois = new MomentPois();
                        _pois.city = item.getCityName();
                        _pois.name = item.getTitle();
                        _pois.desc = item.getSnippet();
                        _pois.latitude = item.getLatLonPoint().getLatitude();
                        _pois.longitude = item.getLatLonPoint().getLongitude();
                        list.add(_pois);
                    }
                    adapter.setNewData(list);
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });

        // Limits results to a circle of 1000 metres around the given point; the call is
        // asynchronous and the listener fills the list.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000, true));
        poiSearch.searchPOIAsyn();
    }
}
