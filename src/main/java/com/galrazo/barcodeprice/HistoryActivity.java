package com.galrazo.barcodeprice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galrazo.common.SQLiteData;

import java.util.List;
import java.util.Map;

/**
 * Lists each purchase date with its total, newest first; a tap opens that day in
 * DetailListActivity.
 */
public class HistoryActivity extends Activity {
	SQLiteData sqldb;
	private ListView list_view;
	List<Map<String,String>> date_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		sqldb = new SQLiteData(this);
		list_view = (ListView) findViewById(R.id.HistoryListView);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// POSITION indexes the same date list that DetailListActivity builds.
				Intent intent = new Intent(HistoryActivity.this, DetailListActivity.class);
				intent.putExtra("CREATE_DATE", date_list.get(position).get("CREATE_DATE"));
				intent.putExtra("POSITION", position);
				startActivity(intent);
		}});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every return to the tab, so purchases saved meanwhile show.
		showData();
	}

	public void showData() {
		String field_name[] = {"CREATE_DATE", "SUB_PRICE"};
		String sql_str = "SELECT CREATE_DATE,SUM(PRICE*QTY) AS SUB_PRICE FROM BARCODE_PRICE GROUP BY CREATE_DATE ORDER BY CREATE_DATE DESC";
		date_list = sqldb.getListData(sql_str, field_name);
		SimpleAdapter adapter = new SimpleAdapter(this, date_list, R.layout.data_list_history,
				field_name, new int[] {R.id.listitem_createdate, R.id.listitem_subprice});
		list_view.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		sqldb.close();
		super.onDestroy();
	}
}
