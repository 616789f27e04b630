package com.brasadex.android.edge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.brasadex.android.edge.pro.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The launcher: a first-run intro, then the settings screen (SettingsFragment on
 * R.xml.preferences). While the settings screen is shown it stays bound to EdgeService, so a
 * "rearrange" result (16) from a chooser can send the service into edit mode.
 */
public class EdgeActivity extends Activity {

	static final int REQUEST_FAVORITES = 1;
	static final int REQUEST_QUICK_SETTINGS = 2;
	static final int REQUEST_APP_ICONS = 3;
	/** Result code of the choosers' rearrange buttons. */
	static final int RESULT_REARRANGE = 16;

	static View tipBubble1;

	private SharedPreferences prefs;
	private Messenger serviceMessenger;
	private boolean serviceBound;
	// The service answers with codes 4 (editing finished) and 13 (first use); none needs action.
	private final Messenger replyMessenger = new Messenger(new Handler());

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			serviceMessenger = new Messenger(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceMessenger = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file PreferenceManager's default preferences use, so the settings screen and the
		// rest of the app share it.
		prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);

		if (prefs.getBoolean(getString(R.string.pref_first_run_activity), true)) {
			setContentView(R.layout.activity_edge_intro);
			tipBubble1 = findViewById(R.id.tip_bubble1);
			tipBubble1.setOnClickListener(new EdgeActivityHideListener(this));
			findViewById(R.id.start).setOnClickListener(new EdgeActivityClickListener(this));
		} else {
			// Keeps the panel running once the app has been opened, e.g. after a reboot.
			startService(new Intent(this, EdgeService.class));
			showSettings();
		}
	}

	@Override
	protected void onDestroy() {
		if (serviceBound) {
			unbindService(connection);
			serviceBound = false;
		}
		super.onDestroy();
	}

	/**
	 * Stores a default tile set, the first four tiles as "key:iconName:order", unless one is
	 * already stored.
	 */
	final void saveQuickSettings() {
		Set<String> stored = prefs.getStringSet(getString(R.string.pref_quick_settings_set), null);
		if (stored != null && stored.size() > 0) return;
		String[] keys = getResources().getStringArray(R.array.quick_setting_keys);
		String[] icons = getResources().getStringArray(R.array.quick_setting_icons);
		Set<String> settingsSet = new LinkedHashSet<String>();
		for (int i = 0; i < 4; i++) {
			settingsSet.add(keys[i] + ":" + icons[i] + ":" + i);
		}
		prefs.edit().putStringSet(getString(R.string.pref_quick_settings_set), settingsSet).apply();
	}

	final void finishIntro() {
		prefs.edit().putBoolean(getString(R.string.pref_first_run_activity), false).apply();
		startService(new Intent(this, EdgeService.class));
		showSettings();
	}

	private void showSettings() {
		setContentView(R.layout.activity_edge_settings);
		bindEdgeService();
	}

	private void bindEdgeService() {
		serviceBound = bindService(new Intent(this, EdgeService.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * EdgeService reads its preferences only in onCreate. A bound service outlives stopService,
	 * so the binding is dropped first and made again on the new instance.
	 */
	final void restartService() {
		if (serviceBound) {
			unbindService(connection);
			serviceBound = false;
			serviceMessenger = null;
		}
		stopService(new Intent(this, EdgeService.class));
		startService(new Intent(this, EdgeService.class));
		bindEdgeService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_REARRANGE) {
			// The tiles chooser's Done stores a new tile set, which EdgeService reads when created.
			if (requestCode == REQUEST_QUICK_SETTINGS) restartService();
			return;
		}
		if (requestCode == REQUEST_FAVORITES) {
			sendToService(1);
		} else if (requestCode == REQUEST_QUICK_SETTINGS) {
			sendToService(2);
		}
	}

	/**
	 * Codes 1 and 2 open the panel in edit mode for favorites and quick settings.
	 */
	private void sendToService(int what) {
		if (serviceMessenger == null) return;
		Message msg = Message.obtain(null, what);
		msg.replyTo = replyMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings screen. Its listener is registered only while it is resumed, after
	 * addPreferencesFromResource has stored the defaults, so only the user's changes restart the
	 * service.
	 */
	public static class SettingsFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener {

		private SharedPreferences prefs;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			prefs = getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences",
					Context.MODE_MULTI_PROCESS);
		}

		@Override
		public void onResume() {
			super.onResume();
			prefs.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The app writes these itself (the choosers, the intro and EdgeService); they are not
			// settings.
			if (key == null || key.startsWith("pref_first_run_") || key.endsWith("_set")
					|| key.equals(getString(R.string.pref_rate_dialog_counter))) {
				return;
			}
			((EdgeActivity) getActivity()).restartService();
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
			String key = preference.getKey();
			if (getString(R.string.settings_key_favorites).equals(key)) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), ChooseFavoritesActivity.class), REQUEST_FAVORITES);
			} else if (getString(R.string.settings_key_quick_settings).equals(key)) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), ChooseQuickSettingsActivity.class),
						REQUEST_QUICK_SETTINGS);
			} else if (getString(R.string.settings_key_app_icons).equals(key)) {
				getActivity().startActivityForResult(
						new Intent(getActivity(), EditAppIconsActivity.class), REQUEST_APP_ICONS);
			} else {
				return super.onPreferenceTreeClick(screen, preference);
			}
			return true;
		}
	}
}
