/*
 * Checks the shipper wallet screens. It covers the balance and history after a confirmed recharge,
 * and a WeChat recharge that credits money only after the backend confirms it. It also covers a
 * recharge screen that waits for its tiers and for a login, and history paging that asks again for
 * a page that failed. Recharges are created through the backend API or the recharge screen and
 * completed with server.confirmWxPay.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.activity.user.RechargeMoneyActivity;
import com.garnetix.activity.user.RechargeMoneyErrHintActivity;
import com.garnetix.activity.user.RechargeMoneySuccesHintActivity;
import com.garnetix.activity.user.UserWalletActivity;
import com.garnetix.activity.user.UserWalletDetileActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;

public class WalletJobTest extends MoneySupport {

    @Test
    public void showsTheBalanceAndTheHistory() {
        String userId = login("13800138005");
        // A 100 recharge is created directly through the API and confirmed by its prepay id,
        // bypassing the recharge screen.
        String prepayId = ask("shipperApp/wxRecharge2App", "userId", userId, "money", "100").getAsJsonObject("result").get("prepayid").getAsString();
        assertTrue(server.confirmWxPay(prepayId));
        UserWalletActivity wallet = open(UserWalletActivity.class);
        // The expected 110.00 is more than the 100 paid, so the confirmed recharge carries a
        // bonus. The history below shows it as a single "充值" row of + 110.00.
        waitFor("the balance", () -> "110.00".equals(text(wallet, R.id.tvMoney)));
        wallet.findViewById(R.id.tvRight).performClick();
        UserWalletDetileActivity details = open(UserWalletDetileActivity.class, started(wallet));
        RecyclerView list = details.findViewById(R.id.rvList);
        waitFor("the entries", () -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals("充值", text(row, R.id.tvStateName));
        assertEquals("+ 110.00", text(row, R.id.tvMoeny));
    }

    @Test
    public void rechargesByWeChatOnlyWhenConfirmed() {
        String userId = login("13800138006");
        RechargeMoneyActivity recharge = open(RechargeMoneyActivity.class, intent(RechargeMoneyActivity.class, "userId", userId));
        ListView tiers = recharge.findViewById(R.id.lvList);
        waitFor("the tiers", () -> tiers.getAdapter() != null);
        // Position 1 chooses the second tier; no row view is needed for the click.
        tiers.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.btnRecharge).performClick();
        waitFor("the WeChat order", () -> recharge.getIwxapi() != null);
        // A failed client result (-1) leads to the error hint screen and leaves the balance at
        // 0.00.
        assertEquals(RechargeMoneyErrHintActivity.class.getName(), wxResult(-1));
        assertEquals("0.00", wallet(userId));
        // Confirming by user id completes that user's pending payment. Only then does the success
        // result (0) go with 230.00 for the second tier.
        assertTrue(server.confirmWxPay(userId));
        assertEquals(RechargeMoneySuccesHintActivity.class.getName(), wxResult(0));
        assertEquals("230.00", wallet(userId));
    }

    @Test
    public void rechargeWaitsForTheTiersAndTheLogin() {
        // The one-element array lets the lambda hand the opened screen back out.
        RechargeMoneyActivity[] offline = new RechargeMoneyActivity[1];
        withoutConnection(() -> offline[0] = open(RechargeMoneyActivity.class));
        offline[0].findViewById(R.id.btnRecharge).performClick();
        // With no tiers loaded, the recharge button prepares no WeChat request.
        assertNull(offline[0].getIwxapi());

        RechargeMoneyActivity recharge = open(RechargeMoneyActivity.class);
        // Opened without a login, the screen starts the login screen, but it can still recharge
        // once the login has happened.
        assertEquals(LoginActivity.class.getName(), startedClass(recharge));
        ListView tiers = recharge.findViewById(R.id.lvList);
        waitFor("the tiers", () -> tiers.getAdapter() != null);
        login("13800138007");
        recharge.findViewById(R.id.btnRecharge).performClick();
        waitFor("the WeChat order", () -> recharge.getIwxapi() != null);
    }

    @Test
    public void historyAsksForAFailedPageAgain() {
        String userId = login("13800138004");
        // Eleven confirmed recharges give eleven history entries, one more than the first page of
        // ten.
        for (int i = 0; i < 11; i++)
            server.confirmWxPay(ask("shipperApp/wxRecharge2App", "userId", userId, "money", "100").getAsJsonObject("result").get("prepayid").getAsString());
        UserWalletDetileActivity details = open(UserWalletDetileActivity.class, intent(UserWalletDetileActivity.class, "userId", userId));
        RecyclerView list = details.findViewById(R.id.rvList);
        SmartRefreshLayout pull = details.findViewById(R.id.refreshLayout);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The first pull-up fails offline. The second, online, must load the missing page, so the
        // list reaches exactly 11 rows.
        withoutConnection(() -> pullUp(pull));
        pullUp(pull);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
        // A refresh that fails must leave the list with no rows.
        withoutConnection(pull::autoRefresh);
        waitFor("the emptied list", () -> list.getChildCount() == 0);
    }
}
