/*
 * Sends one order from the home screen. It checks that the fare handed to the order form agrees
 * with the form's total, the fare detail screen and the stored order. After sending, the form
 * closes and the backend holds exactly one order for the user, with status 1.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import com.garnetix.activity.waybill.ShippingDetailsActivity;
import com.google.gson.JsonObject;
import java.util.Collections;
import org.junit.Test;

public class SendOrderJobTest extends OrderFlow {

    @Test
    public void sendsTheOrderAndShowsTheFare() {
        destination(home(), "美兰");
        main.findViewById(R.id.btnNext).performClick();
        Intent given = next(main, PerfectWayBillActivity.class);
        String money = given.getStringExtra("money");
        PerfectWayBillActivity form = screen(PerfectWayBillActivity.class, given);
        assertEquals("￥" + money, text(form, R.id.tvMoney));

        form.findViewById(R.id.tvMoneyDetile).performClick();
        ShippingDetailsActivity fare = screen(ShippingDetailsActivity.class, next(main, ShippingDetailsActivity.class));
        assertEquals("￥" + money, text(fare, R.id.tvPayMoney));
        assertEquals(given.getStringExtra("dis") + "公里", text(fare, R.id.tvKilomters));
        // The charge for the first 5 km of the chosen car is expected to be 30.00.
        assertEquals("￥30.00", text(fare, R.id.tvMoneyBy5Km));

        form.findViewById(R.id.btnSendOrder).performClick();
        Intent wait = next(form, AwaitWayBillActivity.class);
        String orderId = wait.getStringExtra("orderId");
        assertEquals(Collections.singletonList(orderId), server.orderIds(userId));
        JsonObject order = order(orderId);
        assertEquals(1, order.get("order_status").getAsInt());
        assertEquals(money, order.get("order_waybill_amount").getAsString());
        // The destination typed as "美兰" is expected to be stored as "美兰物流园" at address index 1.
        assertEquals("美兰物流园", order.getAsJsonArray("addresses").get(1).getAsJsonObject().get("address").getAsString());
        assertTrue(form.isFinishing());
    }
}
