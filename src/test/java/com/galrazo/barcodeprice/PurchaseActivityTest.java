/*
 * Exercises PurchaseActivity: saving and merging today's rows, the Enter key, prefill from earlier
 * purchases, the description dialog, the long-press menu, the store spinner, scan results and
 * double back. The static helpers type, text, row, rows and longPress are also used by the other
 * screen tests, so a change to them affects those classes too. Rows are read from list adapters as
 * maps keyed by column name.
 */
package com.galrazo.barcodeprice;

import static com.galrazo.common.SQLiteDataTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrazo.common.SQLiteData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	@Before
	public void setClock() {
		// Pinning the clock keeps time-based behaviour, such as the two-second back-press window,
		// the same on every run.
		SystemClock.setCurrentTimeMillis(1_000_000_000_000L);
	}

	private static PurchaseActivity start() {
		// setup drives the activity from creation to resumed and visible, so its views and
		// listeners exist before the test touches them.
		return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void save(PurchaseActivity activity, String barcode, String price, String qty) {
		type(activity, R.id.edit_barcode, barcode);
		type(activity, R.id.edit_price, price);
		type(activity, R.id.edit_qty, qty);
		activity.findViewById(R.id.but_save).performClick();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> row(Activity activity, int listId, int position) {
		// The cast holds only while the list's adapter items are String maps.
		return (Map<String, String>) ((ListView) activity.findViewById(listId)).getAdapter().getItem(position);
	}

	static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/** Long-presses a row of the list and picks a context menu item: 0 Modify, 1 Delete, 2 Cancel. */
	static void longPress(Activity activity, int listId, int position, int item) {
		// Idling first lets the ListView lay out its rows so that getChildAt finds one. getChildAt
		// counts only laid-out children, so the position must be a visible row.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) activity.findViewById(listId)).getChildAt(position).performLongClick();
		// The context menu item is picked by position, and the looper is then idled so the
		// handlers the click posts have run.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveInsertsTodaysRowThenMergesTheSameBarcode() {
		PurchaseActivity activity = start();
		save(activity, "111", "2.5", "4");
		assertEquals(1, rows(activity, R.id.PurchaseListView));
		// The sub-price is 2.5*4 = 10, and the toast reports the list total.
		assertEquals("10", row(activity, R.id.PurchaseListView, 0).get("SUB_PRICE"));
		assertEquals("Total:10", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(activity, R.id.edit_barcode));

		// Saving the same barcode again on the same day merges into the existing row. The quantity
		// becomes 4+1 = 5, the price takes the new 3, and the sub-price is 3*5 = 15.
		save(activity, "111", "3", "1");
		Map<String, String> row = row(activity, R.id.PurchaseListView, 0);
		assertEquals(1, rows(activity, R.id.PurchaseListView));
		assertEquals("5", row.get("QTY"));
		assertEquals("3", row.get("PRICE"));
		assertEquals("15", row.get("SUB_PRICE"));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.success_modify)));
	}

	@Test
	public void enterInQuantityMovesToAnEmptyPriceAndSavesOnceItIsFilled() {
		PurchaseActivity activity = start();
		type(activity, R.id.edit_barcode, "111");
		type(activity, R.id.edit_qty, "1");
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		// Enter in the quantity field while the price is empty moves focus to the price and saves
		// nothing. Once the price is filled, the same key saves the row.
		activity.findViewById(R.id.edit_qty).dispatchKeyEvent(enter);
		assertTrue(activity.findViewById(R.id.edit_price).isFocused());
		assertEquals(0, rows(activity, R.id.PurchaseListView));

		type(activity, R.id.edit_price, "2");
		activity.findViewById(R.id.edit_qty).dispatchKeyEvent(enter);
		assertEquals(1, rows(activity, R.id.PurchaseListView));
	}

	@Test
	public void leavingAKnownBarcodePrefillsPriceQuantityAndDescription() {
		// The earlier purchase supplies the prefill. The price is taken from it, but the test
		// expects quantity 1 rather than the stored 3.
		purchase("2001-09-01", "Other", "222", "Milk", "1.5", "3");
		PurchaseActivity activity = start();
		// Focus enters and then leaves the barcode field, because the prefill happens when that
		// field loses focus.
		activity.findViewById(R.id.edit_barcode).requestFocus();
		type(activity, R.id.edit_barcode, "222");
		activity.findViewById(R.id.edit_price).requestFocus();
		assertEquals("1.5", text(activity, R.id.edit_price));
		assertEquals("1", text(activity, R.id.edit_qty));

		activity.findViewById(R.id.but_save).performClick();
		assertEquals("Milk", row(activity, R.id.PurchaseListView, 0).get("BARCODE_DESC"));
	}

	@Test
	public void descriptionDialogOkSetsTheDescriptionThatIsSaved() {
		PurchaseActivity activity = start();
		activity.findViewById(R.id.but_desc).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Bread");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save(activity, "333", "2", "1");
		assertEquals("Bread", row(activity, R.id.PurchaseListView, 0).get("BARCODE_DESC"));
	}

	@Test
	public void longPressModifyThenSaveUpdatesTheRowDeleteRemovesItAndCancelsChangeNothing() {
		PurchaseActivity activity = start();
		save(activity, "111", "2", "1");
		save(activity, "222", "3", "1");
		// Item 2 is Cancel, so nothing is loaded into the form.
		longPress(activity, R.id.PurchaseListView, 0, 2);
		assertEquals("", text(activity, R.id.edit_barcode));

		// Row 0 holds 222, the later save. Modify loads it into the form, and saving with quantity
		// 4 updates that row in place to 3*4 = 12.
		longPress(activity, R.id.PurchaseListView, 0, 0);
		assertEquals("222", text(activity, R.id.edit_barcode));
		type(activity, R.id.edit_qty, "4");
		activity.findViewById(R.id.but_save).performClick();
		assertEquals(2, rows(activity, R.id.PurchaseListView));
		assertEquals("12", row(activity, R.id.PurchaseListView, 0).get("SUB_PRICE"));

		// Deleting row 1, which holds 111, leaves only 222.
		longPress(activity, R.id.PurchaseListView, 1, 1);
		assertEquals(1, rows(activity, R.id.PurchaseListView));
		assertEquals("222", row(activity, R.id.PurchaseListView, 0).get("BARCODE_ID"));

		longPress(activity, R.id.PurchaseListView, 0, 0);
		// Cancel during a modify clears the form and leaves the barcode field enabled.
		activity.findViewById(R.id.but_cancel).performClick();
		assertEquals("", text(activity, R.id.edit_barcode));
		assertTrue(activity.findViewById(R.id.edit_barcode).isEnabled());
	}

	@Test
	public void storesFromStoresMstReplaceTheDefaultsAndTheListFollowsTheStore() {
		ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
		PurchaseActivity activity = controller.get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		// With no STORES_MST rows, the spinner shows two default stores, and the first is Costco.
		assertEquals(2, spinner.getCount());
		assertEquals("Costco", spinner.getItemAtPosition(0));

		SQLiteData db = new SQLiteData(activity);
		for (String store : new String[] {"Market", "Bakery"}) {
			ContentValues cv = new ContentValues();
			cv.put("STORES_DESC", store);
			// A second SQLiteData writes to the same database, and the pause/resume cycle below
			// makes the activity read the stores again.
			db.insert("STORES_MST", "", cv);
		}
		controller.pause().resume();
		assertEquals(2, spinner.getCount());
		// There are still two entries, and Market and Bakery have replaced the defaults.
		assertEquals("Bakery", spinner.getItemAtPosition(1));

		save(activity, "111", "2", "1");
		// The saved row takes the selected store, Market. Selecting Bakery shows that store's
		// rows, of which there are none.
		assertEquals("Market", row(activity, R.id.PurchaseListView, 0).get("STORES_DESC"));
		spinner.setSelection(1);
		// Spinner selection callbacks are posted, so the looper is idled before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(activity, R.id.PurchaseListView));
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(activity, R.id.PurchaseListView));
	}

	@Test
	public void scanResultFillsTheBarcodeAndPrefillsAnEmptyOneClearsItAndACancelWithNoDataKeepsIt() throws Exception {
		purchase("2001-09-01", "Other", "4710088412345", "Milk", "1.5", "3");
		PurchaseActivity activity = start();
		activity.findViewById(R.id.but_scan).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		// scan runs a real CaptureActivity on a drawn frame, so this Intent is what the scanner
		// actually returns.
		Intent result = CaptureActivityTest.scan(started.intent, "4710088412345");
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("4710088412345", text(activity, R.id.edit_barcode));
		assertEquals("1.5", text(activity, R.id.edit_price));

		Intent empty = new Intent().putExtra("BARCODE_ID", "").putExtra("BARCODE_FORMAT", "");
		// A cancelled result with empty extras, as CaptureActivity sends on back, clears the
		// barcode field.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, empty);
		assertEquals("", text(activity, R.id.edit_barcode));

		type(activity, R.id.edit_barcode, "111");
		// A null result Intent leaves the typed barcode untouched.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("111", text(activity, R.id.edit_barcode));
	}

	@Test
	public void secondBackWithinTwoSecondsAsksToExit() {
		PurchaseActivity activity = start();
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Both presses happen at the same pinned clock time, inside the two-second window, so the
		// second press asks to exit.
		activity.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
