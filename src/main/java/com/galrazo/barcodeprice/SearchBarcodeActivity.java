/*
 * Looks up the stored price records for one barcode, typed in or scanned, and lists them newest
 * first. The barcode text field is the shared state. The scan button starts CaptureActivity for a
 * result, and onActivityResult writes the returned BARCODE_ID into the field. If that value is
 * non-empty, it runs the same search that the save button triggers. searchData builds a grouped
 * SELECT on BARCODE_PRICE and binds the rows to the list through a SimpleAdapter.
 */
package com.galrazo.barcodeprice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galrazo.common.SQLiteData;

import java.util.List;
import java.util.Map;

public class SearchBarcodeActivity extends Activity 
{
	SQLiteData sqldb;
	
    private AlertDialog dialog;
    private EditText obj_barcode;
	private ListView list_view;
	/**
	 * Request code for the scan activity; onActivityResult acts only on this value.
	 */
	private static final int EDIT=1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_barcode);

		sqldb = new SQLiteData(this);
	    
	    obj_barcode = (EditText)findViewById(R.id.edit_barcode);
	    list_view = (ListView) findViewById(R.id.ListView01);

	}

	@Override
	public void onResume() {
	    super.onResume();
	}
	/**
	 * Time of the last back press that armed the exit prompt; starting at zero, the first press
	 * always just arms it.
	 */
	private long exitTime = 0;

	// The exit confirmation appears only when back is pressed twice within two seconds
	@Override
	public void onBackPressed() {
	   if ((System.currentTimeMillis() - exitTime) > 2000) {
	       exitTime = System.currentTimeMillis();
	   } else {
		   confirmExit();
	   }
	}
	
	
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.exit_confirm_title);
		builder.setMessage(R.string.exit_confirm_msg)
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   SearchBarcodeActivity.this.finish();
		        	   // Ends the whole process as well, not only this screen.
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
	/**
	 * Dispatches by view id; the save button runs a search here rather than storing anything.
	 */
	public void onClick(View view) 
	{
	    if (view.getId() == R.id.but_cancel) 
	    {
	    	clearField();
	    }else
	    if (view.getId() == R.id.but_save) 
	    {
	    	searchData();
	    }else
	    if (view.getId() == R.id.but_scan) 
	    {
	        Intent intent = new Intent();
	        intent.setClass(this, CaptureActivity.class);
	        startActivityForResult(intent, EDIT);
	    }	    
	}
	
	
	/** Called when the scan activity returns its result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) 
	    {
	    case EDIT:
	    	// A cancelled scan can come back with no Intent at all; the field then stays as it is.
	    	if (data == null) break;
	    	obj_barcode.setText(data.getExtras().getString("BARCODE_ID"));
	    	obj_barcode.requestFocus();
			obj_barcode.selectAll();
			// An empty scan result still fills the field but starts no search.
			if (!data.getExtras().getString("BARCODE_ID").toString().equals(""))
			{
				searchData();
			}
	      break;
	    } // switch
	}
	
	private void clearField() 
	{
		obj_barcode.setText("");
	}	

	
	private void searchData() 
	{
		String barcode_id = obj_barcode.getText().toString();
		// An empty field leaves the current list as it is.
		if (barcode_id.equals("")) return;
		// Single quotes are doubled, so a barcode typed as 12'3 becomes the literal '12''3'.
		String where_str = " WHERE BARCODE_ID='" + barcode_id.replace("'", "''") + "'";
		// Adapter keys; key i fills the view with id i in the adapter below, so both arrays must
		// stay in the same order.
		String ContentItem[] = new String[] { "CREATE_DATE","STORES_DESC","BARCODE_ID","BARCODE_DESC","PRICE","QTY","SUB_PRICE"};		
		String field_name = "CREATE_DATE" + ","
				+ "STORES_DESC" + "," 
				+ "BARCODE_ID" + ","
				+ "BARCODE_DESC" + "," 
				+ "PRICE" + "," 
				+ "QTY";
		// Grouping by every shown column merges identical rows: two equal rows with PRICE 5 and
		// QTY 2 give one line showing QTY 2 but SUB_PRICE 5*2+5*2 = 20.
		String sql_str = "SELECT "
				+ field_name + ","
				+ "SUM(PRICE*QTY) AS SUB_PRICE"
				+ " FROM BARCODE_PRICE "
				+ where_str
				+" GROUP BY "				
				+ field_name					
				+" ORDER BY " + "CREATE_DATE" +" DESC ";
		List<Map<String, String>> listData = sqldb.getListData(sql_str,ContentItem);
		// A null result keeps the previous adapter and rows on screen.
		if (listData!=null) {
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, 
					listData, 
	                R.layout.data_list_search, 
	                ContentItem,
	                new int[] {R.id.listitem_create_date, R.id.listitem_localtion, R.id.listitem_barcode, R.id.listitem_desc,R.id.listitem_price,R.id.listitem_qty,R.id.listitem_subprice}
					);	
			list_view.setAdapter(simpleAdapter);
		}

	}
	
	
	
}
