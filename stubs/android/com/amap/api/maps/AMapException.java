// Stand-in for the AMap SDK's AMapException (map service not available here): the checked
// exception of the offline map calls, e.g. for a city this stand-in has no map of.
package com.amap.api.maps;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }
}
