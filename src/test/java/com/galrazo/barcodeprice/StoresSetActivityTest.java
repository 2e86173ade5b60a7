/*
 * Tests StoresSetActivity's store list: a repeated name is kept once, rows are in name order, and
 * long-press Modify, Delete and Cancel go through PurchaseActivityTest.longPress.
 */
package com.galrazo.barcodeprice;

import static com.galrazo.barcodeprice.PurchaseActivityTest.longPress;
import static com.galrazo.barcodeprice.PurchaseActivityTest.row;
import static com.galrazo.barcodeprice.PurchaseActivityTest.rows;
import static com.galrazo.barcodeprice.PurchaseActivityTest.text;
import static com.galrazo.barcodeprice.PurchaseActivityTest.type;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresSetActivityTest {
	private StoresSetActivity activity;

	private void save(String store) {
		type(activity, R.id.edit_desc, store);
		activity.findViewById(R.id.but_save).performClick();
	}

	private String store(int position) {
		return row(activity, R.id.ListView01, position).get("STORES_DESC");
	}

	@Before
	public void addTwoStores() {
		activity = Robolectric.buildActivity(StoresSetActivity.class).setup().get();
		save("Market");
		save("Bakery");
		// Saving Market a second time adds no row, so two stores remain.
		save("Market");
	}

	@Test
	public void eachStoreIsListedOnce() {
		assertEquals(2, rows(activity, R.id.ListView01));
		// Bakery comes before Market although it was saved later, so the list is in name order.
		assertEquals("Bakery", store(0));
		assertEquals("Market", store(1));
		assertEquals("", text(activity, R.id.edit_desc));
	}

	@Test
	public void modifyThenSaveRenamesDeleteRemovesAndCancelDropsAPendingModify() {
		// Item 0 is Modify. Row 1, Market, loads into the field, and the next save renames it in
		// place.
		longPress(activity, R.id.ListView01, 1, 0);
		assertEquals("Market", text(activity, R.id.edit_desc));
		save("Grocer");
		assertEquals(2, rows(activity, R.id.ListView01));
		assertEquals("Grocer", store(1));

		longPress(activity, R.id.ListView01, 0, 1);
		assertEquals(1, rows(activity, R.id.ListView01));
		assertEquals("Grocer", store(0));

		longPress(activity, R.id.ListView01, 0, 0);
		// Cancel drops the pending modify, so the following save of Deli adds a row instead of
		// renaming Grocer.
		activity.findViewById(R.id.but_cancel).performClick();
		assertEquals("", text(activity, R.id.edit_desc));
		save("Deli");
		assertEquals(2, rows(activity, R.id.ListView01));
	}
}
