/*
 * Follows an order while it waits for a driver. The first test sees the dispatching title,
 * delivers the server's driver-takes payload as a chat message, and expects the success panel with
 * the driver's details. Cancelling then opens the waybill detail and sets the server-side order
 * status. The second test stops the server so a cancel fails, and then checks that destroying the
 * screen freezes the map's pulsing circle.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AwaitDispatchJobTest extends OrderFlow {

    @Test
    public void showsTheDriverWhoTakesTheOrderThenCancels() {
        Intent given = sendOrder();
        String orderId = given.getStringExtra("orderId");
        AwaitWayBillActivity await = screen(AwaitWayBillActivity.class, given);
        waitFor("dispatching", () -> "派单中".equals(text(await, R.id.tvTitle)));
        assertEquals(View.GONE, await.findViewById(R.id.lySendOrderSuccess).getVisibility());

        String payload = server.driverTakes(orderId);
        // The test server's payload reaches the screen through the chat client's message delivery,
        // as a driver's notice would.
        EMClient.getInstance().chatManager().deliver(EMMessage.createTxtSendMessage(payload, "x"));
        waitFor("the driver", () -> await.findViewById(R.id.lySendOrderSuccess).getVisibility() == View.VISIBLE);
        assertEquals("派单成功", text(await, R.id.tvTitle));
        assertEquals("王师傅", text(await, R.id.tvDriverName));
        // The car number shown must come from the order stored on the server.
        assertEquals(order(orderId).get("driverCarNumber").getAsString(), text(await, R.id.tvCarNumber));

        await.findViewById(R.id.lyCancelOrder2).performClick();
        confirmDialog();
        assertEquals(orderId, next(await, WayBillInfoDetileActivity.class).getStringExtra("orderId"));
        // The cancel must reach the server, not just change the screen.
        assertEquals(8, order(orderId).get("order_status").getAsInt());
    }

    @Test
    public void aFailedCancelIsToldAndClosingStopsThePulse() throws InterruptedException {
        ActivityController<AwaitWayBillActivity> screen = Robolectric.buildActivity(AwaitWayBillActivity.class, sendOrder()).setup();
        AwaitWayBillActivity await = screen.get();
        AMap map = ((MapView) await.findViewById(R.id.mMapView)).getMap();
        waitFor("the pulsing circle", () -> !map.getCircles().isEmpty());
        // With the server stopped, the cancel request cannot be answered, so the failure path
        // runs.
        server.stop();
        await.findViewById(R.id.lyCancelOrder).performClick();
        confirmDialog();
        waitFor("the failure", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        // A failed cancel shows the message but keeps the waiting screen open.
        assertEquals(false, await.isFinishing());

        screen.pause().stop().destroy();
        Circle circle = map.getCircles().get(0);
        double radius = circle.getRadius();
        // Advancing the main looper by 500 ms and then sleeping lets any leftover animation run.
        // An unchanged radius shows the pulse stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
        assertEquals(radius, circle.getRadius(), 0);
    }
}
