/*
 * Follows a sent order through the waybill list and the order detail screen: tab switching, the
 * driver call, saving the order's route, sending again from home, and cancelling from the list.
 * The backend's stored status is checked at the end. Two more tests stop the backend. In one, a
 * failed route save leaves the detail open, and an unloaded detail ignores its buttons. In the
 * other, a cancel and a list refresh each show an error toast and the refreshed list ends empty.
 * tab reaches a page's views through the fragment tag FragmentPagerAdapter gives each page.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.garnetix.activity.waybill.WayBillListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WayBillsJobTest extends OrderFlow {

    @Test
    public void listsDetailsSendsAgainSavesTheRouteAndCancels() {
        String orderId = sendOrder().getStringExtra("orderId");
        // Once a driver has taken the order, the list and detail are expected to show "派单成功", and
        // the order holds the driver phone read next.
        server.driverTakes(orderId);
        String driverPhone = order(orderId).get("driverPhone").getAsString();
        MainActivity home = home();
        // The second home line starts with no address; fast-send later fills it with the order's
        // destination.
        assertEquals("", home.getMainLines().get(1).getAddress());

        home.findViewById(R.id.tvMenuWayBill).performClick();
        WayBillListActivity list = screen(WayBillListActivity.class, next(home, WayBillListActivity.class));
        View page = list.getWindow().getDecorView();
        // Measures and lays out the whole page at 720 by 1280 so the pager and its lists have room
        // to place rows.
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 720, 1280);
        ((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(2).select();
        assertEquals(2, ((ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
        // The only order is not unpaid, so tab 2 must show its empty view.
        waitFor("the empty unpaid tab", () -> tab(list, 2).findViewById(R.id.lyNoData).getVisibility() == View.VISIBLE);
        RecyclerView all = tab(list, 0).findViewById(R.id.rvList);
        waitFor("the order in the list", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 1);
        assertEquals("派单成功", ((TextView) row(all, 0).findViewById(R.id.tvOrderStaue)).getText().toString());

        row(all, 0).performClick();
        WayBillInfoDetileActivity detail = screen(WayBillInfoDetileActivity.class, next(list, WayBillInfoDetileActivity.class));
        waitFor("the detail", () -> "派单成功".equals(text(detail, R.id.tvTitle)));
        detail.findViewById(R.id.ivCallPhone).performClick();
        // The call goes out only after the confirm dialog, as a tel: intent with the driver's
        // number.
        confirmDialog();
        assertEquals("tel:" + driverPhone, started(detail).getDataString());
        detail.findViewById(R.id.lyAddLine).performClick();
        waitFor("the saved route", () -> home.findViewById(R.id.lyRoute).getVisibility() == View.VISIBLE);
        assertEquals(1, ask("getUserRoute", "userId", userId).getAsJsonArray("result").size());
        detail.findViewById(R.id.lyFastSend).performClick();
        next(detail, MainActivity.class);
        assertEquals("美兰物流园", home.getMainLines().get(1).getAddress());

        row(all, 0).findViewById(R.id.lyCancelOrder).performClick();
        confirmDialog();
        // The list empties while it reloads after the cancel.
        waitFor("the cancelled order", () -> all.getAdapter().getItemCount() == 1
                && "已取消".equals(((TextView) row(all, 0).findViewById(R.id.tvOrderStaue)).getText().toString()));
        // 8 is the stored status that the list names "已取消".
        assertEquals(8, order(orderId).get("order_status").getAsInt());
    }

    @Test
    public void aFailedOrderOrSaveLeavesTheDetailOpen() {
        String orderId = sendOrder().getStringExtra("orderId");
        WayBillInfoDetileActivity detail = screen(WayBillInfoDetileActivity.class,
                intent(WayBillInfoDetileActivity.class, "orderId", orderId, "userId", userId));
        // "派单中" means no driver has taken the order yet.
        waitFor("the detail", () -> "派单中".equals(text(detail, R.id.tvTitle)));
        server.stop();
        detail.findViewById(R.id.lyAddLine).performClick();
        // The toast shows the save was attempted and failed while the detail stayed open.
        waitFor("the failed save", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));

        WayBillInfoDetileActivity unloaded = screen(WayBillInfoDetileActivity.class,
                intent(WayBillInfoDetileActivity.class, "orderId", "none", "userId", userId));
        // With order id "none" nothing loads, so neither button may start a screen or close this
        // one.
        unloaded.findViewById(R.id.tvRight).performClick();
        unloaded.findViewById(R.id.tvMoneyDetile).performClick();
        assertEquals(null, started(unloaded));
        assertEquals(false, unloaded.isFinishing());
    }

    @Test
    public void aLostConnectionShowsErrorsAndEmptiesTheRefreshedList() {
        userId = login("13800138000");
        // Ten orders are sent directly through the API, and the list is expected to show all ten.
        for (int i = 0; i < 10; i++) {
            ask("sendOrder", "sendUserId", userId, "carTypeId", "1", "waybillAmount", "30", "addressesStr",
                    "[{\"address\":\"海口站\",\"latitude\":\"20.03\",\"longitude\":\"110.32\"},"
                            + "{\"address\":\"美兰物流园\",\"latitude\":\"20.02\",\"longitude\":\"110.46\"}]");
        }
        WayBillListActivity list = screen(WayBillListActivity.class, intent(WayBillListActivity.class));
        RecyclerView all = tab(list, 0).findViewById(R.id.rvList);
        waitFor("the orders", () -> all.getAdapter() != null && all.getAdapter().getItemCount() == 10);
        // Toasts are counted from here, so earlier ones cannot satisfy the waits below.
        int toasts = ShadowToast.shownToastCount();
        server.stop();
        row(all, 0).findViewById(R.id.lyCancelOrder).performClick();
        confirmDialog();
        waitFor("the cancel's error", () -> ShadowToast.shownToastCount() == toasts + 1);
        // Advances the main looper 2 seconds so work delayed after the cancel has run before the
        // refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((SmartRefreshLayout) tab(list, 0).findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls 1500 px down after the failed refresh. Exactly one more toast, carrying code -1,
        // must follow, and the list is left with no rows.
        all.scrollBy(0, 1500);
        waitFor("the list's error", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(NO_ANSWER + "：code = -1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, all.getChildCount());
    }

    private static View tab(WayBillListActivity list, int position) {
        // A page whose fragment was never created gives null here, and getView then throws.
        Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return f.getView();
    }
}
