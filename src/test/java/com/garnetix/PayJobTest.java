/*
 * Pays delivered orders from PayWayBillActivity against the test server and checks what the server
 * records afterwards. The paths are by wallet balance with a voucher swap, and through WeChat
 * results. Each test logs in its own phone number so wallets and orders do not mix. Payment starts
 * with the pay button and a confirmation dialog. The outcome is read from the started activity,
 * the latest toast, the order status and the wallet.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import com.garnetix.activity.waybill.DiscountsListActivity;
import com.garnetix.activity.waybill.PayWayBillActivity;
import com.garnetix.activity.waybill.PaySuccesHintActivity;
import com.garnetix.activity.waybill.PayWaybillErrActivity;
import com.garnetix.view.ReminderDialog;
import com.google.gson.JsonPrimitive;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayJobTest extends MoneySupport {

    @Test
    public void paysByBalanceWithAVoucher() {
        String userId = login("13800138001");
        server.setBalance(userId, "200");
        // Two vouchers are given. For the 120.00 order the screen first applies the 20 one, so the
        // first price shown is 120 - 20 = 100.
        String best = server.addVoucher(userId, "20", "新人代金券", 30);
        String chosen = server.addVoucher(userId, "10", "春节代金券", 30);
        String orderId = deliveredOrder(userId, "120.00");
        ActivityController<PayWayBillActivity> screen = Robolectric.buildActivity(PayWayBillActivity.class,
                intent(PayWayBillActivity.class, "orderId", orderId, "userId", userId)).setup();
        PayWayBillActivity pay = screen.get();
        waitFor("the wallet", () -> pay.getShipperwalletmodel() != null);
        assertEquals("￥100.00", text(pay, R.id.tvPayMoney));
        // With 200 in the wallet the balance method starts checked.
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_balance)).isChecked());

        pay.findViewById(R.id.lyDiscountsMoneyHint).performClick();
        // The pay screen is paused and stopped while the voucher list is on top, then gets the
        // result, then is restarted and resumed, in the order a real return follows.
        screen.pause().stop();
        Intent pick = started(pay);
        // The list is told through vid which voucher is currently applied.
        assertEquals(best, pick.getStringExtra("vid"));
        DiscountsListActivity list = open(DiscountsListActivity.class, pick);
        ListView rows = list.findViewById(R.id.lvList);
        waitFor("the vouchers", () -> rows.getAdapter() != null);
        // Row 0 of the list is the 10 voucher; its id comes back as the result.
        rows.performItemClick(null, 0, 0);
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(chosen, picked.getStringExtra("vid"));
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, picked);
        screen.restart().resume();
        settle();
        assertEquals("-￥10.00", text(pay, R.id.tvDiscountsMoneyHint));
        // Swapping to the smaller voucher raises the price to 120 - 10 = 110.
        assertEquals("￥110.00", text(pay, R.id.tvPayMoney));

        pay.findViewById(R.id.lyPay).performClick();
        confirmDialog();
        waitFor("the payment", pay::isFinishing);
        Intent done = started(pay);
        assertEquals(PaySuccesHintActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("王师傅", text(open(PaySuccesHintActivity.class, done), R.id.tvDriverName));
        // The wallet falls from 200 by 110 to 90.00, the order becomes status 7, and only the
        // picked voucher is marked used.
        assertEquals("90.00", wallet(userId));
        assertEquals(new JsonPrimitive(7), status(orderId));
        assertEquals("已使用", ask("shipper/getVoucherInfoById", "id", chosen).getAsJsonObject("result").get("is_effective_name").getAsString());
        assertEquals("未使用", ask("shipper/getVoucherInfoById", "id", best).getAsJsonObject("result").get("is_effective_name").getAsString());
    }

    @Test
    public void weChatResultReachesItsScreen() {
        String userId = login("13800138002");
        String orderId = deliveredOrder(userId, "80.00");
        PayWayBillActivity pay = payScreen(orderId, userId);
        // No balance was set here, and the WeChat method starts checked.
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_wecat)).isChecked());
        pay.findViewById(R.id.lyPay).performClick();
        confirmDialog();
        // A non-null IWXAPI shows the WeChat order was prepared. wxResult then feeds each result
        // through a fresh WXPayEntryActivity.
        waitFor("the WeChat order", () -> pay.getIwxapi() != null);
        // A failed result (-1) opens the error screen and leaves the order at 6. The server must
        // confirm the payment before the success result (0) finds it at 7.
        assertEquals(PayWaybillErrActivity.class.getName(), wxResult(-1));
        assertEquals(new JsonPrimitive(6), status(orderId));
        assertTrue(server.confirmWxPay(orderId));
        assertEquals(PaySuccesHintActivity.class.getName(), wxResult(0));
        assertEquals(new JsonPrimitive(7), status(orderId));
    }

    @Test
    public void balancePaymentRefusedWhenTheWalletHoldsTooLittle() {
        String userId = login("13800138003");
        // A 90 balance covers the 90.00 order, so balance starts checked and WeChat does not.
        server.setBalance(userId, "90");
        String orderId = deliveredOrder(userId, "90.00");
        PayWayBillActivity pay = payScreen(orderId, userId);
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_balance)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_wecat)).isChecked());
        // The balance drops after the screen has loaded, so the refusal has to come from the
        // server's check, not the screen's.
        server.setBalance(userId, "50");
        pay.findViewById(R.id.lyPay).performClick();
        confirmDialog();
        waitFor("the refusal", () -> "钱包余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(new JsonPrimitive(6), status(orderId));
        // The screen stays open, the order stays at 6 and the wallet keeps its 50.00.
        assertEquals("50.00", wallet(userId));
    }

    @Test
    public void nothingIsPaidBeforeTheWalletLoads() {
        String userId = login("13800138005");
        String orderId = deliveredOrder(userId, "80.00");
        // With the server stopped the wallet answer never arrives, so getShipperwalletmodel stays
        // unset through the taps below.
        server.stop();
        PayWayBillActivity pay = open(PayWayBillActivity.class, intent(PayWayBillActivity.class, "orderId", orderId, "userId", userId));
        settle();
        pay.findViewById(R.id.cb_wecat).performClick();
        pay.findViewById(R.id.cb_balance).performClick();
        pay.findViewById(R.id.lyPay).performClick();
        // None of the taps may leave a ReminderDialog showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ReminderDialog && d.isShowing());
    }
}
