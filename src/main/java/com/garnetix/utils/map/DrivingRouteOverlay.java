/*
 * Draws one driving route on a map. addToMap builds mLine from the start point, every step's
 * polyline and the end point, adds it as a single polyline, then adds dot markers for the start,
 * the through points and the end. zoomToSpan reuses mLine, so it frames the whole route only after
 * addToMap has run; before that it frames just the start, end and through points. The two setters
 * must be called before addToMap to take effect.
 */
package com.garnetix.utils.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：在地图上画出路线、起点、终点、途经点（以及可选的各路段节点）
 */
public class DrivingRouteOverlay {
    private Context mContext;
    private AMap mAMap;
    private DrivePath mDrivePath;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private List<LatLonPoint> mThroughPoints;
    /**
     * Defaults to true, so step markers appear unless turned off.
     */
    private boolean mNodeIconVisible = true;
    private boolean mColorfulLine;
    /**
     * The drawn route's points, rebuilt on each addToMap and read by zoomToSpan.
     */
    private List<LatLng> mLine = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPoints) {
        mContext = context;
        mAMap = amap;
        mDrivePath = path;
        mStartPoint = start;
        mEndPoint = end;
        mThroughPoints = throughPoints;
    }

    /**
     * 是否显示各路段的节点marker
     */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
    }

    /**
     * 是否按路况着色；这里没有路况数据，按畅通（绿色）画
     */
    public void setIsColorfulline(boolean colorful) {
        mColorfulLine = colorful;
    }

    public void addToMap() {
        mLine.clear();
        // The start and end points are added around the step points so the line reaches both ends
        // even where the steps stop short.
        mLine.add(AMapUtil.convertToLatLng(mStartPoint));
        for (DriveStep step : mDrivePath.getSteps()) {
            List<LatLonPoint> polyline = step.getPolyline();
            // The marker goes on the first point of each step with a non-empty polyline, which
            // shows where each step begins.
            if (mNodeIconVisible && !polyline.isEmpty()) {
                addMarker(AMapUtil.convertToLatLng(polyline.get(0)), Color.BLUE);
            }
            for (LatLonPoint point : polyline) {
                mLine.add(AMapUtil.convertToLatLng(point));
            }
        }
        mLine.add(AMapUtil.convertToLatLng(mEndPoint));

        PolylineOptions options = new PolylineOptions();
        options.addAll(mLine);
        // Six dp converted to pixels: at density 3 the line is 18 px wide.
        options.width(6 * mContext.getResources().getDisplayMetrics().density);
        // Setting the colourful flag draws the whole line in the start-marker green, otherwise
        // blue.
        options.color(mColorfulLine ? Color.parseColor("#3bb54a") : Color.parseColor("#1488ff"));
        mAMap.addPolyline(options);

        addMarker(AMapUtil.convertToLatLng(mStartPoint), Color.parseColor("#3bb54a"));
        // throughPoints must not be null; an empty list adds no waypoint markers.
        for (LatLonPoint point : mThroughPoints) {
            addMarker(AMapUtil.convertToLatLng(point), Color.parseColor("#ff9900"));
        }
        addMarker(AMapUtil.convertToLatLng(mEndPoint), Color.parseColor("#ff3333"));
    }

    /**
     * 移动镜头，使整条路线可见
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(AMapUtil.convertToLatLng(mStartPoint));
        builder.include(AMapUtil.convertToLatLng(mEndPoint));
        for (LatLonPoint point : mThroughPoints) {
            builder.include(AMapUtil.convertToLatLng(point));
        }
        for (LatLng latLng : mLine) {
            builder.include(latLng);
        }
        // The 100-pixel padding keeps the end markers away from the map edges.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private void addMarker(LatLng position, int color) {
        // The dot is 16 dp square, and a new bitmap is made for every marker.
        int size = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        Bitmap dot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(dot).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.icon(BitmapDescriptorFactory.fromBitmap(dot));
        // Centring the anchor puts the middle of the dot, not its corner, on the position.
        options.anchor(0.5f, 0.5f);
        mAMap.addMarker(options);
    }
}
