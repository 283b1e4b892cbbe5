/*
 * Tests the SMS login screen. One test covers the get-code countdown, the advert shown after login
 * and the stored login state. Others cover missing or bad input, a wrong code, a lost connection
 * and the MyUtils phone helpers. Robolectric only records started services, so the countdown
 * service is built from the captured intent and the looper clock is advanced by hand. The advert
 * is started for a result, and login finishes only after that result is handed back to it.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.activity.user.LogingAdvertHintActivity;
import com.garnetix.application.AppApplication;
import com.garnetix.service.CodeServier;
import com.garnetix.utils.MyUtils;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobSupport {
    private static final String PHONE = "13800138000";

    @Test
    public void logsInWithSmsCodeAfterCountdownAndAdvert() {
        // With an advert URL set on the server, the advert screen is expected after login.
        server.setAppPopUrl(server.url() + "img/advert.png");
        LoginActivity login = open(LoginActivity.class);
        TextView getCode = login.findViewById(R.id.tvGetYzm);
        type(login, R.id.edit_phone, PHONE);
        getCode.performClick();
        Intent[] timer = new Intent[1];
        // The countdown runs in a service, and its start intent is captured from the application.
        waitFor("the countdown service", () -> (timer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(CodeServier.class.getName(), timer[0].getComponent().getClassName());
        // Starts the service with no flags and start id 1. The label then changes only as the main
        // looper's clock advances.
        Robolectric.buildService(CodeServier.class, timer[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The count starts at 60 and drops by one per second of looper time, so one second later
        // it reads 59.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", getCode.getText().toString());
        // performClick returning false shows the button takes no click while counting.
        assertFalse(getCode.performClick());
        // Another 60 seconds runs the count out, and the label returns to the get-code text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());

        type(login, R.id.edit_yzm, server.issuedCode(PHONE));
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity.IntentForResult[] advert = new ShadowActivity.IntentForResult[1];
        // The advert is started for a result, so it is read from the for-result list rather than
        // the plain started list.
        waitFor("the advert", () -> (advert[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        assertEquals(LogingAdvertHintActivity.class.getName(), advert[0].intent.getComponent().getClassName());
        // Login is not finished while the advert is up.
        assertFalse(login.isFinishing());
        LogingAdvertHintActivity hint = open(LogingAdvertHintActivity.class, advert[0].intent);
        hint.findViewById(R.id.tvOK).performClick();
        assertTrue(hint.isFinishing());
        // Robolectric does not pass results between activities itself. The advert's result code
        // and intent are handed to login here, and that is what finishes it.
        shadowOf(login).receiveResult(advert[0].intent, shadowOf(hint).getResultCode(), shadowOf(hint).getResultIntent());
        assertTrue(login.isFinishing());
        // A successful login leaves isLogin and the phone in the app preferences.
        assertTrue(AppApplication.preferences.getBoolean("isLogin", false));
        assertEquals(PHONE, AppApplication.preferences.getString("userPhone", ""));
        assertTrue(MyUtils.INSTANCE.checkUserLogin());
    }

    @Test
    public void refusesMissingOrBadInputAndWrongCode() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tvGetYzm).performClick();
        // With no phone typed, asking for a code shows text_033. A number that fails the phone
        // rule shows text_034 instead.
        assertEquals(login.getString(R.string.text_033), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, "12345678901");
        login.findViewById(R.id.tvGetYzm).performClick();
        assertEquals(login.getString(R.string.text_034), ShadowToast.getTextOfLatestToast());
        // settle lets any request come back, so the null check proves no code was issued for the
        // bad number.
        settle();
        assertNull(server.issuedCode("12345678901"));

        type(login, R.id.edit_phone, PHONE);
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        // Logging in with no code typed shows text_035.
        assertEquals(login.getString(R.string.text_035), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvGetYzm).performClick();
        waitFor("the SMS code", () -> server.issuedCode(PHONE) != null);
        // Picks a code that cannot match the issued one: 1001 if the server issued 1000, and 1000
        // otherwise.
        type(login, R.id.edit_yzm, server.issuedCode(PHONE).equals("1000") ? "1001" : "1000");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AppApplication.preferences.getBoolean("isLogin", false));
        // A refused login creates no user for this phone on the server.
        assertNull(server.userIdOf(PHONE));
    }

    @Test
    public void codeRequestWithoutConnectionShowsTheFailure() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_phone, PHONE);
        withoutConnection(() -> login.findViewById(R.id.tvGetYzm).performClick());
        assertEquals(NO_ANSWER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneAndAnswerRules() {
        // isSucceed treats answer code 0 as success and 1 as failure.
        assertTrue(MyUtils.INSTANCE.isSucceed(0));
        assertFalse(MyUtils.INSTANCE.isSucceed(1));
        assertTrue(MyUtils.INSTANCE.isMobileNO("19912345678"));
        // The rejected inputs are empty, a 12 prefix, 10 digits, 12 digits, embedded spaces and a
        // letter.
        for (String bad : new String[]{"", "12800138000", "1380013800", "138001380001", "138 0013 8000", "1380013800a"})
            assertFalse(bad, MyUtils.INSTANCE.isMobileNO(bad));
        // phoneToType344 groups 11 digits as 3-4-4. A shorter input, such as 7 digits, comes back
        // unchanged, and null gives an empty string.
        assertEquals("138 0013 8000", MyUtils.INSTANCE.phoneToType344(PHONE));
        assertEquals("1380013", MyUtils.INSTANCE.phoneToType344("1380013"));
        assertEquals("", MyUtils.INSTANCE.phoneToType344(null));
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }
}
