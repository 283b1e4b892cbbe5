/*
 * Checks the delivery map screen once a driver has taken an order. The first test reaches the map
 * from the waybill detail and expects a marker at the driver's stored position, a camera target
 * inside a fixed box, and a confirmed call that dials the driver's phone. The second test sends a
 * three-address order and expects one entry in getLatlonpoints even after the reload event. It
 * then expects a screen with no loaded order to start nothing when calling.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.garnetix.activity.waybill.DeliveryMapActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.garnetix.config.EventBusMsg;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.EventBus;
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
        // The map screen is opened with the exact intent the detail screen started.
        DeliveryMapActivity map = screen(DeliveryMapActivity.class, next(detail, DeliveryMapActivity.class));

        JsonObject o = order(orderId);
        double lat = o.get("driverLatitude").getAsDouble(), lng = o.get("driverLongitude").getAsDouble();
        AMap aMap = ((MapView) map.findViewById(R.id.mMapView)).getMap();
        waitFor("the driver's marker", () -> {
            for (Marker m : aMap.getMapScreenMarkers()) {
                // A marker counts as the driver's when both coordinates are within 1e-6 of the
                // stored ones.
                if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
            }
            return false;
        });
        LatLng camera = aMap.getCameraPosition().target;
        // The camera target must fall inside this latitude and longitude box after the route is
        // framed.
        assertTrue("camera on the route: " + camera, camera.latitude > 20.019 && camera.latitude < 20.021
                && camera.longitude > 110.288 && camera.longitude < 110.37);
        assertEquals("王师傅", text(map, R.id.tvDriverName));

        map.findViewById(R.id.ivCallPhone).performClick();
        confirmDialog();
        // Calling happens only after the dialog is confirmed, and it dials the driver's phone from
        // the order.
        assertEquals("tel:" + o.get("driverPhone").getAsString(), started(map).getDataString());
    }

    @Test
    public void aReloadPlansTheSameWaypointsAndTheCallWaitsForTheOrder() {
        userId = login("13800138013");
        String orderId = ask("sendOrder", "sendUserId", userId, "carTypeId", "1", "waybillAmount", "60",
                "addressesStr", "[{\"address\":\"A\",\"latitude\":\"20.02\",\"longitude\":\"110.29\"},"
                        + "{\"address\":\"B\",\"latitude\":\"20.03\",\"longitude\":\"110.32\"},"
                        + "{\"address\":\"C\",\"latitude\":\"20.02\",\"longitude\":\"110.36\"}]").get("result").getAsString();
        server.driverTakes(orderId);
        DeliveryMapActivity map = screen(DeliveryMapActivity.class, intent(DeliveryMapActivity.class, "orderId", orderId, "userId", userId));
        waitFor("the order", () -> "王师傅".equals(text(map, R.id.tvDriverName)));
        // The event makes the screen reload the order. The count must stay at 1 afterwards.
        EventBus.getDefault().post(EventBusMsg.PAYSUCCES);
        settle();
        assertEquals(1, map.getLatlonpoints().size());

        server.stop();
        // With the server stopped and an order id the server never issued, no order data reaches
        // the screen.
        DeliveryMapActivity unloaded = screen(DeliveryMapActivity.class, intent(DeliveryMapActivity.class, "orderId", "none", "userId", userId));
        unloaded.findViewById(R.id.ivCallPhone).performClick();
        // The call button starts no activity while no order has loaded.
        assertEquals(null, started(unloaded));
    }
}
