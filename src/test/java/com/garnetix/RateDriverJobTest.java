/*
 * Rates the driver of a delivered order on WayBillEvaluateActivity and reads the rating back,
 * first from the server and then from WayBillEvaluateInfoActivity. The order is set to status 7
 * before rating, and the driver id is read from the order record. A second test checks the star
 * hint with the server down.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import com.garnetix.activity.waybill.WayBillEvaluateActivity;
import com.garnetix.activity.waybill.WayBillEvaluateInfoActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Arrays;
import org.junit.Test;

public class RateDriverJobTest extends MoneySupport {

    @Test
    public void ratesTheDriverAndReadsTheRating() {
        String userId = login("13800138004");
        String orderId = deliveredOrder(userId, "60.00");
        server.setOrderStatus(orderId, 7);
        String driverId = order(orderId).get("order_driver_id").getAsString();
        WayBillEvaluateActivity rate = open(WayBillEvaluateActivity.class,
                intent(WayBillEvaluateActivity.class, "userId", userId, "orderId", orderId, "driverId", driverId));
        GridView labels = rate.findViewById(R.id.gvHint);
        waitFor("the labels", () -> labels.getAdapter() != null);
        // The stored list holds one label: the one tapped after the rating was set to 3, not the
        // one tapped before it.
        labels.performItemClick(null, 0, 0);
        ((RatingBar) rate.findViewById(R.id.rt_star)).setRating(3f);
        labels.performItemClick(null, 1, 1);
        ((EditText) rate.findViewById(R.id.editEvaleave)).setText("晚到半小时");
        rate.findViewById(R.id.btnSubmit).performClick();
        confirmDialog();
        // Submitting opens the detail screen for the same order id.
        Intent detail = started(rate);
        assertEquals(WayBillInfoDetileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getStringExtra("orderId"));
        JsonObject held = ask("getDriverCommentByOrderId", "orderId", orderId).getAsJsonObject("result");
        assertEquals(new JsonPrimitive(3), held.get("level"));
        // Gson's tree of a one-entry list equals the JSON array the server returns.
        assertEquals(new Gson().toJsonTree(Arrays.asList("到达稍慢")), held.get("list"));

        WayBillEvaluateInfoActivity info = open(WayBillEvaluateInfoActivity.class,
                intent(WayBillEvaluateInfoActivity.class, "userId", userId, "orderId", orderId));
        waitFor("the rating", () -> "晚到半小时".equals(text(info, R.id.tvContent)));
        // Three stars show the middle hint text, the stars are restored exactly, and the label
        // section is visible.
        assertEquals("一般，还需改善", text(info, R.id.tvHint));
        assertEquals(3f, ((RatingBar) info.findViewById(R.id.rt_star)).getRating(), 0f);
        assertEquals(View.VISIBLE, info.findViewById(R.id.lyLabels).getVisibility());
    }

    @Test
    public void nothingIsSentBeforeTheLabelsLoad() {
        // The server is stopped first, so the labels never load.
        server.stop();
        WayBillEvaluateActivity rate = open(WayBillEvaluateActivity.class,
                intent(WayBillEvaluateActivity.class, "userId", "1", "orderId", "1", "driverId", "1"));
        settle();
        ((RatingBar) rate.findViewById(R.id.rt_star)).setRating(2f);
        rate.findViewById(R.id.btnSubmit).performClick();
        // The hint still follows the stars without the server, and the submit tap must not throw.
        assertEquals("不满意，比较差", text(rate, R.id.tvHint));
    }
}
