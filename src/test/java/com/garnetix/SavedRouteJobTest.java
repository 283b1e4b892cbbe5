/*
 * Runs the saved-route screens end to end against the test backend. A route is built point by
 * point through the place picker, then saved, edited and deleted. Each step is checked on the
 * route list, on the home screen's route panel and in the backend's getUserRoute answer. The
 * second test stops the backend and expects the NO_ANSWER toast both for a failed save and for a
 * failed list load. enterPoint carries one point through the picker and hands the picker's result
 * back to the editing screen itself, so it must be called while that editing screen is open.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.waybill.AdministerUsedLineListActivity;
import com.garnetix.activity.waybill.EditUsedLineActivity;
import com.garnetix.activity.waybill.EditWayBillLineActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SavedRouteJobTest extends ScreenSupport {

    @Test
    public void addsEditsAndDeletesASavedRoute() {
        String userId = login("13800138011");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tvMenuLine).performClick();
        AdministerUsedLineListActivity list = open(AdministerUsedLineListActivity.class, started(main));
        ListView routes = list.findViewById(R.id.lvList);

        list.findViewById(R.id.lyAddLine).performClick();
        EditUsedLineActivity add = open(EditUsedLineActivity.class, started(list));
        // Point 0 gets a contact phone and point 1 gets none. The typed text is only a search
        // term: the first tip turns "秀英港" into "秀英港货运站", as the list check below expects.
        enterPoint(add, 0, "秀英港", "13800138012");
        enterPoint(add, 1, "龙华商贸", "");
        add.findViewById(R.id.lyAddLinePoint).performClick();
        ListView points = add.findViewById(R.id.lvList);
        // The added point must sit at index 1, between the two entered ones, because deleting
        // index 1 below still leaves both entered places in the saved route.
        assertEquals(3, points.getCount());
        // The delete button is clicked on a row view the adapter builds for position 1, and the
        // row is removed only after the confirm dialog.
        points.getAdapter().getView(1, null, points).findViewById(R.id.ivDelete).performClick();
        confirmDialog();
        assertEquals(2, points.getCount());
        ((EditText) add.findViewById(R.id.editLineName)).setText("港口线");
        add.findViewById(R.id.btnAddLine).performClick();
        // Polls until the list has one row and the home route panel is visible; both must hold
        // before the shown texts are compared.
        waitFor("the new route in the list and at home", () -> routes.getChildCount() == 1
                && main.findViewById(R.id.lyRoute).getVisibility() == View.VISIBLE);
        assertTrue(add.isFinishing());
        assertEquals("港口线|编辑|删除|秀英港货运站|龙华商贸城|", shown(routes));
        // shown gives "" only for a view that is not VISIBLE, since a visible TextView always adds
        // at least "|". So the empty-list hint must be hidden here.
        assertEquals("", shown(list.findViewById(R.id.tvHint)));
        assertEquals("常用路线|港口线|秀英港货运站|龙华商贸城|", shown(main.findViewById(R.id.lyRoute)));
        // The phone entered for the first point must reach the backend with the saved route.
        assertTrue(ask("getUserRoute", "userId", userId).toString().contains("\"phone\":\"13800138012\""));

        routes.getChildAt(0).findViewById(R.id.tvEdit).performClick();
        EditUsedLineActivity edit = open(EditUsedLineActivity.class, started(list));
        enterPoint(edit, 1, "美兰物流", "");
        ((EditText) edit.findViewById(R.id.editLineName)).setText("美兰线");
        edit.findViewById(R.id.btnAddLine).performClick();
        waitFor("the edited route in the list", () -> shown(routes).equals("美兰线|编辑|删除|秀英港货运站|美兰物流园|"));
        String held = ask("getUserRoute", "userId", userId).toString();
        // held is the assertion message, so a failure prints the backend answer. The old place
        // must be gone, which shows the edit replaced the points instead of adding to them.
        assertTrue(held, held.contains("美兰线") && held.contains("美兰物流园") && !held.contains("龙华商贸城"));

        routes.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        confirmDialog();
        waitFor("the empty list here and at home", () -> routes.getChildCount() == 0
                && main.findViewById(R.id.lyRoute).getVisibility() == View.GONE);
        assertEquals("暂无常用路线|", shown(list.findViewById(R.id.tvHint)));
        assertTrue(ask("getUserRoute", "userId", userId).toString().contains("\"result\":[]"));
    }

    @Test
    public void failedRouteRequestsAreTold() {
        String userId = login("13800138014");
        EditUsedLineActivity add = open(EditUsedLineActivity.class, intent(EditUsedLineActivity.class, "userId", userId));
        enterPoint(add, 0, "秀英港", "13800138012");
        enterPoint(add, 1, "龙华商贸", "");
        ((EditText) add.findViewById(R.id.editLineName)).setText("港口线");
        // Stopped after the form is filled, so only the save request meets the dead backend.
        server.stop();
        add.findViewById(R.id.btnAddLine).performClick();
        waitFor("the failed save", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        // Without clearing, the latest toast would still be the save's NO_ANSWER, and the next
        // wait would pass before the list had asked anything.
        ShadowToast.reset();
        open(AdministerUsedLineListActivity.class);
        waitFor("the failed list", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a point, picks the first search tip for the place, types the phone and confirms, as EditUsedLineActivity asks. */
    private void enterPoint(EditUsedLineActivity edit, int position, String place, String phone) {
        ListView points = edit.findViewById(R.id.lvList);
        // The row's position doubles as its item id.
        points.performItemClick(points.getChildAt(position), position, position);
        Intent request = started(edit);
        EditWayBillLineActivity pick = open(EditWayBillLineActivity.class, request);
        EditText address = pick.findViewById(R.id.editAddress);
        // Cleared first so a prefilled address does not end up in front of the searched place.
        address.setText("");
        address.requestFocus();
        address.getText().append(place);
        RecyclerView tips = pick.findViewById(R.id.rvList);
        waitFor("the tips", () -> tips.getChildCount() > 0);
        tips.getChildAt(0).performClick();
        ((EditText) pick.findViewById(R.id.editPhone)).setText(phone);
        pick.findViewById(R.id.btnOk).performClick();
        // Robolectric does not pass a result from one built activity to another. The picker's
        // result code and intent are therefore delivered by hand, for the same intent that opened
        // the picker.
        shadowOf(edit).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Runs the main-looper work posted while handling the result, before the next point is
        // entered.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
