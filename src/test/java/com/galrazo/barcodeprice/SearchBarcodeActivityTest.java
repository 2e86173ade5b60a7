/*
 * Tests SearchBarcodeActivity: listing every purchase of one barcode, scan handling and double
 * back. Before each test it seeds 111 on two dates at two stores and 222 once. On this screen,
 * but_save runs the search.
 */
package com.galrazo.barcodeprice;

import static com.galrazo.barcodeprice.PurchaseActivityTest.row;
import static com.galrazo.barcodeprice.PurchaseActivityTest.rows;
import static com.galrazo.barcodeprice.PurchaseActivityTest.text;
import static com.galrazo.barcodeprice.PurchaseActivityTest.type;
import static com.galrazo.common.SQLiteDataTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchBarcodeActivityTest {
	private SearchBarcodeActivity activity;

	@Before
	public void start() {
		SystemClock.setCurrentTimeMillis(1_000_000_000_000L);
		purchase("2026-01-01", "Costco", "111", "Milk", "2", "3");
		purchase("2026-01-02", "Other", "111", "Milk", "2.5", "2");
		purchase("2026-01-02", "Other", "222", "Bread", "1", "1");
		activity = Robolectric.buildActivity(SearchBarcodeActivity.class).setup().get();
	}

	@Test
	public void searchListsEveryPurchaseOfTheBarcodeNewestFirst() {
		type(activity, R.id.edit_barcode, "111");
		// The newer date comes first. SUB_PRICE is PRICE*QTY for each row, not a sum across rows:
		// 2.5*2 = 5 and 2*3 = 6.
		activity.findViewById(R.id.but_save).performClick();
		assertEquals(2, rows(activity, R.id.ListView01));
		assertEquals("2026-01-02", row(activity, R.id.ListView01, 0).get("CREATE_DATE"));
		assertEquals("Other", row(activity, R.id.ListView01, 0).get("STORES_DESC"));
		assertEquals("5", row(activity, R.id.ListView01, 0).get("SUB_PRICE"));
		assertEquals("Costco", row(activity, R.id.ListView01, 1).get("STORES_DESC"));
		assertEquals("6", row(activity, R.id.ListView01, 1).get("SUB_PRICE"));
	}

	@Test
	public void anEmptySearchKeepsTheListAndCancelClearsTheField() {
		type(activity, R.id.edit_barcode, "222");
		activity.findViewById(R.id.but_save).performClick();
		type(activity, R.id.edit_barcode, "");
		// An empty search is expected to keep the previous result, the row for 222, in the list.
		activity.findViewById(R.id.but_save).performClick();
		assertEquals("222", row(activity, R.id.ListView01, 0).get("BARCODE_ID"));

		type(activity, R.id.edit_barcode, "111");
		// Cancel clears only the field.
		activity.findViewById(R.id.but_cancel).performClick();
		assertEquals("", text(activity, R.id.edit_barcode));
	}

	@Test
	public void scanFillsTheBarcodeAndSearchesAndACancelWithNoDataChangesNothing() {
		activity.findViewById(R.id.but_scan).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		type(activity, R.id.edit_barcode, "111");
		// A cancelled result with no Intent leaves the field as typed.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("111", text(activity, R.id.edit_barcode));
		// The extras are built by hand with CaptureActivity's keys. An OK result fills the field
		// and runs the search, which gives the one row for 222.
		Intent result = new Intent().putExtra("BARCODE_ID", "222").putExtra("BARCODE_FORMAT", "EAN_13");
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("222", text(activity, R.id.edit_barcode));
		assertEquals(1, rows(activity, R.id.ListView01));
	}

	@Test
	public void secondBackWithinTwoSecondsAsksToExit() {
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The clock pinned in start puts both presses at the same time, inside the window, so the
		// second press asks to exit.
		activity.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
