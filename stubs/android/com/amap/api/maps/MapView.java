// Stand-in for the AMap SDK's MapView (map renderer not available here): a plain View that holds
// one AMap and draws no map. Touches go to the map's OnMapTouchListener. The host activity or
// fragment forwards onCreate/onResume/onPause/onDestroy/onSaveInstanceState; the camera is kept
// across onSaveInstanceState and onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) map.restoreCamera(savedInstanceState);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        map.saveCamera(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        return true;
    }
}
