/*
 * Creates the local SQLite database file with two tables, one for barcode price records and one
 * for stores. SQLiteOpenHelper runs onCreate when the file is first made and onUpgrade when
 * DB_VERSION exceeds the stored version.
 */
package com.galrazo.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{
	private static final String DB_DATABASE_NAME="BP_DB.db";    //db 資料庫名稱. 副檔名為db
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases already on the
	 * device.
	 */
	private static final int DB_VERSION=1;
	
	public DbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_DATABASE_NAME, factory,DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//建立資料表
		String sql_str="CREATE TABLE BARCODE_PRICE (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
				"CREATE_DATE NVARCHAR(20), STORES_DESC  NVARCHAR(50) ,BARCODE_ID NVARCHAR(20), "+
						 		   "BARCODE_DESC NVARCHAR(100), PRICE decimal(18, 2), QTY decimal(18, 2))";
		 db.execSQL(sql_str);  //執行sql命令
		 
		 sql_str="CREATE TABLE STORES_MST (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,STORES_ID  NVARCHAR(20),"+
			       		   "STORES_DESC  NVARCHAR(50) ,CREATE_DATE NVARCHAR(20) )";

		 db.execSQL(sql_str); 
		 
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql_str;

		// Any error, such as the column already existing, is dropped so opening the database still
		// succeeds.
		try{
			sql_str=" ALTER TABLE BARCODE_PRICE ADD SUB_PRICE decimal(18, 2)";
			db.execSQL(sql_str);
		}catch(Exception e){

		}
		
	}
	
   
}
