/*
 * Launches MainActivity through the package manager's launcher query, then checks the three tabs,
 * the ad banner, the options menu and the first back press. tabs reads the TabSpecs that
 * Robolectric's TabHost shadow keeps, so labels, icons and target Intents can be inspected without
 * starting those screens. SCREENS gives the expected target of each tab by index and is shared by
 * the two tab tests.
 */
package com.galrazo.barcodeprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Starts the app as the launcher does: running this class alone starts the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The screen each tab opens, in tab order. */
	private static final Class<?>[] SCREENS = {PurchaseActivity.class, HistoryActivity.class, SearchBarcodeActivity.class};

	private MainActivity launch() {
		// setPackage limits the query to this app, so get(0) is this app's own launcher entry. The
		// assertion below fails if the manifest marks a different activity as the launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	// Robolectric's TabHost keeps the added tabs in its shadow, in order. Its TabActivity hands
	// setTabsIconLayout a TabHost of its own, which mTabHost then holds.
	private static List<TabHost.TabSpec> tabs(MainActivity activity) {
		// tabSpecs is a private field of the shadow, so it is read by reflection.
		return ReflectionHelpers.getField(shadowOf(activity.mTabHost), "tabSpecs");
	}

	@Test
	public void launcherShowsThreeTabsThatOpenTheirScreensAndTheAdBanner() throws Exception {
		MainActivity activity = launch();
		List<TabHost.TabSpec> tabs = tabs(activity);
		int[] labels = {R.string.activity_purchase, R.string.activity_history, R.string.activity_search};
		assertEquals(3, tabs.size());
		for (int i = 0; i < 3; i++) {
			// Each tab indicator is a view, so its label is read from the tabsText TextView inside
			// it.
			TextView text = (TextView) shadowOf(tabs.get(i)).getIndicatorAsView().findViewById(R.id.tabsText);
			assertEquals(activity.getString(labels[i]), text.getText().toString());
			Intent intent = shadowOf(tabs.get(i)).getContentAsIntent();
			// Each tab's content must be an Intent whose component is the screen SCREENS lists for
			// that index.
			assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
			// Robolectric's TabHost does not start tab activities: start each from its Intent.
			Activity screen = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class), intent).setup().get();
			assertFalse(screen.isFinishing());
		}
		LinearLayout ad = (LinearLayout) activity.findViewById(R.id.AdMoblinearLayout);
		// The banner is checked as the first child of the AdMob layout.
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void iconLayoutAddsTheThreeTabsWithIcons() {
		MainActivity activity = launch();
		activity.setTabsIconLayout();
		List<TabHost.TabSpec> tabs = tabs(activity);
		for (int i = 0; i < 3; i++) {
			// The test reads only the last three specs, the ones this call added, in order.
			TabHost.TabSpec tab = tabs.get(tabs.size() - 3 + i);
			assertNotNull(shadowOf(tab).getIndicatorIcon());
			assertEquals(SCREENS[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void menuShowsAboutOpensSetupAndAsksBeforeExit() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Items are looked up by the ids 0, 1 and 2: About, stores setup and exit.
		assertEquals(3, menu.size());

		activity.onOptionsItemSelected(menu.findItem(0));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		about.dismiss();

		activity.onOptionsItemSelected(menu.findItem(1));
		assertEquals(StoresSetActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.onOptionsItemSelected(menu.findItem(2));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The negative button closes the exit dialog without finishing the activity. Idling the
		// main looper lets the dismissal posted by the click run before isShowing is checked.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void firstBackShowsTheExitToast() {
		MainActivity activity = launch();
		// The fixed clock gives the back-press timing a known start. One press only shows
		// exit_confirm and leaves the activity running.
		SystemClock.setCurrentTimeMillis(1_000_000_000_000L);
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
