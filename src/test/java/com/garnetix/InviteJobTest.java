/*
 * Tests the invite-rewards screen against the local backend. Seeded rewards show as totals,
 * sharing reports success, and moving the reward to the wallet empties it on both the screen and
 * the server. The history then lists each reward. A second test stops the server around the
 * withdrawal, the history's first load and a refresh, and checks the failure toast and the list
 * that results.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.garnetix.activity.user.InviteFriendsActivity;
import com.garnetix.activity.user.InviteFriendsMoneyInfoActivity;
import com.garnetix.activity.user.UserWalletDetileActivity;
import com.garnetix.application.AppApplication;
import com.garnetix.model.ConfigModel;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteJobTest extends MoneySupport {

    @Test
    public void showsRewardsSharesAndMovesThemToTheWallet() {
        String userId = login("13800138008");
        // No splash runs here, so the app holds only the empty config that JobSupport installs.
        // The server's init config is therefore fetched and set directly.
        AppApplication.Companion.setInitConfigModel(new Gson().fromJson(ask("getInitConfig"), ConfigModel.class));
        // Two rewards of 10 and 5 add up to the 15.00 balance. The type 1 amount appears as the
        // invite total, ￥10.00, and the type 2 amount as the first-order total, ￥5.00.
        server.addReward(userId, "13900000001", 1, "10");
        server.addReward(userId, "13900000002", 2, "5");
        InviteFriendsActivity invite = open(InviteFriendsActivity.class);
        waitFor("the rewards", () -> "15.00".equals(text(invite, R.id.tvBalance)));
        assertEquals("￥10.00", text(invite, R.id.tvAllInviteMoney));
        assertEquals("￥5.00", text(invite, R.id.tvAllFirstMoney));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.lyHave).getVisibility());

        invite.findViewById(R.id.btnShare).performClick();
        // The share sheet is the latest dialog, and its item with id tv_wechat triggers the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        waitFor("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        invite.findViewById(R.id.lyPullToWallet).performClick();
        // Moving the reward asks for confirmation first, and confirmDialog taps that dialog's OK
        // button.
        confirmDialog();
        // The pull-to-wallet row hides once the move is done. After that, 15.00 sits in the wallet
        // and 0.00 is left as reward balance on the server.
        waitFor("the emptied reward", () -> invite.findViewById(R.id.lyPullToWallet).getVisibility() == View.GONE);
        assertEquals("15.00", wallet(userId));
        assertEquals("0.00", ask("getMyReward", "userId", userId).getAsJsonObject("result").get("rewardBalance").getAsString());
        // After the move, the screen opens the wallet details for the same user id.
        Intent details = started(invite);
        assertEquals(UserWalletDetileActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(userId, details.getStringExtra("userId"));

        invite.findViewById(R.id.tvLookDetile).performClick();
        InviteFriendsMoneyInfoActivity history = open(InviteFriendsMoneyInfoActivity.class, started(invite));
        RecyclerView list = history.findViewById(R.id.rvList);
        waitFor("the history", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // row() lays the list out first, because a row's views exist only after layout.
        assertEquals("首单奖励", text(row(list, 0), R.id.tvType));
    }

    @Test
    public void withdrawalAndHistoryGetOverALostConnection() {
        String userId = login("13800138009");
        server.addReward(userId, "13900000010", 1, "1");
        InviteFriendsActivity invite = open(InviteFriendsActivity.class);
        waitFor("the rewards", () -> "1.00".equals(text(invite, R.id.tvBalance)));
        // The withdrawal runs with the server stopped and must end in the no-answer toast.
        // withoutConnection restarts the server on the same port afterwards.
        withoutConnection(() -> invite.findViewById(R.id.lyPullToWallet).performClick());
        assertEquals(NO_ANSWER, ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.tvLookDetile).performClick();
        Intent toHistory = started(invite);
        // Clears the earlier toast, so the next check can pass only on a new failure.
        ShadowToast.reset();
        // The history's first load fails here. The same intent is reused just below to open it
        // again once the server is back.
        withoutConnection(() -> open(InviteFriendsMoneyInfoActivity.class, toHistory));
        assertEquals(NO_ANSWER, ShadowToast.getTextOfLatestToast());
        InviteFriendsMoneyInfoActivity history = open(InviteFriendsMoneyInfoActivity.class, toHistory);
        RecyclerView list = history.findViewById(R.id.rvList);
        SmartRefreshLayout pull = history.findViewById(R.id.refreshLayout);
        // One seeded reward gives one row.
        waitFor("the history", () -> list.getChildCount() == 1);
        // A refresh that gets no answer empties the list instead of keeping the old row.
        withoutConnection(pull::autoRefresh);
        waitFor("the emptied list", () -> list.getChildCount() == 0);
    }
}
