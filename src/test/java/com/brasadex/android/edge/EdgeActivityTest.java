/*
 * Drives EdgeActivity's settings screen under Robolectric against the app's default preference
 * file and the start and stop intents the shadow application records. The tests check four things:
 * start keeps a stored tile set, list rows open the three chooser activities, values picked in
 * dialogs reach a newly created service, and only user changes on a resumed screen restart the
 * service. The pick helper opens a list setting's dialog and taps one entry, idling the looper so
 * the dialog appears and its choice is stored.
 */
package com.brasadex.android.edge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.brasadex.android.edge.pro.R;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EdgeActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication sa = shadowOf(app);
	/**
	 * The package name plus _preferences is the default preference file, so the tests write the
	 * same values the settings fragment reads.
	 */
	final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences",
			Context.MODE_MULTI_PROCESS);
	final String tiles = app.getString(R.string.pref_quick_settings_set);

	static void assertService(Intent intent) {
		assertEquals(EdgeService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void startKeepsAStoredTileSet() {
		Set<String> stored = Collections.singleton("qs_wifi:ic_qs_wifi_on:0");
		prefs.edit().putStringSet(tiles, stored).commit();
		// With a tile set already stored, tapping start must leave that set unchanged rather than
		// replace it.
		Robolectric.buildActivity(EdgeActivity.class).setup().get().findViewById(R.id.start).performClick();
		assertEquals(stored, prefs.getStringSet(tiles, null));
	}

	ActivityController<EdgeActivity> settings() {
		// The first-run flag is stored as false before setup, and the tests then look for the
		// settings fragment under R.id.settings.
		prefs.edit().putBoolean(app.getString(R.string.pref_first_run_activity), false).commit();
		return Robolectric.buildActivity(EdgeActivity.class).setup();
	}

	static PreferenceFragment fragment(EdgeActivity a) {
		return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.settings);
	}

	@Test
	public void settingsListPreferencesOpenChoosersAndRestartServiceOnChange() {
		EdgeActivity a = settings().get();
		// Opening the settings screen starts EdgeService, and getNextStartedService consumes that
		// intent.
		assertService(sa.getNextStartedService());
		PreferenceFragment f = fragment(a);
		for (int id : new int[] {R.string.pref_launch_mode, R.string.pref_active_side,
				R.string.pref_hide_duplicates, R.string.pref_icon_margin, R.string.pref_text_size})
			assertTrue(f.findPreference(app.getString(id)) instanceof ListPreference);
		for (int id : new int[] {R.string.pref_vibrate, R.string.pref_time_date_battery,
				R.string.pref_media_buttons, R.string.pref_back_button, R.string.pref_power_button,
				R.string.pref_card_width_landscape_only, R.string.pref_show_edge_tabs,
				R.string.pref_use_12hour_format})
			assertTrue(f.findPreference(app.getString(id)) instanceof CheckBoxPreference);

		ListView list = f.getView().findViewById(android.R.id.list);
		Class<?>[] choosers = {ChooseFavoritesActivity.class, ChooseQuickSettingsActivity.class,
				EditAppIconsActivity.class};
		// The first three list rows are ProPreference items that open the favourites, tiles and
		// app icon choosers, in that order.
		for (int i = 0; i < 3; i++) {
			assertTrue(list.getAdapter().getItem(i) instanceof ProPreference);
			list.performItemClick(null, i, i);
			assertEquals(choosers[i].getName(), sa.getNextStartedActivity().getComponent().getClassName());
		}

		// Done in the tiles chooser restarts the service, which reads the new tile set when created.
		ChooseQuickSettingsActivity chooser = Robolectric.buildActivity(ChooseQuickSettingsActivity.class).setup().get();
		chooser.findViewById(R.id.done).performClick();
		// The chooser's own result code is handed back to the activity as if the chooser had
		// returned, and that stops the service.
		shadowOf(a).receiveResult(new Intent(app, ChooseQuickSettingsActivity.class),
				shadowOf(chooser).getResultCode(), null);
		assertService(sa.getNextStoppedService());

		// Cleared so that the next started service can only come from the checkbox change below.
		sa.clearStartedServices();
		CheckBoxPreference vibrate = (CheckBoxPreference) f.findPreference(app.getString(R.string.pref_vibrate));
		vibrate.setChecked(!vibrate.isChecked());
		assertService(sa.getNextStoppedService());
		assertService(sa.getNextStartedService());
	}

	/** Opens the setting of key from the settings list and taps item in its dialog. */
	static void pick(PreferenceFragment f, int key, int item) {
		ListView list = f.getView().findViewById(android.R.id.list);
		Preference p = f.findPreference(RuntimeEnvironment.getApplication().getString(key));
		// The list position of the preference is searched for rather than assumed, because adapter
		// rows need not follow the order of the keys.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper(); // the dialog is shown
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		ShadowLooper.idleMainLooper(); // its posted dismissal stores the value
	}

	@Test
	public void intSettingsPickedOnTheScreenReachTheRestartedService() {
		PreferenceFragment f = fragment(settings().get());
		pick(f, R.string.pref_recent_apps, 1); // 3
		pick(f, R.string.pref_card_color, 2); // Black, above 0x7fffffff
		assertService(sa.getNextStoppedService());

		// A fresh service reads the stored settings when it is created, so its static count and
		// card colour show what the dialogs saved.
		EdgeService s = Robolectric.buildService(EdgeService.class).create().get();
		assertEquals(3, EdgeService.recentAppsCount);
		assertEquals(0xff212121, s.appsCard.getCardBackgroundColor().getDefaultColor());
		// A newly built settings screen shows the picked entry as the summary.
		assertEquals("Black", fragment(settings().get())
				.findPreference(app.getString(R.string.pref_card_color)).getSummary());
	}

	@Test
	public void appWrittenKeysAndChangesWhileAwayDoNotRestartService() {
		ActivityController<EdgeActivity> c = settings();
		// Keys the app writes itself, stored with apply(), must not restart the service even while
		// the screen is resumed.
		prefs.edit().putBoolean(app.getString(R.string.pref_first_run_service), false)
				.putStringSet(app.getString(R.string.pref_favorites_set), Collections.singleton("a"))
				.putStringSet(tiles, Collections.singleton("b"))
				.putInt(app.getString(R.string.pref_rate_dialog_counter), 7).apply();
		// After pause, a user change to vibrate must not stop the service either;
		// getNextStoppedService returns null when no stop was recorded.
		c.pause();
		((CheckBoxPreference) fragment(c.get()).findPreference(app.getString(R.string.pref_vibrate)))
				.setChecked(false);
		assertNull(sa.getNextStoppedService());
	}
}
