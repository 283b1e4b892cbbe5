// Stand-in for AMap's Projection: a flat projection around the camera target (256 px per 360 degrees at zoom 0).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Linear in both latitude and longitude, unlike AMap's Mercator projection.
     */
    private double scale() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(width / 2.0 + (p.longitude - camera.target.longitude) * scale()),
                (int) Math.round(height / 2.0 - (p.latitude - camera.target.latitude) * scale()));
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(camera.target.latitude - (p.y - height / 2.0) / scale(),
                camera.target.longitude + (p.x - width / 2.0) / scale());
    }
}
