/*
 * Tests the message list. Link requests are refused and then agreed from their rows, and voucher
 * messages are paged and refreshed while the server goes away and comes back. The request checks
 * go by each row's shown texts and by the main account's relation on the server.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.garnetix.activity.user.MessageListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.time.Duration;
import org.junit.Test;

public class MessageJobTest extends ScreenSupport {
    /**
     * The texts a link-request row shows. What follows in the row is either its two buttons or its
     * outcome.
     */
    private static final String ASKED = "账号关联请求|13800138021 请求与您的账号关联，关联后对方可查看您的运单|";

    @Test
    public void refusesThenAgreesToALinkRequest() {
        // main logs in first and sub second, so the list opens as sub with sub's userId.
        String main = login("13800138021");
        String sub = login("13800138022");
        server.addRelationRequest("13800138021", "13800138022");
        MessageListActivity messages = open(MessageListActivity.class,
                intent(MessageListActivity.class, "userId", sub));
        RecyclerView rows = messages.findViewById(R.id.rvList);
        waitFor("the request", () -> rows.getChildCount() == 1);
        assertTrue(shown(rows).contains(ASKED + "拒绝|同意|"));

        rows.getChildAt(0).findViewById(R.id.btnRelevanceNo).performClick();
        waitFor("the refusal", () -> shown(rows).contains(ASKED + "您已拒绝关联|"));
        // After the refusal, the main account still has relation type 0.
        assertTrue(ask("shipper/getMyRelation", "userId", main).toString().contains("\"type\":0"));

        server.addRelationRequest("13800138021", "13800138022");
        readAWhile();
        ((SmartRefreshLayout) messages.findViewById(R.id.refreshLayout)).autoRefresh();
        // The second request appears at row 0, above the refused one.
        waitFor("the second request", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.btnRelevanceOk).performClick();
        waitFor("the agreement", () -> shown(rows).contains(ASKED + "您已同意关联|"));
        // settle lets any reload after the agreement finish. The list still holds two rows, and
        // the older one keeps its refusal.
        settle();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(shown(rows.getChildAt(1)).contains(ASKED + "您已拒绝关联|"));
        String held = ask("shipper/getMyRelation", "userId", main).toString();
        // Once agreed, main's relation names sub's phone with type 1.
        assertTrue(held, held.contains("\"phone\":\"13800138022\"") && held.contains("\"type\":1"));
    }

    @Test
    public void pagesAndRefreshesOverALostConnection() {
        String userId = login("13800138023");
        // Eleven vouchers give a first page of 10 rows and a second page of 1.
        for (int i = 0; i < 11; i++) server.addVoucher(userId, "5", "代金券", 7);
        MessageListActivity messages = open(MessageListActivity.class, intent(MessageListActivity.class, "userId", userId));
        RecyclerView rows = messages.findViewById(R.id.rvList);
        SmartRefreshLayout pull = messages.findViewById(R.id.refreshLayout);
        waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        readAWhile();
        // The next-page pull is made with the server down. The pull after it, with the server
        // back, must still fetch the 11th row.
        withoutConnection(() -> pullUp(pull));
        readAWhile();
        pullUp(pull);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 11);
        readAWhile();
        // A refresh that gets no answer empties the list.
        withoutConnection(pull::autoRefresh);
        waitFor("the emptied list", () -> rows.getChildCount() == 0);
    }

    /** The user pulls to refresh once the list's refresh indicator has closed, 2 s after a load. */
    private static void readAWhile() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
