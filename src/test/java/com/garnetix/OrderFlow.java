package com.garnetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.waybill.AwaitWayBillActivity;
import com.garnetix.activity.waybill.EditWayBillLineActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import org.robolectric.Robolectric;

/** The order jobs' common path: home with the location fix, a destination by tip, the order sent. */
abstract class OrderFlow extends JobSupport {
    protected String userId;
    protected MainActivity main;

    /** A screen opened and its first answers in. */
    protected static <T extends Activity> T screen(Class<T> cls, Intent intent) {
        T a = open(cls, intent);
        settle();
        return a;
    }

    /** Home as the logged-in user opens it: car types loaded, row 0 filled from the location fix. */
    protected MainActivity home() {
        if (userId == null) userId = login("13800138000");
        MainActivity m = screen(MainActivity.class, intent(MainActivity.class));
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
}
