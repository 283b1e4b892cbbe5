// Stand-in for AMap's Marker: a point on the map, or a screen pixel when set by pixels.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixels;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    /**
     * Z-index and animation are dropped and startAnimation plays nothing, unlike AMap, which
     * layers and animates the marker.
     */
    public void setZIndex(float zIndex) {
    }

    public void setAnimation(Animation animation) {
    }

    public boolean startAnimation() {
        return true;
    }

    public void remove() {
        map.remove(this);
    }

    public void destroy() {
        remove();
    }
}
