package com.obvatra.nim.location.activity;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.obvatra.nim.R;

/**
 * Shows a place on the map: the longitude, latitude and address of the intent, with a marker.
 */
public class NavigationAmapActivity extends BaseAmapActivity {

    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_navigation_amap_layout);
        mapView = findViewById(R.id.autonavi_mapView);
        mapView.onCreate(savedInstanceState);
        initSDKTitleBar();

        double latitude = getIntent().getDoubleExtra(LocationExtras.LATITUDE, -100);
        double longitude = getIntent().getDoubleExtra(LocationExtras.LONGITUDE, -100);
        String address = getIntent().getStringExtra(LocationExtras.ADDRESS);
        mSDKTitleBar.setTitle(address);

        AMap amap = mapView.getMap();
        LatLng latLng = new LatLng(latitude, longitude);
        amap.addMarker(new MarkerOptions().position(latLng).title(address));
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                getIntent().getIntExtra(LocationExtras.ZOOM_LEVEL, LocationExtras.DEFAULT_ZOOM_LEVEL)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
