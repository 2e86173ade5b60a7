/*
 * Holds one writable database from DbHelper, opened in the constructor and shared by every method
 * until close() releases it. Query helpers run raw SQL and copy rows into lists of string maps
 * keyed by column name. Several read methods log or drop errors and return null instead of
 * throwing.
 */
package com.galrazo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteData {
	DbHelper helper;
	SQLiteDatabase db;
	public SQLiteData(Context context){
		helper=new DbHelper(context,null);
		// The first call creates or upgrades the file through DbHelper.
		db=helper.getWritableDatabase();
	}
	/**
	 * The table name is joined into the SQL as given. On error the message is logged and null
	 * returned, and the caller must close a returned cursor.
	 */
	public Cursor getAll(String table_name){
		Cursor cursor =null;
		try{
			cursor = db.rawQuery( "SELECT * FROM " + table_name, null );	
		}catch(Exception e){
			Log.d("SQLiteData",e.getMessage());
		}
		return cursor;
	}
	/**
	 * Values bind to the ? placeholders in order, and the caller owns and must close the cursor.
	 */
	public Cursor getData(String sql,String[] values){
		return db.rawQuery(sql, values);
	}
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(String table_name, String nullColumnHack,ContentValues values){
		return db.insert(table_name, nullColumnHack, values);
	}
	/**
	 * After this, every other method on this object fails.
	 */
	public void close(){
		db.close();
		helper.close();
	}
   
	public String TABLE_NAME="BARCODE_PRICE";
	
	public List<Map<String,String>> getBarcodePriceListDate(){
	   		List<Map<String,String>> list=null;
		   	try{
		   		 list = new ArrayList<Map<String,String>>();  
			   	 String field_name="_id,CREATE_DATE,STORES_DESC,BARCODE_ID,BARCODE_DESC,PRICE,QTY";
			     // Grouping by every column, _id included, leaves one row per group, so SUB_PRICE
			     // is that row's PRICE times QTY, e.g. 12.5 × 4 = 50, with the newest rows first.
			     Cursor cursor=getData("select "+field_name+",SUM(PRICE*QTY) AS SUB_PRICE from BARCODE_PRICE "+
					 					" GROUP BY "+field_name+" ORDER BY _id DESC",new String[]{});
			     
			   	 while(cursor.moveToNext()){
			   		 Map<String,String> item=new HashMap<String,String>();  
			   		item.put("ROW_ID",cursor.getString(cursor.getColumnIndex("_id")));
			   		// The store description is stored under the key LOCALTION, and callers must
			   		// use that spelling.
			   		item.put("LOCALTION",cursor.getString(cursor.getColumnIndex("STORES_DESC")));
			   		item.put("CREATE_DATE",cursor.getString(cursor.getColumnIndex("CREATE_DATE")));
				   	item.put("BARCODE_ID",cursor.getString(cursor.getColumnIndex("BARCODE_ID")));
				   	item.put("BARCODE_DESC",cursor.getString(cursor.getColumnIndex("BARCODE_DESC")));
				   	item.put("PRICE",cursor.getString(cursor.getColumnIndex("PRICE")));	
				   	item.put("QTY",cursor.getString(cursor.getColumnIndex("QTY")));
				   	item.put("SUB_PRICE",cursor.getString(cursor.getColumnIndex("SUB_PRICE")));
				   	list.add(item);
					  	      
						}
			   	 cursor.close();
			   } catch(Exception e){
	        	  Log.d("SQLiteData:",e.getMessage());
	        	  return null;
	          }
	         return  list;
		   }
	/**
	 * Copies only the named columns. A name missing from the result makes getColumnIndex return
	 * -1, so getString throws and the method returns null, while no rows give an empty list.
	 */
	public List<Map<String,String>> getListData(String sql_str,String[] field_name){
   		List<Map<String,String>> list=null;
   		Cursor cursor=null;
	   	try{
	   		 list = new ArrayList<Map<String,String>>();  
		     cursor=getData(sql_str,new String[]{});
		     
		   	 while(cursor.moveToNext()){
		   		 Map<String,String> item=new HashMap<String,String>();  
		   		for(int i=0;i<field_name.length;i++){
		   			item.put(field_name[i],cursor.getString(cursor.getColumnIndex(field_name[i])));
		   		}
			   	list.add(item);	
			}
		} catch(Exception e){
        	  Log.d("SQLiteData:",e.getMessage());
        	  return null;
          }finally{
        	  if(cursor!=null) cursor.close();
          }
         return  list;
	   }
	public boolean checkAlreadyData(String sql_str){  	   
	      Cursor cursor = getData(sql_str, new String[] {});
	      // True when the query returns at least one row. The cursor is closed either way.
	      try {
	      if (cursor!=null && cursor.getCount()>0) return true;
	      else return false;
	      } finally { if (cursor!=null) cursor.close(); }
	}
	/**
	 * Runs a statement that returns no rows, and errors reach the caller.
	 */
	public void executeUpdate(String sql_str){
		db.execSQL(sql_str);
	}
	/**
	 * Takes the first row by CREATE_DATE descending, compared as text. It returns null when
	 * nothing matches or any error occurs, including a null column meeting toString.
	 */
	public HashMap <String,String> getBarcodeInfo(String barcode_id) throws Exception{
		Cursor cursor=null;
		try{
		    String sql="SELECT  * FROM BARCODE_PRICE WHERE BARCODE_ID=? ORDER BY CREATE_DATE DESC";	 
		    cursor=getData(sql,new String[]{barcode_id});
	     
		    if(cursor!=null && cursor.getCount()>0){
		    	cursor.moveToNext();
		    	HashMap <String,String> map=new HashMap<String,String>();
		    	map.put("BARCODE_ID",cursor.getString(cursor.getColumnIndex("BARCODE_ID")).toString());
		    	map.put("BARCODE_DESC",cursor.getString(cursor.getColumnIndex("BARCODE_DESC")).toString());
		    	map.put("PRICE",cursor.getString(cursor.getColumnIndex("PRICE")).toString());
		    	return map;
		    }else return null;
		}catch(Exception e){ 
			return null;
			
		}finally{
			if(cursor!=null) cursor.close();
		}
   }

}
