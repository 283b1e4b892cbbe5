package com.garnetix;

import android.content.Intent;
import com.garnetix.activity.waybill.PayWayBillActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import com.garnetix.model.MainLineListModel;
import com.garnetix.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.ArrayList;
import org.robolectric.Robolectric;

/** Orders, payments and server reads for the tests of paying, rating, the wallet, recharge, coupons and invitations. */
public abstract class MoneySupport extends JobSupport {

    /** Sends an order through PerfectWayBillActivity with MainActivity's extras; the driver takes and delivers it (status 6). */
    protected String deliveredOrder(String userId, String money) {
        ArrayList<MainLineListModel.MainLine> lines = new ArrayList<>();
        lines.add(line("深圳北站", "114.029", "22.609"));
        lines.add(line("深圳湾公园", "113.948", "22.502"));
        Intent i = intent(PerfectWayBillActivity.class, "money", money, "dis", "15.00", "moneydiscounts", "0.00",
                "longitude", "114.029", "latitude", "22.609", "orderExecute", "")
                .putExtra("mainLines", lines).putExtra("type", 0).putExtra("carid", 1);
        PerfectWayBillActivity form = open(PerfectWayBillActivity.class, i);
        form.findViewById(R.id.btnSendOrder).performClick();
        waitFor("the order", form::isFinishing);
        String orderId = server.orderIds(userId).get(0);
        server.driverTakes(orderId);
        server.driverDelivers(orderId);
        return orderId;
    }

    private static MainLineListModel.MainLine line(String address, String lng, String lat) {
        MainLineListModel.MainLine l = new MainLineListModel.MainLine();
        l.setAddress(address);
        l.setLongitude(lng);
        l.setLatitude(lat);
        return l;
    }

    /** The pay screen as WayBillInfoDetileActivity opens it, once its wallet answer is in. */
    protected PayWayBillActivity payScreen(String orderId, String userId) {
        PayWayBillActivity pay = open(PayWayBillActivity.class, intent(PayWayBillActivity.class, "orderId", orderId, "userId", userId));
        waitFor("the wallet", () -> pay.getShipperwalletmodel() != null);
        return pay;
    }

    /** Hands WXPayEntryActivity a WeChat pay result; returns the screen it opened. */
    protected static String wxResult(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        return startedClass(entry);
    }

    protected String wallet(String userId) { return ask("getShipperWallet", "userId", userId).getAsJsonObject("result").get("money").getAsString(); }

    protected JsonElement status(String orderId) { return order(orderId).get("order_status"); }
}
