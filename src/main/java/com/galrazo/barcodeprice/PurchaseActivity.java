/*
 * Records today's purchases per store in the BARCODE_PRICE table through the SQLiteData helper,
 * and lists them with line subtotals and a store total. A barcode is typed or scanned through
 * CaptureActivity, and a stored description and price for it are looked up to prefill the form.
 * Saving inserts a new row, adds the quantity to an existing row for the same store, date and
 * barcode, or rewrites the chosen row while modify mode is on. The store spinner drives every
 * query, and any selection change reloads the list. Form state is shared across methods through
 * modify_flag, the modify_* key fields and the barcode_desc buffer.
 */
package com.galrazo.barcodeprice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.galrazo.common.SQLiteData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends Activity {

	/**
	 * Request code for the scanner activity; onActivityResult only acts on results carrying it.
	 */
	private static final int EDIT = 1;
	/**
	 * Spinner entries used only when STORES_MST yields no rows.
	 */
	private static final String[] defaultStores = new String[] {
		"Costco",
		"Other"
	};

    private EditText obj_barcode;
    private EditText obj_price;
    private EditText obj_qty;
    private AlertDialog dialog;
    /**
     * Description of the current item, kept outside the form fields; filled by barcode lookup, by
     * the context menu or by the description dialog, written into every save, and emptied by
     * clearField.
     */
    private StringBuffer barcode_desc;
	SQLiteData sqldb;
    /**
     * True from choosing Modify in the context menu until the next save or clear; it switches
     * insertData from insert/merge to rewriting the row keyed by modify_stores_desc and
     * modify_barcode_id.
     */
    private boolean modify_flag;
    public int MID;
    /**
     * Time of the last back press that did not open the exit dialog; 0 makes the first press only
     * record the time.
     */
    private long exitTime = 0;
    /**
     * Today's date, set only in onCreate and onResume; deleteData matches rows on it, while the
     * other queries format a fresh date on each call.
     */
    private String dateStr;
    private Spinner spinner1;
    private ArrayAdapter<String> adapter1;
    private Button but_scan;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private ListView list_view;
    /**
     * Position of the chosen store, kept so that rebuilding the spinner in onResume reselects the
     * same store.
     */
    private int store_index = 0;

	/**
	 * Key of the row being edited, captured when editing starts so the UPDATE still finds the
	 * original row if the spinner store is changed before saving.
	 */
	String modify_barcode_id, modify_stores_desc;

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Neil becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// Renders a numeric field value as a plain SQL number literal
	private static String toSqlNumber(String value) {
		// Trims the text and re-renders it through BigDecimal, so " 2.50 " gives 2.50 and 1e3
		// gives 1000; empty or non-numeric text throws NumberFormatException, which insertData
		// catches.
		return new BigDecimal(value.trim()).toPlainString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sqldb = new SQLiteData(this);
        // Sets dateStr before any later step can use it.
        getToday();

        //Scan Button
        but_scan = (Button) findViewById(R.id.but_scan);
        but_scan.setEnabled(true);

        //Barcode Edit
        obj_barcode = (EditText) findViewById(R.id.edit_barcode);
        barcode_desc = new StringBuffer();

        //Price Edit
        obj_price = (EditText) findViewById(R.id.edit_price);
        obj_price.setFocusableInTouchMode(true);
        
        //Qty Edit
        obj_qty = (EditText) findViewById(R.id.edit_qty);
        modify_flag = false;
        // Leaving a non-empty barcode field runs the same lookup as a scan, so typed barcodes also
        // get a prefilled description and price.
        obj_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && !obj_barcode.getText().toString().equals("")) {
					setFieldValue(obj_barcode.getText().toString());
				}
			}
		});
        
        // Enter in the quantity field saves when barcode and price are both filled, and otherwise
        // moves focus to the first empty one of them; only Enter key-downs are consumed.
        obj_qty.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (!obj_barcode.getText().toString().equals("") && !obj_price.getText().toString().equals("")) {
							insertData();
						} else if (!obj_barcode.getText().toString().equals("")) {
							obj_price.requestFocus();
						} else {
							obj_barcode.requestFocus();
						}
						result = true;
					}
				}
				return result;
		 }});
        
        list_view = (ListView) findViewById(R.id.PurchaseListView);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}});
        // Item ids 0, 1 and 2 are matched in onContextItemSelected; id 2 matches no case there, so
        // it only closes the menu.
        list_view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderIcon(android.R.drawable.ic_menu_more);
				menu.setHeaderTitle(R.string.onclick_menu_title);
				menu.add(0, 0, 0, R.string.onclick_menu_modify);
				menu.add(0, 1, 0, R.string.onclick_menu_delete);
				menu.add(0, 2, 0, R.string.cancel);
		}});
        // Must run before showPurchaseData, which reads the spinner's selected item.
        setSpinner();
        showPurchaseData();
	}

	private void setSpinner() {
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,defaultStores);
		// When STORES_MST has rows, their STORES_DESC values replace the default list entirely.
		Cursor c = sqldb.getAll("STORES_MST");
		if (c != null && c.getCount() > 0) {
			// Clamps a stale position to the last store, e.g. 3 stores and index 5 gives 2.
			if (store_index >= c.getCount()) {
				store_index = c.getCount() - 1;
			}
			adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			while(c.moveToNext()){
				adapter1.add(c.getString(c.getColumnIndex("STORES_DESC")));
			}
		} else {
			// With the two defaults, any index above 1 falls back to 0.
			if (store_index > defaultStores.length - 1) {
				store_index = 0;
			}
		}
		c.close();
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		spinner1.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner1.setVisibility(View.VISIBLE);
		// Selecting programmatically fires SpinnerSelectedListener, which reloads the list for
		// that store.
		spinner1.setSelection(store_index, true);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		/* 獲取當前觸發長按事件所選中的item的AdapterContextMenuInfo */
		AdapterView.AdapterContextMenuInfo adInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// Each list item is a map built by getListData from col_name, so every value is read back
		// as a String.
		HashMap<String, Object> hm = (HashMap<String, Object>)list_view.getAdapter().getItem(adInfo.position);
		String stores_desc = (String)hm.get("STORES_DESC");
		String barcode_id = (String)hm.get("BARCODE_ID");
		barcode_desc.delete(0, barcode_desc.length());
		barcode_desc.append((String)hm.get("BARCODE_DESC"));
		String price = (String)hm.get("PRICE");
		String qty = (String)hm.get("QTY");
		// For a SimpleAdapter the item id is the row position.
		MID = (int)adInfo.id;
		
		// Modify loads the row into the form for editing; Delete removes it at once without
		// confirmation.
		switch (item.getItemId()) {
		case 0:
			modifyData(stores_desc, barcode_id, price, qty);
			break;
		case 1:
			deleteData(stores_desc, barcode_id);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	public void showPurchaseData() {
		long now = System.currentTimeMillis();
		java.sql.Date dNow = new java.sql.Date(now);
		String dateStr = df.format(dNow);
		String stores_desc = spinner1.getSelectedItem().toString();
		// Get the data
		String col_name[] = {"STORES_DESC", "BARCODE_ID", "BARCODE_DESC", "PRICE", "QTY", "SUB_PRICE"};
		String field_name = "STORES_DESC,BARCODE_ID,BARCODE_DESC,PRICE,QTY";
		// Grouping by every shown column usually leaves one row per item, so SUB_PRICE is its
		// PRICE*QTY; price 2.5 and quantity 4 give 10.
		String sql_str = "SELECT " + field_name
			   + ",SUM(PRICE*QTY) AS SUB_PRICE" 
			   + " FROM BARCODE_PRICE"
			   + " WHERE STORES_DESC='" + escapeSql(stores_desc) + "'"
			   + " AND CREATE_DATE='" + dateStr + "'"
			   + " GROUP BY " + field_name
			   + " ORDER BY _id DESC";
		List<Map<String, String>> listData = sqldb.getListData(sql_str, col_name);
		SimpleAdapter listAdapter = new SimpleAdapter(PurchaseActivity.this, 
													  listData,
													  R.layout.data_list_purchase,
													  new String[] {"BARCODE_ID", "BARCODE_DESC", "PRICE", "QTY", "SUB_PRICE"},
													  new int[] {R.id.listitem_barcode, R.id.listitem_desc, R.id.listitem_price, R.id.listitem_qty, R.id.listitem_subprice});
		list_view.setAdapter(listAdapter);
		// Store total comes from a second query in getStoreTot.
		Toast.makeText(this, getResources().getText(R.string.sub_price) + ":" + getStoreTot(), Toast.LENGTH_SHORT).show();
	}
	public String getStoreTot() {
		long now = System.currentTimeMillis();
		java.sql.Date dNow = new java.sql.Date(now);
		String dateStr = df.format(dNow);
		String stores_desc = spinner1.getSelectedItem().toString();
		// Get the data
		String field_name = "STORES_DESC";
		// Grouping by store alone folds all of today's rows for that store into one sum; line
		// totals of 10 and 3 give 13.
		String sql_str = "SELECT " + field_name
					   + ",SUM(PRICE*QTY) AS SUB_PRICE" 
					   + " FROM BARCODE_PRICE"
					   + " WHERE STORES_DESC='" + escapeSql(stores_desc) + "'"
					   + " AND CREATE_DATE='" + dateStr + "'"
					   + " GROUP BY " + field_name
					   + " ORDER BY _id DESC";
		Cursor c = sqldb.getData(sql_str, null);
		// Stays empty when the store has no rows today, so the toast then shows the label with no
		// number.
		String ret = "";
		if (c != null && c.getCount() > 0) {
        	  c.moveToNext();
        	  ret = c.getString(c.getColumnIndex("SUB_PRICE")).toString();
		}
		if (c != null) c.close();
		return ret;
	}
	
	private void getToday() {
        long now = System.currentTimeMillis();
        java.sql.Date dNow = new java.sql.Date(now);
        dateStr = df.format(dNow);
	}

	public void insertData() {
		try {
			long now = System.currentTimeMillis();
			java.sql.Date dNow = new java.sql.Date(now);
			String dateStr = df.format(dNow);
			String stores_desc = spinner1.getSelectedItem().toString();
			String barcode_id = obj_barcode.getText().toString();
			String price = obj_price.getText().toString();
			String qty = obj_qty.getText().toString();
			// An empty barcode saves nothing and leaves the form as it is.
			if (!barcode_id.equals("")) {
				// The edited row gets every field rewritten, including the store from the spinner,
				// and its quantity is replaced rather than added to; only a row with today's date
				// can match.
				if (modify_flag) {
					String where_str = " WHERE STORES_DESC='" + escapeSql(modify_stores_desc) + "'"
				   				 + " AND CREATE_DATE='" + dateStr + "'"
				   				 + " AND BARCODE_ID='" + escapeSql(modify_barcode_id) + "'";
					String update_str = "UPDATE BARCODE_PRICE SET "
			   					  	  + "STORES_DESC='" + escapeSql(stores_desc) + "'"
			   					  	  + ",BARCODE_ID='" + escapeSql(barcode_id) + "'"
			   					  	  + ",BARCODE_DESC='" + escapeSql(barcode_desc.toString()) + "'"
			   					  	  + ",QTY=" + toSqlNumber(qty)
			   					  	  + ",PRICE=" + toSqlNumber(price)
			   					  	  + " " + where_str;
					sqldb.executeUpdate(update_str);
					modify_flag = false;
					Toast.makeText(this, R.string.success_modify, Toast.LENGTH_SHORT).show();
				} else {
					
					// A row is identified by store, date and barcode.
					String where_str = " WHERE STORES_DESC='" + escapeSql(stores_desc) + "'"
		   				 		 + " AND CREATE_DATE='" + dateStr + "'"
		   				 		 + " AND BARCODE_ID='" + escapeSql(barcode_id) + "'";
					String sql_str = "SELECT BARCODE_ID FROM BARCODE_PRICE " + where_str;
					// An existing row gets the new quantity added, e.g. 2 stored plus 3 entered
					// gives 5, while price and description are overwritten.
					if (sqldb.checkAlreadyData(sql_str)) {
						String update_str = "UPDATE BARCODE_PRICE SET "
	   					  	  			  + "BARCODE_DESC='" + escapeSql(barcode_desc.toString()) + "'"
	   					  	  			  + ",QTY=QTY + " + toSqlNumber(qty)
	   					  	  			  + ",PRICE=" + toSqlNumber(price)
	   					  	  			  + " " + where_str;
						sqldb.executeUpdate(update_str);
						Toast.makeText(this, R.string.success_modify, Toast.LENGTH_SHORT).show();
						
					} else {
						// In the new-row branch, price and quantity go in as the raw field text,
						// without the toSqlNumber step the UPDATE paths use.
						ContentValues cv = new ContentValues();
						cv.put("CREATE_DATE", dateStr);
						cv.put("STORES_DESC", stores_desc);
						cv.put("BARCODE_ID", barcode_id);
						cv.put("BARCODE_DESC", barcode_desc.toString());
						cv.put("PRICE",price);
						cv.put("QTY", qty);
						sqldb.insert("BARCODE_PRICE", "", cv);
						Toast.makeText(this, R.string.success_save, Toast.LENGTH_SHORT).show();
					}					    
				}
				// After any successful save the form is reset and the list and total are reloaded.
				clearField();
				getDbData();
			}
		} catch (Exception e) {
			Log.d("PurchaseActivity", e.toString());
		}
	}

	 private void showStoreSubTotPrice() {
		   Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
	 }
	 
	 /**
	  * Barcode field and scan button are disabled so the item's barcode cannot change while
	  * editing; quantity is focused and selected so typing overwrites it.
	  */
	 private void modifyData(String stores_desc, String barcode_id, String price, String qty) {
		 modify_flag = true;
		 but_scan.setEnabled(false);
		 obj_barcode.setEnabled(false);
		 obj_barcode.setText(barcode_id);
		 obj_price.setText(price);
		 obj_qty.setText(qty);
		 obj_qty.requestFocus();
		 obj_qty.selectAll();
		 
		 modify_stores_desc = stores_desc;
		 modify_barcode_id = barcode_id;
	 }
	    
	 private void deleteData(String stores_desc, String barcode_id) {
		// Matches on the dateStr field set in onCreate or onResume, not on a freshly formatted
		// date.
		String where_str = " WHERE STORES_DESC='" + escapeSql(stores_desc) + "'"
		   				 + " AND CREATE_DATE='" + dateStr + "'"
		   				 + " AND BARCODE_ID='" + escapeSql(barcode_id) + "'";
	    String update_str = "DELETE FROM BARCODE_PRICE " + where_str;
		sqldb.executeUpdate(update_str);
	    getDbData();
	    Toast.makeText(this, R.string.success_delete, Toast.LENGTH_SHORT).show();
	 }
	    
	 /**
	  * Leaves modify mode and re-enables barcode input and scanning, undoing what modifyData
	  * disabled.
	  */
	 private void clearField() {
		 	modify_flag = false;
		 	but_scan.setEnabled(true);
		 	obj_barcode.setEnabled(true);
		 	modify_stores_desc = "";
		 	modify_barcode_id = "";
			barcode_desc.delete(0, barcode_desc.length());
			obj_barcode.setText("");
			obj_barcode.requestFocus();
			obj_price.setText("");
			obj_qty.setText("");
	 }

	 /**
	  * Turns any failure while reloading the list into a toast instead of letting it propagate.
	  */
	 public void getDbData() {
		 try {
			 showPurchaseData();
		 } catch (Exception e) {
			 Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		 }
	}

	public void onClick(View v) {
		if (v.getId() == R.id.but_cancel) {
			clearField();
		} else if (v.getId() == R.id.but_desc) {
			showDescDialog();
		} else if (v.getId() == R.id.but_save) {
			insertData();
		} else if (v.getId() == R.id.but_scan) {
			// Launches the scanner; its result comes back through onActivityResult under request
			// code EDIT.
			Intent i = new Intent();
	        i.setClass(PurchaseActivity.this, CaptureActivity.class);
	        startActivityForResult(i,EDIT);
		}
	}

	/**
	 * OK replaces barcode_desc with the typed text, and Cancel keeps it; nothing reaches the
	 * database until the next save.
	 */
	public void showDescDialog() {
	    LayoutInflater mInflater = LayoutInflater.from(this);
	    mInflater.inflate(R.layout.set_desc_layout, null);
	    AlertDialog.Builder editDialog = new AlertDialog.Builder(this);
	    editDialog.setTitle(R.string.desc).setIcon(R.drawable.pro_desc);
	    final EditText editText = new EditText(this);
	    editText.setText(barcode_desc.toString());
	    editText.selectAll();
	    editText.requestFocus();
	    editDialog.setView(editText);
	    editDialog.setPositiveButton("OK",
	            new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						barcode_desc.delete(0, barcode_desc.length());
						barcode_desc.append(editText.getText().toString());
	                }

	            });
	    editDialog.setNegativeButton("Cancel",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    return;
	                }
	            });
	    editDialog.show();
	} 
	

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the date and rebuilds the store list; the setSelection call in setSpinner then
		// reloads the purchase list.
		getToday();
		setSpinner();
	}
	    
	@Override
	public void onBackPressed() {
		// Presses at 0 ms and 1500 ms open the exit dialog; presses at 0 ms and 2500 ms only move
		// the timestamp forward.
		if(System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
		} else {
			confirmExit();
		}
	}
	    
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setTitle(R.string.exit_confirm_title);
	    builder.setMessage(R.string.exit_confirm_msg)
		    	       .setCancelable(false)
		    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   // finish closes the activity, and System.exit then ends the whole
		    	        	   // process.
		    	        	   finish();
		    	        	   System.exit(0);
		    	           }
		    	       })
		    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	                dialog.cancel();
		    	           }
		    	       });
	   dialog = builder.create();
	   dialog.show();
	}
	    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case EDIT:
			// A cancelled scan can come back with no Intent at all; the field then stays as it is.
			if (data == null) break;
			// Shows the BARCODE_FORMAT extra returned by the scanner.
			Toast.makeText(PurchaseActivity.this, data.getExtras().getString("BARCODE_FORMAT"), Toast.LENGTH_SHORT).show();
			String barcode_id = data.getExtras().getString("BARCODE_ID");
			// An empty scan result clears the field for manual entry; otherwise the barcode goes
			// through the same lookup as a typed one.
			if (barcode_id.equals("")) {
				obj_barcode.setText("");
				obj_barcode.requestFocus();
			} else {
				setFieldValue(barcode_id);
			}
			break;
		default:break;
		}
	}
	public void setFieldValue(String barcode_id) {
		try {
			obj_barcode.setText(barcode_id);
			// A null map (barcode not known) leaves description, price and quantity untouched; a
			// known barcode resets quantity to 1 and focuses price if none is stored, or else
			// selects quantity.
			HashMap<String,String> hm = sqldb.getBarcodeInfo(barcode_id);
			if (hm != null) {
				barcode_desc.delete(0, barcode_desc.length());
				barcode_desc.append(hm.get("BARCODE_DESC").toString());
				obj_price.setText(hm.get("PRICE").toString());
				obj_qty.setText("1");
				if (hm.get("PRICE").toString().equals("")) {
					obj_price.requestFocus();
				} else {
					obj_qty.requestFocus();
					obj_qty.selectAll();
				}
			}
		} catch (Exception e) {
			;
		}
	}
	@Override
	protected void onDestroy() {
		// Releases the database helper created in onCreate.
		sqldb.close();
		super.onDestroy();
	}
	   
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		    
		        /**
		         * Runs on user choices and on the programmatic setSelection in setSpinner, saving
		         * the position and reloading the list for that store.
		         */
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        	store_index = position;
		        	getDbData();
				}

				public void onNothingSelected(AdapterView<?> parent) {
					;
				}
		       
	}
}
