// Stand-in for AMap's Circle (its radius may be changed from any thread).
package com.amap.api.maps.model;

public class Circle {
    private final LatLng center;
    private volatile double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
