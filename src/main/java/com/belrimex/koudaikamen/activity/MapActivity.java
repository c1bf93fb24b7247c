/*
 * Shows an AMap map centred on a store passed as the serialized "ShopInfo" extra and marks it with
 * a custom marker drawn from an inflated layout that holds the store's image. onCreate parses the
 * store's string coordinates into lat and lng, binds the MapView, moves the camera there and calls
 * addMarker, which reads the same store object. The MapView gets the activity's onCreate,
 * onResume, onPause, onSaveInstanceState and onDestroy calls forwarded, which the map view needs
 * to manage its own state.
 */
package com.belrimex.koudaikamen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.StoreInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MapActivity extends BaseActivity {
    private AMap aMap;
    private MapView mapView;
    private StoreInfo s;
    double lat,lng;
    MarkerOptions markerOption;
    ImageView imageView;
    RoundImageView riv_head;
    View view1;
    FrameLayout fl_location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (getIntent().hasExtra("ShopInfo")) {
            s = (StoreInfo) getIntent().getSerializableExtra("ShopInfo");
            // The coordinates arrive as strings, and Double.parseDouble only accepts a parsable
            // decimal number.
            lat=Double.parseDouble(s.getLat());
            lng=Double.parseDouble(s.getLng());
        }
        initView();
        // The MapView must receive onCreate before getMap is used to configure the camera and
        // markers.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMyLocationType(2);
        // The camera goes to the store with zoom 17, tilt 45 and bearing 0.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng),17,45,0)));
        addMarker();

    }



    void initView(){
        setBack(null);
        mapView = (MapView) findViewById(R.id.map);
    }
    void addMarker(){
        //自定义地图气泡图片
        markerOption = new MarkerOptions();
        markerOption.position(new LatLng(lat,lng));
        markerOption.title(s.getName()).snippet(s.getName()+s.getLat()+s.getLng());
        // Anchoring at (0.5, 0.5) puts the centre of the marker image on the store's coordinates,
        // not its bottom edge.
        markerOption .anchor(0.5f,0.5f);
        markerOption.draggable(true);
        // This layout is never added to the screen. fromView renders it to a bitmap, so the marker
        // shows the avatar as it is when the load callback runs, with the location image hidden.
        view1 = View.inflate(this, R.layout.locationimage, null);
        imageView=(ImageView)view1.findViewById(R.id.iv_location);
        imageView.setVisibility(View.GONE);
        riv_head=(RoundImageView)view1.findViewById(R.id.riv_head);
        fl_location=(FrameLayout)view1.findViewById(R.id.fl_location);
        markerOption.setFlat(false);
        // The marker is added only after the avatar finishes loading. If loading fails, a toast is
        // shown and the marker is added without the avatar.
        imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + s.getImg(), riv_head, getOptions(R.drawable.adress), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {


            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtils.show(" 图片加载失败");
                markerOption.icon(BitmapDescriptorFactory.fromView(view1));
                aMap.addMarker(markerOption);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                markerOption.icon(BitmapDescriptorFactory.fromView(view1));
                aMap.addMarker(markerOption);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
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

}
