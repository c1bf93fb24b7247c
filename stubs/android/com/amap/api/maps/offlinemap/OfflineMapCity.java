// Stand-in for the AMap SDK's OfflineMapCity (map data service not available here): a city whose
// offline map is on the device, by city code and name.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

    private final String code;
    private final String city;

    OfflineMapCity(String code, String city) {
        this.code = code;
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }
}
