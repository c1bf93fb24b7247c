// Stand-in for the AMap SDK's AMapLocation (location device not available here): one fix made by
// AMapLocationClient. Error code 0 is a good fix. There is no geocoder here, so every good fix
// names the one city this stand-in knows (深圳市, city code 0755).
package com.amap.api.location;

public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private final String cityCode;

    AMapLocation(double latitude, double longitude, int errorCode, String errorInfo, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
