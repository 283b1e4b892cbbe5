/*
 * Drives the order form through the home screen: a destination picked by typed tip or on the map,
 * a car type from the list, a booking time from the three-column picker, and the fare checked
 * against the distance. The first test reads every extra of the intent that the next button hands
 * to PerfectWayBillActivity. The second test walks from EditWayBillLineActivity into
 * MapSelectPosintActivity. Because the tests build each screen themselves, each result is fed back
 * to its caller with receiveResult, innermost screen first.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.car.CarTypeListActivity;
import com.garnetix.activity.waybill.EditWayBillLineActivity;
import com.garnetix.activity.waybill.MapSelectPosintActivity;
import com.garnetix.activity.waybill.PerfectWayBillActivity;
import com.garnetix.model.MainLineListModel.MainLine;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderFormJobTest extends OrderFlow {

    @Test
    public void fillsTheFormAndHandsItToTheOrderScreen() {
        MainActivity main = home();
        destination(main, "美兰");

        main.findViewById(R.id.tvMoreCar).performClick();
        // The request intent is kept because receiveResult matches the returned result against it.
        Intent request = next(main, CarTypeListActivity.class);
        CarTypeListActivity cars = screen(CarTypeListActivity.class, request);
        cars.findViewById(R.id.tvRight).performClick();
        // The car list's right-hand button asks for confirmation first, and only then starts an
        // intent that carries the number as a tel: URI.
        confirmDialog();
        assertEquals("tel:4005550100", started(cars).getDataString());
        ((ListView) cars.findViewById(R.id.lvList)).performItemClick(null, 1, 1);
        // Row 1 of the car list comes back to home as page 1 of the car pager, which the form
        // later carries as type 1 and carid 2.
        shadowOf(main).receiveResult(request, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpCar)).getCurrentItem());

        main.findViewById(R.id.tvSubscribeTime).performClick();
        // The picker's columns are day, hour and ten-minute step. Row 1, 2, 3 pick tomorrow, 02
        // and 30, so the label reads tomorrow at 02:30.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) picker.findViewWithTag("options1")).performItemClick(null, 1, 1);
        ((ListView) picker.findViewWithTag("options2")).performItemClick(null, 2, 2);
        ((ListView) picker.findViewWithTag("options3")).performItemClick(null, 3, 3);
        picker.findViewWithTag("submit").performClick();
        assertEquals("明天 02:30", text(main, R.id.tvSubscribeTime));

        double km = main.getKm();
        // The distance is computed from the location fix and the picked tip, so it is checked
        // within a band, not exactly.
        assertTrue("about 8.6 km between the two places: " + km, km > 8 && km < 9.5);
        // The expected fare is 50 up to 5 km and 4 per km beyond, so 8.6 km gives 50 + 3.6 × 4 =
        // 64.40. Locale.ROOT keeps the decimal point a dot.
        String money = String.format(Locale.ROOT, "%.2f", 50 + (km - 5) * 4);
        assertEquals("预估运费 ￥" + money, text(main, R.id.tvMoney));

        main.findViewById(R.id.btnNext).performClick();
        Intent form = next(main, PerfectWayBillActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<MainLine> lines = (ArrayList<MainLine>) form.getSerializableExtra("mainLines");
        assertEquals(2, lines.size());
        // Row 0 is the start taken from the location fix (isLocation 1), row 1 the destination
        // chosen from the tip.
        assertEquals(1, lines.get(0).isLocation());
        assertEquals("秀英区滨海大道128号", lines.get(0).getAddress());
        assertEquals("美兰物流园", lines.get(1).getAddress());
        assertEquals(20.02, Double.parseDouble(lines.get(1).getLatitude()), 1e-9);
        assertEquals(money, form.getStringExtra("money"));
        // The distance travels as text with two decimals, formatted like the fare.
        assertEquals(String.format(Locale.ROOT, "%.2f", km), form.getStringExtra("dis"));
        assertEquals(1, form.getIntExtra("type", 0));
        assertEquals(2, form.getIntExtra("carid", 0));
        assertEquals(lines.get(0).getLatitude(), form.getStringExtra("latitude"));
        // orderExecute is the picked slot as a full timestamp, tomorrow's date plus 02:30:00,
        // recomputed here from the test's own clock.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 02:30:00", form.getStringExtra("orderExecute"));
    }

    @Test
    public void picksTheDestinationOnTheMap() {
        MainActivity main = home();
        ((ListView) main.findViewById(R.id.lvLine)).performItemClick(null, 1, 1);
        Intent request = next(main, EditWayBillLineActivity.class);
        EditWayBillLineActivity edit = screen(EditWayBillLineActivity.class, request);
        // The address screen's right-hand button opens the map picker in place of the tip list.
        edit.findViewById(R.id.tvRight).performClick();
        Intent pick = next(edit, MapSelectPosintActivity.class);
        MapSelectPosintActivity map = screen(MapSelectPosintActivity.class, pick);
        EditText search = map.findViewById(R.id.editSeachContent);
        search.requestFocus();
        search.getText().append("琼山");
        RecyclerView tips = map.findViewById(R.id.rvList);
        waitFor("tips", () -> tips.getAdapter() != null && tips.getAdapter().getItemCount() > 0);
        row(tips, 0).performClick();
        // The point's name appears only after the picked tip's lookup answers, so the test waits
        // for it before confirming.
        waitFor("the point's name", () -> "琼山建材市场".equals(text(map, R.id.tvPoiName)));
        map.findViewById(R.id.tvOk).performClick();
        // The map's result fills the address field; the address screen's own result then carries
        // the point to home's row 1.
        shadowOf(edit).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("琼山建材市场", text(edit, R.id.editAddress));
        edit.findViewById(R.id.btnOk).performClick();
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        MainLine line = main.getMainLines().get(1);
        assertEquals("琼山建材市场", line.getAddress());
        assertEquals(19.985, Double.parseDouble(line.getLatitude()), 1e-6);
        // The distance is recomputed after row 1 changes, so the test waits for a positive value.
        waitFor("the distance", () -> main.getKm() > 0);
    }
}
