// Stand-in for AMap's AMapLocationClient: no GPS here; startLocation() posts one fix from setMockFix (default: the first place in places.json).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;

public class AMapLocationClient {
    private static Places.Place mockFix;
    private static int mockError;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** The fix every client reports from now on (tests, the start example). */
    public static synchronized void setMockFix(double lat, double lng, String city, String cityCode, String address) {
        Places.Place p = new Places.Place();
        p.lat = lat;
        p.lng = lng;
        p.city = city;
        p.cityCode = cityCode;
        p.address = address;
        mockFix = p;
    }

    /** A non-zero code makes the following fixes fail with it; 0 restores them. */
    public static synchronized void setMockError(int errorCode) {
        mockError = errorCode;
    }

    private static synchronized AMapLocation nextFix() {
        if (mockError != 0) return AMapLocation.error(mockError);
        Places.Place p = mockFix != null ? mockFix : Places.all().get(0);
        return AMapLocation.fix(p.lat, p.lng, p.city, p.cityCode, p.address, Places.nearest(p.lat, p.lng).name);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        started = true;
        final AMapLocation fix = nextFix();
        main.post(() -> {
            if (started && listener != null) listener.onLocationChanged(fix);
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
