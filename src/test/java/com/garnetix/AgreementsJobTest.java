/*
 * Goes from the splash screen through the side menu to the agreements screen. It checks that each
 * row opens WebActivity with the expected title and a path on the test server. The about-us path
 * must carry the version name and device type query, and the WebView must load exactly that
 * address.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.user.CorrelationDealActivity;
import garnetix.WebActivity;
import org.junit.Test;

public class AgreementsJobTest extends JobSupport {

    @Test
    public void agreementsOpenTheServersPages() {
        started(Launch.splash(server));
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuDeal).performClick();
        // The agreements screen is opened from the intent the main screen started after the menu
        // click.
        CorrelationDealActivity deal = open(CorrelationDealActivity.class, started(main));

        assertEquals(server.url() + "page/chargeClause", page(deal, R.id.lyChargestandard, "收费标准"));
        assertEquals(server.url() + "page/userAgreement", page(deal, R.id.lyManage, "用户协议"));
        deal.findViewById(R.id.lyAboutUs).performClick();
        Intent about = started(deal);
        String path = about.getStringExtra("path");
        // The query values must match exactly, including their order.
        assertEquals(server.url() + "page/aboutus?versionName=1.0&deviceType=1", path);

        WebActivity web = open(WebActivity.class, about);
        assertEquals("关于我们", text(web, R.id.tvTitle));
        // The WebView's last loaded URL must equal the path passed in the intent.
        assertEquals(path, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Clicks a row, checks it started WebActivity with this title, and returns the path extra for
     * the caller to compare.
     */
    private static String page(CorrelationDealActivity deal, int row, String title) {
        deal.findViewById(row).performClick();
        Intent web = started(deal);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("title"));
        return web.getStringExtra("path");
    }
}
