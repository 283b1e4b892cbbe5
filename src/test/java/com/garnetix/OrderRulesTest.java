/*
 * Checks three rules of the order flow: the fare formula in MyUtils, the booking picker's day,
 * hour and minute lists built from the current clock, and the server's refusal to cancel an order
 * that is already paid. The picker test holds the clock's ten-minute slot fixed around initDate,
 * so its expected first entry cannot drift across a slot boundary.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.model.CarTypeModel;
import com.garnetix.utils.MyUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderRulesTest extends OrderFlow {

    @Test
    public void priceIsTheStartPriceUpToTheStartKilometresThenPerKm() {
        CarTypeModel.CarTypeInfo car = new CarTypeModel().new CarTypeInfo();
        car.setCar_start_price("50.00");
        car.setCar_start_kilometers("5");
        car.setCar_charge("4.00");
        // With start price 50, start distance 5 and 4 per km: 0 and 5 km cost 50, 5.5 km costs 50
        // + 0.5 × 4 = 52, and 12 km costs 50 + 7 × 4 = 78.
        assertEquals(50.0, MyUtils.INSTANCE.price(0, car), 1e-9);
        assertEquals(50.0, MyUtils.INSTANCE.price(5, car), 1e-9);
        assertEquals(52.0, MyUtils.INSTANCE.price(5.5, car), 1e-9);
        assertEquals(78.0, MyUtils.INSTANCE.price(12, car), 1e-9);
    }

    @Test
    public void pickerStartsTodayFromNowAndDatesTheThirdDay() {
        MainActivity main = screen(MainActivity.class, intent(MainActivity.class));
        int slot;
        // initDate is re-run until the slot read before it matches the one read after, so both saw
        // the same ten minutes.
        do {
            slot = slotNow();
            main.initDate();
        } while (slot != slotNow());
        // Today's first choice is the slot after now, clamped to 143, the day's last slot. At
        // 09:47 the slot is 587 / 10 = 58 and first is 59, giving 09点, 50分 and 24 - 9 = 15 hours
        // today.
        int first = Math.min(slot + 1, 143);
        assertEquals(String.format("%02d点", first / 6), main.getHours().get(0).get(0));
        assertEquals(String.format("%02d分", first % 6 * 10), main.getMinute().get(0).get(0).get(0));
        assertEquals(24 - first / 6, main.getHours().get(0).size());
        // Days after today offer all 24 hours with six minute steps each, the last being 50分.
        assertEquals(24, main.getHours().get(1).size());
        assertEquals("00点", main.getHours().get(2).get(0));
        assertEquals(6, main.getMinute().get(2).get(23).size());
        assertEquals("50分", main.getMinute().get(1).get(23).get(5));
        // The third day's label is kept separately as backTime, written as month and day.
        assertEquals(main.getBackTime(), main.getDays().get(2));
        assertEquals(new SimpleDateFormat("MM月dd日").format(daysAhead(2)), main.getBackTime());

        // Picking day row 2, hour row 9 and minute row 1 gives 09:10 on the third day: shown with
        // its month-day label, sent as a full timestamp.
        main.findViewById(R.id.tvSubscribeTime).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) picker.findViewWithTag("options1")).performItemClick(null, 2, 2);
        ((ListView) picker.findViewWithTag("options2")).performItemClick(null, 9, 9);
        ((ListView) picker.findViewWithTag("options3")).performItemClick(null, 1, 1);
        picker.findViewWithTag("submit").performClick();
        assertEquals(main.getBackTime() + " 09:10", text(main, R.id.tvSubscribeTime));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysAhead(2)) + " 09:10:00", main.getOrderExecute());
    }

    @Test
    public void serverRefusesToCancelAPaidOrder() {
        Intent given = sendOrder();
        String orderId = given.getStringExtra("orderId");
        AwaitWayBillActivity await = screen(AwaitWayBillActivity.class, given);
        // The order is marked paid only after the await screen has opened, so the refusal must
        // come from the cancel request itself.
        server.setOrderStatus(orderId, 7);
        await.findViewById(R.id.lyCancelOrder).performClick();
        confirmDialog();
        waitFor("the refusal", () -> "运单已支付，不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, order(orderId).get("order_status").getAsInt());
        // The order keeps status 7 and no screen is started.
        assertNull(started(await));
    }

    /**
     * Minutes since midnight divided by ten, giving 0 to 143.
     */
    private static int slotNow() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 10;
    }

    private static java.util.Date daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }
}
