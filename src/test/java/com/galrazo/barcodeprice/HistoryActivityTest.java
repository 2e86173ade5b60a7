/*
 * Checks HistoryActivity's per-date totals and its handoff to DetailListActivity. Three purchases
 * on two dates are seeded before each test through SQLiteDataTest.purchase. tap stands in for a
 * list tap and returns the Intent that the history screen started. fling sends a down, move and up
 * sequence along one row of the screen, so the detail screen receives a horizontal swipe. The row
 * and text readers come from PurchaseActivityTest.
 */
package com.galrazo.barcodeprice;

import static com.galrazo.barcodeprice.PurchaseActivityTest.row;
import static com.galrazo.barcodeprice.PurchaseActivityTest.rows;
import static com.galrazo.barcodeprice.PurchaseActivityTest.text;
import static com.galrazo.common.SQLiteDataTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	@Before
	public void purchasesOnTwoDates() {
		// Each date's total is the sum of PRICE*QTY over its rows. The first date gives 2*3 = 6,
		// and the second gives 1.5*2 + 4*1 = 7.
		purchase("2026-01-01", "Costco", "111", "Milk", "2", "3");
		purchase("2026-01-02", "Other", "222", "Bread", "1.5", "2");
		purchase("2026-01-02", "Other", "333", "Eggs", "4", "1");
	}

	/** Opens the day detail as a tap on that row of the history list does. */
	private static Intent tap(HistoryActivity history, int position) {
		ListView list = (ListView) history.findViewById(R.id.HistoryListView);
		// The position is passed as both position and id; the click listener reads only the
		// position.
		list.performItemClick(null, position, position);
		return shadowOf(history).getNextStartedActivity();
	}

	private static void fling(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time and are 10 ms apart, which makes the gesture short
		// and quick. The y value stays at 200, so only x changes.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void historyListsEachDateWithItsTotalNewestFirstAndATapOpensThatDay() {
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		HistoryActivity history = controller.get();
		// Grouping by CREATE_DATE folds the later date's two purchases into one row, so three
		// purchases give two rows. Descending order puts the later date first.
		assertEquals(2, rows(history, R.id.HistoryListView));
		assertEquals("2026-01-02", row(history, R.id.HistoryListView, 0).get("CREATE_DATE"));
		assertEquals("7", row(history, R.id.HistoryListView, 0).get("SUB_PRICE"));
		assertEquals("6", row(history, R.id.HistoryListView, 1).get("SUB_PRICE"));

		Intent detail = tap(history, 1);
		assertEquals(DetailListActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2026-01-01", detail.getStringExtra("CREATE_DATE"));
		assertEquals(1, detail.getIntExtra("POSITION", -1));

		// A purchase on a new date followed by a pause/resume cycle checks that onResume runs the
		// query again instead of keeping the list built when the screen opened.
		purchase("2026-01-03", "Costco", "111", "Milk", "2", "1");
		controller.pause().resume();
		assertEquals(3, rows(history, R.id.HistoryListView));
	}

	@Test
	public void detailShowsTheDayAndFlingsMoveBetweenDates() {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		DetailListActivity detail = Robolectric.buildActivity(DetailListActivity.class, tap(history, 0)).setup().get();
		assertEquals("2026-01-02", text(detail, R.id.create_date));
		assertEquals("7", text(detail, R.id.sub_price));
		assertEquals(2, rows(detail, R.id.ShowListView));
		assertEquals("Other", row(detail, R.id.ShowListView, 0).get("STORES_DESC"));

		// A right-to-left fling moves to the next, older date. A second fling at the last date
		// shows the last_page toast and the screen stays on that date.
		fling(detail, 300, 50);
		assertEquals("2026-01-01", text(detail, R.id.create_date));
		assertEquals("Milk", row(detail, R.id.ShowListView, 0).get("BARCODE_DESC"));

		fling(detail, 300, 50);
		assertEquals(detail.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		assertEquals("2026-01-01", text(detail, R.id.create_date));

		// A left-to-right fling goes back one date. From the first date, the test expects the
		// detail screen to finish.
		fling(detail, 50, 300);
		assertEquals("2026-01-02", text(detail, R.id.create_date));
		assertFalse(detail.isFinishing());
		fling(detail, 50, 300);
		assertTrue(detail.isFinishing());
	}
}
