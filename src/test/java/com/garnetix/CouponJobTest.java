/*
 * Checks the coupon list, which splits the user's vouchers across tabs. The first test expects a
 * usable voucher with its note and an expired one without it. Opening the usable voucher must pass
 * its id and show the amount, status and colour on the detail screen. The second test recreates
 * the list screen and expects the same user's coupon under the same tab.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.garnetix.activity.user.DiscountCouponDetileActivity;
import com.garnetix.activity.user.UserDiscountCouponActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CouponJobTest extends MoneySupport {

    @Test
    public void listsCouponsByTabAndOpensTheDetail() {
        String userId = login("13800138007");
        // The voucher added with 30 is expected under the usable tab, and the one added with -1
        // under the expired tab.
        String usable = server.addVoucher(userId, "20", "新人代金券", 30);
        server.addVoucher(userId, "10", "春节代金券", -1);
        UserDiscountCouponActivity coupons = open(UserDiscountCouponActivity.class, intent(UserDiscountCouponActivity.class, "userId", userId));
        View usableRow = firstRow(coupons, "可使用");
        View expiredRow = firstRow(coupons, "已失效");
        assertEquals("20.00", text(usableRow, R.id.tvMoeny));
        assertEquals("未使用", text(usableRow, R.id.tvStaues));
        assertEquals(View.VISIBLE, usableRow.findViewById(R.id.tvInfo).getVisibility());
        assertEquals("10.00", text(expiredRow, R.id.tvMoeny));
        // The note row shows only for usable coupons.
        assertEquals(View.GONE, expiredRow.findViewById(R.id.tvInfo).getVisibility());

        usableRow.performClick();
        Intent next = started(coupons);
        // The detail screen is opened with the id the server returned for the usable voucher.
        assertEquals(usable, next.getStringExtra("id"));
        DiscountCouponDetileActivity detail = open(DiscountCouponDetileActivity.class, next);
        // The detail loads asynchronously and shows the amount with the currency sign and two
        // decimals.
        waitFor("the coupon", () -> "￥20.00".equals(text(detail, R.id.tvMoeny)));
        assertEquals("未使用", text(detail, R.id.tvEffective));
        // The unused status is drawn in the color_1488ff resource colour.
        assertEquals(coupons.getResources().getColor(R.color.color_1488ff),
                ((TextView) detail.findViewById(R.id.tvEffective)).getCurrentTextColor());
    }

    @Test
    public void theCouponPagesKeepTheirUserAndTabWhenTheScreenIsRecreated() {
        String userId = login("13800138007");
        server.addVoucher(userId, "20", "新人代金券", 30);
        ActivityController<UserDiscountCouponActivity> screen = Robolectric.buildActivity(UserDiscountCouponActivity.class,
                intent(UserDiscountCouponActivity.class, "userId", userId)).setup();
        firstRow(screen.get(), "可使用");
        // Pending work settles before recreate, so the check concerns the recreated screen rather
        // than an unfinished first load.
        settle();
        screen.recreate();
        assertEquals("20.00", text(firstRow(screen.get(), "可使用"), R.id.tvMoeny));
        screen.pause().stop().destroy();
    }

    /** The first coupon on the page under the tab with this label. */
    private static View firstRow(UserDiscountCouponActivity coupons, String label) {
        TabLayout tabs = coupons.findViewById(R.id.tabLayout);
        int page = 0;
        while (!label.contentEquals(tabs.getTabAt(page).getText())) page++;
        View fragment = coupons.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
        RecyclerView list = fragment.findViewById(R.id.rvList);
        // The list fills asynchronously, so the test waits until its adapter has at least one
        // item.
        waitFor("the " + label + " coupons", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return row(list, 0);
    }
}
