package com.garnetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.garnetix.activity.waybill.PayWayBillActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import com.garnetix.model.MainLineListModel;
import com.garnetix.view.ReminderDialog;
import com.garnetix.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.io.IOException;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Orders, payments and server reads for the money jobs (10, 11, 13-16). */
public abstract class MoneySupport extends JobSupport {

    protected static Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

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

    /** The server's result for a form post on one of the app's paths. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> ask(String path, String... params) {
        return (Map<String, Object>) new Gson().fromJson(raw(path, params), Map.class).get("result");
    }

    protected String raw(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int k = 0; k < params.length; k += 2)
                body.append(k == 0 ? "" : "&").append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected String wallet(String userId) { return (String) ask("getShipperWallet", "userId", userId).get("money"); }

    protected Object status(String orderId) { return ask("shipper/getOrderInfoById", "orderId", orderId).get("order_status"); }

    protected static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    protected static String text(android.app.Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /** A RecyclerView row, laid out. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Waits for a showing ReminderDialog, then taps its first button (dialog_ok). */
    protected static void confirmReminder() {
        Dialog[] shown = new Dialog[1];
        waitFor("the dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ReminderDialog && d.isShowing()) shown[0] = d;
            return shown[0] != null;
        });
        shown[0].findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens left open by earlier tests stay subscribed to the static EventBus: each test starts with a fresh one. */
    @Before
    @After
    public void freshEventBus() throws ReflectiveOperationException {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
