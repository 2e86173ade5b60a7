/*
 * Hosts the purchase, history and search screens as tabs, each started from an Intent, and shows a
 * banner ad beneath them. onCreate builds the tabs with text indicators, then loads the ad. The
 * options menu opens an about dialog or the stores setup, or asks to confirm exit. Pressing back
 * twice within two seconds ends the process. The dialog field holds whichever dialog was created
 * last, and onClick cancels it.
 */
package com.galrazo.barcodeprice;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * The tab-content factory returns null and the tab-change callback is empty, so tab content comes
 * only from each tab's Intent.
 */
public class MainActivity extends TabActivity implements TabHost.TabContentFactory,
	TabHost.OnTabChangeListener,View.OnClickListener{
	/**
	 * Shared by the about and exit dialogs and reassigned on each menu choice.
	 */
	private AlertDialog dialog;
	private static final String LOG_KEY = "TEST";
	
	TabHost mTabHost;
	private AdView adView;
    private static final String AD_UNIT_ID_GOES_HERE = "YOUR_AD_UNIT_ID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_title_layout);
		setTabsTitleLayout();
		setAdMob();
	}
	
	/**
	 * Alternative tab setup with icon indicators and empty titles. It also registers this activity
	 * as the tab host's click and tab-change listener.
	 */
	public void setTabsIconLayout(){
		mTabHost = getTabHost();
		//购买
		String purchase_title = "";
		TabHost.TabSpec purchase_spec = mTabHost.newTabSpec("Purchase");
		purchase_spec.setIndicator(purchase_title, getResources().getDrawable(R.drawable.tab_purchase_icn));
		Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
		purchase_spec.setContent(purchaseIntent);
		//历史
		String history_title = "";
		TabHost.TabSpec history_spec = mTabHost.newTabSpec("History");
		history_spec.setIndicator(history_title, getResources().getDrawable(R.drawable.tab_history_icn));
		Intent historyIntent = new Intent(this, HistoryActivity.class);
		history_spec.setContent(historyIntent);
		//搜索
		String search_title = "";
		TabHost.TabSpec search_spec = mTabHost.newTabSpec("SearchBarcode");
		search_spec.setIndicator(search_title, getResources().getDrawable(R.drawable.tab_search_icn));
		Intent searchIntent = new Intent(this, SearchBarcodeActivity.class);
		search_spec.setContent(searchIntent);
	
		mTabHost.addTab(purchase_spec);
		mTabHost.addTab(history_spec);
		mTabHost.addTab(search_spec);
		mTabHost.setOnClickListener(this);
		mTabHost.setOnTabChangedListener(this);
	}
	
	public void setTabsTitleLayout(){
		// mTabHost must be assigned before setupTab, which builds every tab from it.
		mTabHost=(TabHost)this.findViewById(android.R.id.tabhost);  
		// Call order sets the tab indexes: purchase 0, history 1, search 2. Each localized label
		// also serves as the tab's tag.
		setupTab(new TextView(this), getResources().getText(R.string.activity_purchase),
				new Intent(this, PurchaseActivity.class));
		setupTab(new TextView(this),getResources().getText(R.string.activity_history),
				new Intent(this, HistoryActivity.class));
		setupTab(new TextView(this),getResources().getText(R.string.activity_search),
				new Intent(this, SearchBarcodeActivity.class));
	}
	
	  private void setupTab(final View view, final CharSequence tag,Intent intentObj) {
		    // The same tag string is both the tab id and the indicator text.
		    View tabview = createTabView(mTabHost.getContext(),tag.toString());		    
		    TabHost.TabSpec spec = mTabHost.newTabSpec(tag.toString()).setIndicator(tabview)
		    .setContent(intentObj);		    
		    mTabHost.addTab(spec);
	  }

	  private static View createTabView(final Context context, final CharSequence text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text.toString());
	    return (view);
	  }
	
	@Override
	public View createTabContent(String tag) {
		return null;
	}

	@Override
	public void onTabChanged(String tabId) {
	}
	
    public void setAdMob(){
    	adView = new AdView(this, AdSize.BANNER, AD_UNIT_ID_GOES_HERE);        
        // tabs_title_layout must contain AdMoblinearLayout, or the addView call fails.
        LinearLayout layout = (LinearLayout)findViewById(R.id.AdMoblinearLayout);        
        layout.addView(adView);    
        AdRequest adRequest = new AdRequest();
        // Marks the emulator as a test device for this request.
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);         
        adView.loadAd(adRequest);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the cases in onOptionsItemSelected. Exit has order 1, so it
        // sorts after the two items with order 0.
        menu.add(0, 0, 0, R.string.menu_about)
		.setIcon(android.R.drawable.ic_menu_info_details);
    	
        menu.add(0, 1, 0, R.string.menu_setup)
		.setIcon(android.R.drawable.ic_menu_manage);
        
		menu.add(0, 2, 1, R.string.menu_exit)
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			View layout = getLayoutInflater().inflate(R.layout.about01, null);
			dialog = new AlertDialog.Builder(this).create();
			dialog.setView(layout);
			dialog.show();
			break;
		case 1:
			openStoresSet();
			break;
		case 2:
			this.confirmExit();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Both branches cancel dialog, so they assume it holds the dialog that contains these
		// buttons.
		if(v.getId()==R.id.setupbtn_localtion){
			openStoresSet();
			dialog.cancel();
		}else if(v.getId()==R.id.but_cancel){
			dialog.cancel();
		}	
	}
	
	private void openStoresSet(){
		Intent intent = new Intent();
		intent.setClass(this, StoresSetActivity.class);
		startActivity(intent);

	}
	
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.exit_confirm_title);
		// Not cancelable, so the user must choose Yes or No. Yes finishes the activity and exits
		// the process.
		builder.setMessage(R.string.exit_confirm_msg)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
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
	//最后按键的时间
	private long exitTime = 0;
    @Override
    public void onBackPressed() {
    	// For example, a press at time t followed by one at t+1500 exits. One at t+2500 shows the
    	// toast again and restarts the window.
    	if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
			super.onBackPressed();
		}
    }
}
