/*
 * Maintains the list of store names in STORES_MST, letting the user add, rename and delete them.
 * The text field, modify_flag and modify_stores_desc together form an edit mode. Choosing modify
 * from a row's context menu loads that name and sets the flag, so the next save runs an UPDATE
 * keyed on the old name instead of an INSERT. Clearing the field or finishing a save resets that
 * mode, and after each change showData reloads the distinct names into the list.
 */
package com.galrazo.barcodeprice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.galrazo.common.SQLiteData;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresSetActivity extends Activity 
{
	SQLiteData sqldb;
    private EditText obj_desc;
	String modify_stores_desc;
	private boolean modify_flag;
	private ListView list_view;	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_set);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		sqldb = new SQLiteData(this);

	    obj_desc = (EditText)findViewById(R.id.edit_desc);
	    modify_flag=false;
	    
	    list_view = (ListView) findViewById(R.id.ListView01);
	    // Item taps only log the position; edits go through the long-press context menu below.
	    list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("LOG", "ListView setOnItemClickListener : "+position);
		     }
		});
		list_view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
		     public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		         menu.setHeaderIcon(android.R.drawable.ic_menu_more);
		         menu.setHeaderTitle(R.string.onclick_menu_title);
				// Item ids 0, 1 and 2 are the values onContextItemSelected switches on.
				menu.add(0, 0, 0, R.string.onclick_menu_modify)
					.setIcon(android.R.drawable.btn_star);		         
			    menu.add(0, 1, 0, R.string.onclick_menu_delete)
			    	.setIcon(android.R.drawable.btn_star);
		         menu.add(0, 2, 0, R.string.cancel)
		         	.setIcon(android.R.drawable.btn_star);
		     }
		});
	  showData();  
	}
	  
	@Override 
	public boolean onContextItemSelected(MenuItem item) { 
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.d("onContextItemSelected", ""+info.position);
		// Each adapter row is a map keyed by column name, so the store name is read from the data,
		// not from the row's view.
		String stores_desc=((HashMap<String, String>)list_view.getAdapter().getItem(info.position)).get("STORES_DESC");		
		Log.d("onContextItemSelected", stores_desc);
		MID=(int)info.id;
		switch (item.getItemId()) { 
	       case 0: { 
	    	   modifyData(stores_desc);
	         break;
	       } 
	       case 1: { 
	    	   deleteData(stores_desc);
	         break; 
	         }          
	        case 2: 
			default:
	           break; 
	       } 
		// Reloads the list for every choice, including cancel.
		showData();
	    return super.onContextItemSelected(item); 
	}
	 
	public int MID;
	/**
	 * Saves the field's text: an UPDATE when edit mode is set, otherwise an INSERT stamped with
	 * today's date formatted as yyyy/MM/dd.
	 */
	public void insertData() 
	{
		try { 
			long now = System.currentTimeMillis();
			Date dNow = new Date(now);
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			String dateStr = f.format(dNow);
			
			String stores_desc = obj_desc.getText().toString();
			if (modify_flag) {
				// Matching on the old name renames every row that carries it, not a single record.
				String where_str = " WHERE " + "STORES_DESC" + "='"+quoteSql(modify_stores_desc)+"' ";
				String update_str = "UPDATE STORES_MST SET "
						+ "STORES_DESC" + "='"+quoteSql(stores_desc)+"' " 
						+ where_str;
				sqldb.executeUpdate(update_str);
				modify_flag=false;
				Toast.makeText(this, R.string.success_modify,Toast.LENGTH_SHORT).show();				
			}else{
				ContentValues cv = new ContentValues();
				cv.put("CREATE_DATE", dateStr);  
				cv.put("STORES_DESC", stores_desc);       
				sqldb.insert("STORES_MST", "", cv);   
				Toast.makeText(this, R.string.success_save,Toast.LENGTH_SHORT).show();
			}
			// Clearing also ends edit mode, so the following save inserts.
			clearField();
			showData();
	        
		} catch (Exception e) { 
		} 
	}
		
	private void modifyData(String stores_desc) 
	{
		obj_desc.setText(stores_desc);
		obj_desc.selectAll();
		modify_flag=true;
		modify_stores_desc=stores_desc;
	}
		
	private void deleteData(String stores_desc) 
	{
		// Removes every row with this name; the list shows such duplicates only once because
		// showData groups by name.
		String where_str = " WHERE " + "STORES_DESC" + "='"+quoteSql(stores_desc)+"'";
		String update_str = "DELETE FROM STORES_MST " 
				+ where_str;
		sqldb.executeUpdate(update_str);
		Toast.makeText(this, R.string.success_delete,Toast.LENGTH_SHORT).show();
	}	

	// Doubles single quotes so the value is safe inside a quoted SQL literal
	private static String quoteSql(String value) 
	{
		// For example Joe's becomes Joe''s; a null value passes through, and concatenating it
		// yields the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
		
	public void onTouch(View view) 
	{
	}	
	
	public void onClick(View view) 
	{
	    if (view.getId() == R.id.but_cancel) 
	    {
	    	clearField();
	    }else
	    if (view.getId() == R.id.but_save) 
	    {
	    	insertData();
	    }
	}
	
	
	private void clearField() 
	{
		obj_desc.setText("");
		// Resetting both edit fields keeps a later save from updating a previously chosen name.
		modify_stores_desc="";
		modify_flag=false;
	}
	
	
	
	public void showData() 
	{
		String[] col_name={"STORES_DESC"};
		String field_name = "STORES_DESC";
		// GROUP BY on the single column yields each store name once, even when several rows share
		// it.
		String sql_str = "SELECT "
				+ field_name 
				+ " FROM STORES_MST"
				+" GROUP BY "				
				+ field_name;	    
		
		List<Map<String, String>> listData = sqldb.getListData(sql_str,col_name);
		// The one key STORES_DESC fills the one text view in each row of the list layout.
		SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.data_list_stores,
				new String[] { "STORES_DESC" }, new int[] { R.id.listitem_stores_desc});
		list_view.setAdapter(adapter);
	}	

	
}
