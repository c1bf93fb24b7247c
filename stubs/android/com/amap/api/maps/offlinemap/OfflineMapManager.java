// Stand-in for the AMap SDK's OfflineMapManager (map data service not available here): keeps the
// list of cities whose offline map is on the device, in the app's preferences (empty at first). The
// only city it has a map of is the one the stand-in location client reports (深圳市, code 0755);
// any other city is an AMapException. A download or update finishes at once and is reported to the
// listener, as is each remove.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final String PREFS = "com.amap.api.maps.offlinemap";
    private static final String CITY = "深圳市";
    private static final String CITY_CODE = "0755";
    /** The status this stand-in reports for a finished download. */
    private static final int STATUS_DONE = 0;

    private final SharedPreferences downloaded;
    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.downloaded = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.listener = listener;
    }

    /** The downloaded cities, by city code; never null. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(downloaded.getAll()).entrySet()) {
            cities.add(new OfflineMapCity(entry.getKey(), String.valueOf(entry.getValue())));
        }
        return cities;
    }

    public void downloadByCityCode(String cityCode) throws AMapException {
        if (!CITY_CODE.equals(cityCode)) throw new AMapException("no offline map for city code " + cityCode);
        download();
    }

    /** A city not yet on the device is downloaded; one already there is up to date. */
    public void updateOfflineCityByName(String cityName) throws AMapException {
        if (!CITY.equals(cityName)) throw new AMapException("no offline map for city " + cityName);
        if (downloaded.contains(CITY_CODE)) listener.onCheckUpdate(false, CITY);
        else download();
    }

    public void remove(String cityName) {
        String code = null;
        for (Map.Entry<String, ?> entry : downloaded.getAll().entrySet()) {
            if (String.valueOf(entry.getValue()).equals(cityName)) code = entry.getKey();
        }
        if (code != null) downloaded.edit().remove(code).apply();
        listener.onRemove(code != null, cityName, code != null ? "removed" : "not downloaded");
    }

    private void download() {
        downloaded.edit().putString(CITY_CODE, CITY).apply();
        listener.onDownload(STATUS_DONE, 100, CITY);
    }
}
