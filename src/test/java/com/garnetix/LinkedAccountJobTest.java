/*
 * Tests linking two shipper accounts. The logged-in main account asks to link a sub account by
 * phone, and the sub's agreement is sent straight to the server. The status screen then lists the
 * link with the sub's order count and spend, and a detail screen shows the sub's orders. Unlinking
 * through a confirmation dialog leaves both accounts at relation type 0 on the server. A second
 * test checks that sending a request while logged out leads to the login screen first.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.activity.user.RelevanceActivity;
import com.garnetix.activity.user.RelevanceHintActivity;
import com.garnetix.activity.user.RelevanceInfoActivity;
import com.garnetix.activity.user.SponsorRelevanceActivity;
import org.junit.Test;

public class LinkedAccountJobTest extends ScreenSupport {

    @Test
    public void requestsLinksShowsDetailsAndUnlinks() {
        // The sub account logs in first and gets two seeded orders. Logging main in afterwards
        // leaves main as the app's logged-in user.
        String sub = login("13800138032");
        order(sub, "秀英港货运站", "龙华商贸城");
        order(sub, "美兰物流园", "海口东站");
        String main = login("13800138031");

        RelevanceHintActivity hint = open(RelevanceHintActivity.class);
        hint.findViewById(R.id.tvRelevanceHint).performClick();
        // The intent is kept so the status screen can be opened a second time after the link
        // exists.
        Intent toStatus = started(hint);
        RelevanceActivity before = open(RelevanceActivity.class, toStatus);
        assertEquals("添加关联账号", ((TextView) before.findViewById(R.id.tvRelevanceHint)).getText().toString());
        before.findViewById(R.id.lyRelevance).performClick();
        SponsorRelevanceActivity sponsor = open(SponsorRelevanceActivity.class, started(before));
        ((EditText) sponsor.findViewById(R.id.edit_phone)).setText("13800138032");
        sponsor.findViewById(R.id.tvSponsorr).performClick();
        // The sponsor screen finishing is taken as the request having been sent.
        waitFor("the request to be sent", sponsor::isFinishing);
        // Reads the sub account's messages straight from the server. The request is the one with
        // status 1 and type 8 whose text names main's phone.
        String asked = ask("shipper/getMyMessage", "userId", sub, "page", "1", "pageSize", "10").toString();
        assertTrue(asked, asked.contains("\"status\":1,\"type\":8") && asked.contains("13800138031 请求"));
        // The regex keeps only the needId value from the message JSON and sends it as rid. This
        // agrees as the sub account without going through any screen.
        ask("shipper/agreeRelation", "rid", asked.replaceAll(".*\"needId\":\"(\\w+)\".*", "$1"), "userId", sub);

        RelevanceActivity status = open(RelevanceActivity.class, toStatus);
        RecyclerView linked = status.findViewById(R.id.rvList);
        // Two seeded orders of 50 each give the count 2 and the ￥100.00 total, and the phone shows
        // in 3-4-4 groups.
        assertEquals("138 0013 8032|累计运单：2|累计消费：￥100.00|解除关联|查看详情|", shown(linked));

        linked.getChildAt(0).findViewById(R.id.tvLookDetile).performClick();
        RelevanceInfoActivity info = open(RelevanceInfoActivity.class, started(status));
        RecyclerView orders = info.findViewById(R.id.rvList);
        // The second seeded order appears as row 0 and the first as row 1.
        waitFor("the linked orders", () -> orders.getChildCount() == 2);
        assertEquals("美兰物流园|138 0013 8032|海口东站|", addresses(orders.getChildAt(0)));
        assertEquals("秀英港货运站|138 0013 8032|龙华商贸城|", addresses(orders.getChildAt(1)));

        linked.getChildAt(0).findViewById(R.id.tvRelieve).performClick();
        confirmDialog();
        TextView action = status.findViewById(R.id.tvRelevanceHint);
        waitFor("the unlinked status", () -> action.getText().toString().equals("添加关联账号"));
        // After the unlink, both accounts' relations come back with type 0.
        assertTrue(ask("shipper/getMyRelation", "userId", main).toString().contains("\"type\":0"));
        assertTrue(ask("shipper/getMyRelation", "userId", sub).toString().contains("\"type\":0"));
    }

    @Test
    public void sendingARequestLoggedOutAsksForTheLoginFirst() {
        // Creates the target account through API calls alone, so the app itself stays logged out.
        ask("getVerificationCode", "phone", "13800138034");
        ask("codeLogin", "phone", "13800138034", "code", server.issuedCode("13800138034"));
        SponsorRelevanceActivity sponsor = open(SponsorRelevanceActivity.class);
        ((EditText) sponsor.findViewById(R.id.edit_phone)).setText("13800138034");
        sponsor.findViewById(R.id.tvSponsorr).performClick();
        // While logged out, the send opens the login screen.
        assertEquals(LoginActivity.class.getName(), startedClass(sponsor));
        login("13800138033");
        // After login, the same sponsor screen sends the request and closes.
        sponsor.findViewById(R.id.tvSponsorr).performClick();
        waitFor("the request to be sent", sponsor::isFinishing);
    }

    /** What an order row's address list shows once laid out again (each row keeps its own list). */
    private static String addresses(View row) {
        ListView lines = row.findViewById(R.id.lvList);
        StringBuilder b = new StringBuilder();
        // Each address line is rendered through the adapter's getView with no recycled view, so
        // the rows' texts are read without laying the ListView out.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) b.append(shown(lines.getAdapter().getView(i, null, lines)));
        return b.toString();
    }

    /** Seeds an order of the user's from one address to another, as the app's order form sends it. */
    private void order(String userId, String from, String to) {
        // The pickup line carries coordinates and a phone, and the drop-off line carries only
        // coordinates. Both are posted as one JSON array string in addressesStr.
        String lines = "[{\"address\":\"" + from + "\",\"latitude\":\"20.02\",\"longitude\":\"110.29\",\"phone\":\"13800138032\"},"
                + "{\"address\":\"" + to + "\",\"latitude\":\"20.03\",\"longitude\":\"110.33\"}]";
        // A waybillAmount of 50 per order is what makes up the 100.00 total checked on the status
        // screen.
        ask("sendOrder", "sendUserId", userId, "addressesStr", lines, "carTypeId", "1", "waybillAmount", "50");
    }
}
