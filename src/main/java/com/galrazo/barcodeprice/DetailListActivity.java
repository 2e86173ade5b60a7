/*
 * Shows the purchases recorded in BARCODE_PRICE one day at a time. onCreate loads the distinct
 * dates with their day totals, newest first, and showListData fills the header and the item list
 * for the date at index date_index. A horizontal fling moves that index to an older or newer date,
 * animates the ViewFlipper and refills the same views. Swiping right past the newest date closes
 * the activity. date_list and date_count are set once in onCreate and must exist before
 * showListData runs.
 */
package com.galrazo.barcodeprice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrazo.common.SQLiteData;

import java.util.List;
import java.util.Map;

public class DetailListActivity extends Activity {
	private ViewFlipper myViewFlipper;
	private ListView list_view;
	private TextView text_create,text_subprice;
	private String query_date;
	/**
	 * date_index is the index into date_list of the date on screen; date_count is that list's
	 * size, or 0 when the date query failed.
	 */
	private int date_index=0,date_count=0,mCurrentLayoutState;
	
	SQLiteData sqldb;
	List<Map<String,String>> date_list;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.flipper_layout);
		Intent intent = getIntent();  
        this.query_date=intent.getStringExtra("CREATE_DATE");  
        // POSITION defaults to 1 when absent; showListData clamps any out-of-range value.
        this.date_index=intent.getIntExtra("POSITION",1);
		Log.d("Inient",this.query_date);
		
		sqldb=new SQLiteData(this);
		myViewFlipper = (ViewFlipper) this.findViewById(R.id.myviewflipper); 
		// The flipper holds this single page, so showNext and showPrevious cycle back to it and
		// each swipe animates the same views that showListData then refills.
		myViewFlipper.addView(getLayoutView(R.layout.activity_detail_list));
		
		text_create=(TextView)this.findViewById(R.id.create_date);
		text_subprice=(TextView)this.findViewById(R.id.sub_price);
		list_view=(ListView)this.findViewById(R.id.ShowListView);
		
		// Must run before showListData, which indexes into date_list.
		date_list=getDataByDate();
		
		this.showListData();
		 mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
	            @Override
	            public boolean onFling(MotionEvent e1, MotionEvent e2,
	                    float velocityX, float velocityY) {
	            	boolean bol=false;
	                // A fling counts only when horizontal travel exceeds 120 px. For example, a
	                // fling from x=400 to x=250 travels 150 and moves to the next index, which is
	                // an older date because the dates are sorted descending.
	                if (e1.getX() - e2.getX() > 120) {
	                    // 向左滑动-> 下一个viewPage
	                	date_index++;
	    				// On the oldest date the index is put back and a toast is shown instead of
	    				// animating. With 5 dates, index 4 becomes 5 and is reset to 4.
	    				if(date_index>=date_count){
	    					date_index=date_count-1;
	    					Toast.makeText(DetailListActivity.this, R.string.last_page, Toast.LENGTH_SHORT).show();
	    				}else{
	    	    			myViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
	    				   			DetailListActivity.this, R.anim.push_left_in));
	    					myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
	    				   			DetailListActivity.this, R.anim.push_left_out));
	    					myViewFlipper.showNext();
	    	    			showListData();
	    				}
	                	bol=true;
	                } else if (e1.getX() - e2.getX() < -120) {
	                    // 向右滑动-> 回前一个viewPage
	                	date_index--;
	    				// A right swipe on the newest date (index 0) ends the activity and returns
	    				// to the caller.
	    				if(date_index<0){
	    					date_index=0;
	    					DetailListActivity.this.finish();
	    				}else{
	    	    			myViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
	    				   			DetailListActivity.this, R.anim.push_right_in));
	    					myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
	    				   			DetailListActivity.this, R.anim.push_right_out));
	    					myViewFlipper.showPrevious();
	    	    			showListData();
	    				}
	                	bol=true;
	                }
	                // Short flings and vertical flings return false and change nothing.
	                return bol;
	            }

				@Override
				public boolean onDown(MotionEvent e) {					
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}
	        });
    }
    
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;
    GestureDetector mGestureDetector;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return mGestureDetector.onTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 让手势检测也能收到被子视图处理的触摸事件
        this.onTouchEvent(ev);
        // Normal dispatch still follows, so the list keeps scrolling and taking taps.
        return super.dispatchTouchEvent(ev);
    }
	
    private List<Map<String,String>> getDataByDate(){
    	List<Map<String,String>> returnData=null;
		try {
			String field_name[]={"CREATE_DATE","SUB_PRICE"};
			// Sums PRICE*QTY for each CREATE_DATE, newest date first; each row becomes a map keyed
			// by field_name.
			String sql_str="SELECT CREATE_DATE,SUM(PRICE*QTY) AS SUB_PRICE FROM BARCODE_PRICE GROUP BY CREATE_DATE ORDER BY CREATE_DATE DESC";
			returnData=sqldb.getListData(sql_str,field_name);
			date_count=returnData.size();
		} catch (Exception e) {
			// On failure date_count drops to 0 and null is returned.
			date_count=0;
			Log.d("getListData", e.getMessage());
		}
		return returnData;
    }
    
    
	public void showListData(){
		
		// Clamps the index into range before reading. For example, with 3 dates, an index of 7
		// becomes 2.
		if(date_index>=date_list.size())
			date_index=date_list.size()-1;
		else if(date_index<0)
			date_index=0;
		Map<String,String> map=date_list.get(date_index);
		
		String create_date=map.get("CREATE_DATE");
		text_create.setText(create_date);
		text_subprice.setText(map.get("SUB_PRICE"));
		
		// The order of these keys must match the order of the view ids passed to SimpleAdapter;
		// the first key fills listitem_localtion.
		String ContentItem[]={"STORES_DESC","BARCODE_ID","BARCODE_DESC","PRICE","QTY","SUB_PRICE"};
		String field_name="STORES_DESC,BARCODE_ID,BARCODE_DESC,PRICE,QTY";
		// 转义单引号，避免拼接SQL时被注入
		String sql_str="SELECT "+field_name+",SUM(PRICE*QTY) AS SUB_PRICE FROM BARCODE_PRICE WHERE CREATE_DATE='"+
					String.valueOf(create_date).replace("'", "''")+"' GROUP BY "+field_name;		
		List<Map<String,String>> listData=sqldb.getListData(sql_str,ContentItem);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				listData,R.layout.data_list_detail,ContentItem,new int[]{R.id.listitem_localtion,
				R.id.listitem_barcode,R.id.listitem_desc,R.id.listitem_price,R.id.listitem_qty,R.id.listitem_subprice});		
		list_view.setAdapter(simpleAdapter);
	}
	
	
	
    public View getLayoutView(int layoutId)
    {
    	// Inflated with no parent, so the root's layout params are not applied until the flipper
    	// adds the view.
    	return ( (LayoutInflater) getSystemService
    		    (Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
    }
	
    @Override
    protected void onDestroy() {
    	// Closes the database helper before the activity is torn down.
    	sqldb.close();
        super.onDestroy();
    }
}
