/*
 * Tests SQLiteData against Robolectric's database: the dated purchase list, the barcode lookup
 * that takes the newest record, and whether existence checks and lookups close the cursors they
 * open. purchase is shared with the screen tests to seed rows, and it opens and closes its own
 * SQLiteData on each call.
 */
package com.galrazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDataTest {

	/** Saves one purchase row as PurchaseActivity inserts it. */
	public static void purchase(String date, String store, String barcode, String desc, String price, String qty) {
		SQLiteData db = new SQLiteData(RuntimeEnvironment.getApplication());
		ContentValues cv = new ContentValues();
		cv.put("CREATE_DATE", date);
		cv.put("STORES_DESC", store);
		cv.put("BARCODE_ID", barcode);
		cv.put("BARCODE_DESC", desc);
		cv.put("PRICE", price);
		cv.put("QTY", qty);
		db.insert("BARCODE_PRICE", "", cv);
		db.close();
	}

	@Test
	public void barcodePriceListDateListsEveryRowNewestFirstWithItsSubPrice() {
		purchase("2026-01-02", "Costco", "111", "Milk", "2.5", "4");
		purchase("2026-01-01", "Other", "111", "Milk", "3", "1");
		List<Map<String, String>> rows = new SQLiteData(RuntimeEnvironment.getApplication()).getBarcodePriceListDate();
		assertEquals(2, rows.size());
		// The test expects the second-inserted, earlier-dated row first. SUB_PRICE is PRICE*QTY
		// for each row: 3*1 = 3 and 2.5*4 = 10. The store comes back under the key LOCALTION.
		assertEquals("2026-01-01", rows.get(0).get("CREATE_DATE"));
		assertEquals("Other", rows.get(0).get("LOCALTION"));
		assertEquals("3", rows.get(0).get("SUB_PRICE"));
		assertEquals("Costco", rows.get(1).get("LOCALTION"));
		assertEquals("10", rows.get(1).get("SUB_PRICE"));
	}

	@Test
	public void barcodeInfoTakesTheNewestDateAndIsNullForAnUnknownBarcode() throws Exception {
		purchase("2026-01-02", "Costco", "111", "New", "2", "1");
		purchase("2026-01-01", "Costco", "111", "Old", "1", "1");
		SQLiteData db = new SQLiteData(RuntimeEnvironment.getApplication());
		// Two rows share barcode 111, and the one with the later CREATE_DATE supplies "New" and
		// price 2. An unknown barcode gives null rather than an empty map.
		assertEquals("New", db.getBarcodeInfo("111").get("BARCODE_DESC"));
		assertEquals("2", db.getBarcodeInfo("111").get("PRICE"));
		assertNull(db.getBarcodeInfo("999"));
	}

	@Test
	public void existenceChecksAndBarcodeLookupsCloseTheirCursors() throws Exception {
		purchase("2026-01-01", "Costco", "111", "Milk", "2", "1");
		final List<Cursor> opened = new ArrayList<Cursor>();
		// Overriding getData records every cursor that the other methods open through it, so the
		// test can check that each was closed afterwards.
		SQLiteData db = new SQLiteData(RuntimeEnvironment.getApplication()) {
			@Override
			public Cursor getData(String sql, String[] values) {
				Cursor cursor = super.getData(sql, values);
				opened.add(cursor);
				return cursor;
			}
		};
		assertTrue(db.checkAlreadyData("SELECT BARCODE_ID FROM BARCODE_PRICE WHERE BARCODE_ID='111'"));
		assertFalse(db.checkAlreadyData("SELECT BARCODE_ID FROM BARCODE_PRICE WHERE BARCODE_ID='999'"));
		assertEquals("Milk", db.getBarcodeInfo("111").get("BARCODE_DESC"));
		assertNull(db.getBarcodeInfo("999"));
		// Four calls open four cursors in total through getData, and all of them must be closed.
		assertEquals(4, opened.size());
		for (Cursor cursor : opened) {
			assertTrue(cursor.isClosed());
		}
	}
}
