package com.garnetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.activity.waybill.EditWayBillLineActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The order jobs' common path: home with the location fix, a destination by tip, the order sent. */
abstract class OrderFlow extends JobSupport {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    protected String userId;
    protected MainActivity main;

    /** Destroys the screens a test opened, so none stays subscribed to EventBus for the next test. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) close(screens.get(i).get());
    }

    protected void close(Activity activity) {
        for (ActivityController<?> c : new ArrayList<>(screens)) {
            if (c.get() == activity) {
                screens.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T screen(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        settle();
        return c.get();
    }

    /** Home as the logged-in user opens it: car types loaded, row 0 filled from the location fix. */
    protected MainActivity home() {
        if (userId == null) userId = login("13800138000");
        MainActivity m = screen(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("car types and the location", () -> !m.getCars().isEmpty() && m.getMainLines().get(0).isLocation() == 1);
        return main = m;
    }

    /** Taps the destination row, types the keyword, picks the first tip, confirms; hands the result back. */
    protected static void destination(MainActivity main, String keyword) {
        ((ListView) main.findViewById(R.id.lvLine)).performItemClick(null, 1, 1);
        Intent request = next(main, EditWayBillLineActivity.class);
        EditWayBillLineActivity edit = Robolectric.buildActivity(EditWayBillLineActivity.class, request).setup().get();
        EditText address = edit.findViewById(R.id.editAddress);
        address.requestFocus();
        address.getText().append(keyword);
        RecyclerView tips = edit.findViewById(R.id.rvList);
        waitFor("tips", () -> tips.getAdapter() != null && tips.getAdapter().getItemCount() > 0);
        row(tips, 0).performClick();
        edit.findViewById(R.id.btnOk).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("the distance", () -> main.getKm() > 0);
    }

    /** From home: a destination, next, the form's send; returns AwaitWayBillActivity's intent. */
    protected Intent sendOrder() {
        home();
        destination(main, "美兰");
        main.findViewById(R.id.btnNext).performClick();
        PerfectWayBillActivity form = screen(PerfectWayBillActivity.class, next(main, PerfectWayBillActivity.class));
        form.findViewById(R.id.btnSendOrder).performClick();
        return next(form, AwaitWayBillActivity.class);
    }

    /** Waits for the next started activity of that class (others started meanwhile are skipped). */
    protected static Intent next(Activity from, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Intent i; (i = started(from)) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lays the list out and returns the view of one row. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order as the server now holds it (shipper/getOrderInfoById). */
    protected JsonObject order(String orderId) {
        return ask("shipper/getOrderInfoById", "orderId", orderId).getAsJsonObject("result");
    }

    protected JsonObject ask(String path, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
