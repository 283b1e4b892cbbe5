package com.garnetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import org.junit.Test;

public class AwaitDispatchJobTest extends OrderFlow {

    @Test
    public void showsTheDriverWhoTakesTheOrderThenCancels() {
        Intent given = sendOrder();
        String orderId = given.getStringExtra("orderId");
        AwaitWayBillActivity await = screen(AwaitWayBillActivity.class, given);
        waitFor("dispatching", () -> "派单中".equals(text(await, R.id.tvTitle)));
        assertEquals(View.GONE, await.findViewById(R.id.lySendOrderSuccess).getVisibility());

        String payload = server.driverTakes(orderId);
        EMClient.getInstance().chatManager().deliver(EMMessage.createTxtSendMessage(payload, "x"));
        waitFor("the driver", () -> await.findViewById(R.id.lySendOrderSuccess).getVisibility() == View.VISIBLE);
        assertEquals("派单成功", text(await, R.id.tvTitle));
        assertEquals("王师傅", text(await, R.id.tvDriverName));
        assertEquals(order(orderId).get("driverCarNumber").getAsString(), text(await, R.id.tvCarNumber));

        await.findViewById(R.id.lyCancelOrder2).performClick();
        confirmDialog();
        assertEquals(orderId, next(await, WayBillInfoDetileActivity.class).getStringExtra("orderId"));
        assertEquals(8, order(orderId).get("order_status").getAsInt());
    }
}
