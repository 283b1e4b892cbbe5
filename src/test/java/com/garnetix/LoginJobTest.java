package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnetix.application.AppApplication;
import com.garnetix.utils.MyUtils;
import org.junit.Test;

public class LoginJobTest extends JobSupport {

    @Test
    public void logsInWithPhoneAndSmsCode() {
        String userId = login("13800138000");
        assertTrue(AppApplication.preferences.getBoolean("isLogin", false));
        assertEquals("13800138000", AppApplication.preferences.getString("userPhone", ""));
        assertTrue(MyUtils.INSTANCE.checkUserLogin());
        assertTrue(userId != null);
    }
}
