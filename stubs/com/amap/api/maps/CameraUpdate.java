// Stand-in for AMap's CameraUpdate: a new target and zoom, or bounds to fit.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double span = Math.max(ne.longitude - sw.longitude, ne.latitude - sw.latitude);
        int size = Math.min(width, height) - 2 * padding;
        if (span <= 0 || size <= 0) return new CameraPosition(center, current.zoom);
        // Fits the larger degree span to the smaller view side with a flat scale; AMap fits bounds
        // in Mercator, so results at high latitudes differ.
        double z = Math.log(size * 360 / (256 * span)) / Math.log(2);
        return new CameraPosition(center, (float) Math.max(3, Math.min(20, z)));
    }
}
