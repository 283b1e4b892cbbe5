// Stand-in for AMap's AMapLocation: a fix with city, city code and address, or an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String city = "";
    private String cityCode = "";
    private String address = "";
    private String poiName = "";

    AMapLocation() {
        super("lbs");
    }

    static AMapLocation fix(double lat, double lng, String city, String cityCode, String address, String poiName) {
        AMapLocation l = new AMapLocation();
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.city = city;
        l.cityCode = cityCode;
        l.address = address;
        l.poiName = poiName;
        return l;
    }

    static AMapLocation error(int code) {
        AMapLocation l = new AMapLocation();
        l.errorCode = code;
        l.errorInfo = "location failed (stand-in error " + code + ")";
        return l;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
