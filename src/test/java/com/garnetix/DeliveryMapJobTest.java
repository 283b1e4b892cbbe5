package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.garnetix.activity.waybill.DeliveryMapActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.google.gson.JsonObject;
import org.junit.Test;

public class DeliveryMapJobTest extends OrderFlow {

    @Test
    public void showsTheDriverOnTheMapAndDials() {
        String orderId = sendOrder().getStringExtra("orderId");
        server.driverTakes(orderId);
        WayBillInfoDetileActivity detail = screen(WayBillInfoDetileActivity.class,
                intent(WayBillInfoDetileActivity.class, "orderId", orderId, "userId", userId));
        waitFor("the detail", () -> "派单成功".equals(text(detail, R.id.tvTitle)));
        detail.findViewById(R.id.ivLocation).performClick();
        DeliveryMapActivity map = screen(DeliveryMapActivity.class, next(detail, DeliveryMapActivity.class));

        JsonObject o = order(orderId);
        double lat = o.get("driverLatitude").getAsDouble(), lng = o.get("driverLongitude").getAsDouble();
        AMap aMap = ((MapView) map.findViewById(R.id.mMapView)).getMap();
        waitFor("the driver's marker", () -> {
            for (Marker m : aMap.getMapScreenMarkers()) {
                if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
            }
            return false;
        });
        LatLng camera = aMap.getCameraPosition().target;
        assertTrue("camera on the route: " + camera, camera.latitude > 20.019 && camera.latitude < 20.021
                && camera.longitude > 110.288 && camera.longitude < 110.37);
        assertEquals("王师傅", text(map, R.id.tvDriverName));

        map.findViewById(R.id.ivCallPhone).performClick();
        confirmDialog();
        assertEquals("tel:" + o.get("driverPhone").getAsString(), started(map).getDataString());
    }
}
