/*
 * Drives the home screen against the local backend. The test seeds a pop-up, a newer shipper
 * version and a balance, logs in, runs the splash, and then opens the main screen. The main screen
 * starts the update offer and the pop-up by itself, and their intents are gathered by class name,
 * so the order in which they arrive does not matter. Each one is then opened with the intent it
 * was given, after the menu header is checked.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.garnetix.activity.HomeActPopActivity;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.UpDataActivity;
import com.garnetix.activity.user.LoginActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class HomeExtrasJobTest extends JobSupport {

    @Test
    public void homeShowsPopUpUpdateAndUserHeader() {
        // The pop-up's image and its target page are both built from the test server's own URL.
        server.addHomePopUp(1, server.url() + "img/pop.png", server.url() + "page/act");
        server.setShipperVersion("9.9", false);
        // Login comes before the splash and the home screen, and the returned user id is what the
        // seeded balance is keyed to.
        String userId = login("13800138000");
        // The balance "12.5" is shown with two decimals, 12.50, in the wallet line checked below.
        server.setBalance(userId, "12.5");
        Launch.splash(server);

        MainActivity main = open(MainActivity.class);
        Map<String, Intent> opened = new HashMap<>();
        waitFor("the update and the pop-up", () -> {
            // Drains every activity the main screen has started so far into the map. An intent
            // seen on an earlier pass stays there, so the condition holds once both screens have
            // appeared at any point.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) opened.put(i.getComponent().getClassName(), i);
            return opened.containsKey(UpDataActivity.class.getName()) && opened.containsKey(HomeActPopActivity.class.getName());
        });
        Intent update = opened.get(UpDataActivity.class.getName()), pop = opened.get(HomeActPopActivity.class.getName());

        // The header lives in the side menu that the menu icon opens. The wallet text fills in
        // only when the balance answer arrives, hence the wait.
        main.findViewById(R.id.ivMenu).performClick();
        waitFor("the user's wallet", () -> text(main, R.id.tvUserWallet).equals("余额：12.50元"));
        // The expected name ends in the phone's last four digits, 8000, and the phone keeps only
        // its first three and last four digits visible.
        assertEquals("货主8000", text(main, R.id.tvUserName));
        assertEquals("138****8000", text(main, R.id.tvUserPhone));

        // Opening the offer with the intent the main screen sent gives it whatever extras carried
        // version 9.9.
        UpDataActivity offer = open(UpDataActivity.class, update);
        assertEquals("给您惊喜9.9", text(offer, R.id.tvVersion));
        assertTrue(text(offer, R.id.tvContent).startsWith("版本9.9：\n1."));

        HomeActPopActivity popUp = open(HomeActPopActivity.class, pop);
        popUp.findViewById(R.id.imageView).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(popUp));
    }
}
