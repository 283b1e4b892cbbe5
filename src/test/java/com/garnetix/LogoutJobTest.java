/*
 * Tests the two ways the app logs out: the side menu's exit item, and a disconnect notice from the
 * EMClient chat client. After the menu logout, the test checks the preference flag, the cached
 * user info and the menu header. For the chat notice, code 2 leaves the user logged in, while code
 * 206 logs out and starts the login screen.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.application.AppApplication;
import com.hyphenate.chat.EMClient;
import com.lzy.okgo.db.CacheManager;
import org.junit.Test;

public class LogoutJobTest extends JobSupport {

    @Test
    public void logsOutFromMenuAndOnChatNotice() {
        login("13800138000");
        MainActivity main = open(MainActivity.class);
        settle(); // home's user-info answer arrives before the user taps 退出
        main.findViewById(R.id.ivMenu).performClick();
        main.findViewById(R.id.tvMenuExit).performClick();
        // The default of true means a missing isLogin key counts as still logged in, so only a
        // stored false ends the wait.
        waitFor("the logout", () -> !AppApplication.preferences.getBoolean("isLogin", true));
        // Logging out removes the cached UserInfoModel entry.
        assertNull(CacheManager.getInstance().get("UserInfoModel"));
        assertEquals("登录/注册", text(main, R.id.tvUserName));
        assertEquals(View.GONE, main.findViewById(R.id.tvMenuExit).getVisibility());

        login("13800138000");
        // Code 2 must not log out. settle gives any reaction time, then the flag is checked to
        // still be set and no screen to have started.
        EMClient.getInstance().notifyDisconnected(2);
        settle();
        assertTrue(AppApplication.preferences.getBoolean("isLogin", false));
        assertNull(started(main));
        // Code 206 logs out and opens the login screen.
        EMClient.getInstance().notifyDisconnected(206);
        waitFor("the forced logout", () -> !AppApplication.preferences.getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertFalse(com.garnetix.utils.MyUtils.INSTANCE.checkUserLogin());
    }
}
