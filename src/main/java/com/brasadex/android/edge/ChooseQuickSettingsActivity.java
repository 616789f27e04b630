/*
 * Shows a four-column grid of every tile built from the two string arrays, marks the stored ones
 * as checked, and keeps the checked tiles in selectedItems in their stored order. onResume reloads
 * all of this from preferences each time the activity resumes, so the grid, the checked flags and
 * selectedCount start fresh. The grid listener and the three button listeners are given this
 * activity, and selectedItems, saveSettings, finishWithResult and showProDialog are
 * package-visible for their use. appContext and selectedCount are static, so other classes can
 * read them without a reference to the activity.
 */
package com.brasadex.android.edge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.android.edge.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user choose the quick-settings tiles of the panel. The grid offers every tile that
 * QuickSettingsActions.handleTileClick knows; the chosen ones are stored as "key:iconName:order"
 * strings, the format EdgeService.loadQuickSettingsPrefs reads back.
 */
public class ChooseQuickSettingsActivity extends Activity {

	/**
	 * Set to this activity in onCreate; being static, it holds the latest instance.
	 */
	static Context appContext;
	/**
	 * Count of checked tiles, recounted in onResume from the stored set.
	 */
	static int selectedCount;

	/**
	 * Checked tiles in panel order; saveSettings writes the tile at index i with order i.
	 */
	List<QuickSettingItem> selectedItems;

	private SharedPreferences prefs;
	private GridView gridView;
	private List<QuickSettingItem> tiles;
	private RelativeLayout.LayoutParams iconLayoutParams;
	private AbsListView.LayoutParams itemLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_quick_settings);
		appContext = this;
		// Same file as the default shared preferences, shared with EdgeService.
		prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		int screenWidth = QuickSettingsActions.getScreenWidth(appContext);
		int iconSize = QuickSettingsActions.getIconSizeForDensity(appContext);
		// Every icon view shares this one LayoutParams, square at the density-dependent icon size
		// and centred in its cell.
		iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Square cells a quarter of the screen wide, four across.
		itemLayoutParams = new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4);
		gridView = (GridView) findViewById(R.id.gridview);

		Button done = (Button) findViewById(R.id.done);
		Button rearrange = (Button) findViewById(R.id.rearrange);
		Button getPro = (Button) findViewById(R.id.get_pro);
		// Edition flag 1 hides the get-pro button.
		if (QuickSettingsActions.getEditionFlag(appContext) == 1) {
			getPro.setVisibility(View.GONE);
		}
		// The rearrange button stays hidden until the intro has cleared the first-run flag.
		if (prefs.getBoolean(getString(R.string.pref_first_run_activity), true)) {
			rearrange.setVisibility(View.GONE);
		}
		done.setOnClickListener(new QuickSettingsDoneClickListener(this));
		rearrange.setOnClickListener(new QuickSettingsLimitClickListener(this));
		getPro.setOnClickListener(new GetProClickListener(this));
	}

	/**
	 * Rebuilds the grid and the selected list from preferences on every resume, so the count is
	 * reset here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// loadTiles builds new tiles, so every checked flag starts false and only stored keys are
		// checked again.
		selectedCount = 0;
		tiles = loadTiles();
		selectedItems = new ArrayList<>();
		Set<String> settingsSet = prefs.getStringSet(getString(R.string.pref_quick_settings_set), null);
		if (settingsSet != null && settingsSet.size() > 0) {
			// The order field runs 0..n-1, so each stored tile lands in its own slot.
			QuickSettingItem[] stored = new QuickSettingItem[settingsSet.size()];
			for (String s : settingsSet) {
				// "k:i:2" puts the tile with key k into slot 2; the stored icon name is not read
				// here, because the icon comes from the tile found by key.
				String[] keyIconOrder = s.split(":");
				QuickSettingItem item = findTile(keyIconOrder[0]);
				item.checked = true;
				selectedCount++;
				stored[Integer.valueOf(keyIconOrder[2])] = item;
			}
			// The array is filled by order field, so selectedItems follows the saved order rather
			// than the set's iteration order.
			Collections.addAll(selectedItems, stored);
		}
		// A new adapter on each resume, over the freshly loaded tiles.
		gridView.setAdapter(new ChooseAppAdapter(tiles));
		gridView.setOnItemClickListener(new ChooseQuickSettingsItemClickListener(this));
	}

	/**
	 * Every tile of R.array.quick_setting_keys with the drawable named at the same index of
	 * R.array.quick_setting_icons.
	 */
	private List<QuickSettingItem> loadTiles() {
		Resources res = getResources();
		String[] keys = res.getStringArray(R.array.quick_setting_keys);
		String[] icons = res.getStringArray(R.array.quick_setting_icons);
		List<QuickSettingItem> list = new ArrayList<>();
		for (int i = 0; i < keys.length; i++) {
			QuickSettingItem item = new QuickSettingItem();
			item.key = keys[i];
			item.iconName = icons[i];
			// getIdentifier finds the drawable by its name among this package's resources.
			item.icon = res.getDrawable(res.getIdentifier(icons[i], "drawable", getPackageName()));
			list.add(item);
		}
		return list;
	}

	/**
	 * Linear search of the current tiles by key; returns null when no tile has that key.
	 */
	private QuickSettingItem findTile(String key) {
		for (QuickSettingItem tile : tiles) {
			if (tile.key.equals(key)) return tile;
		}
		return null;
	}

	/**
	 * Stores the selected tiles in their list order, renumbered 0..n-1.
	 */
	final void saveSettings() {
		// A LinkedHashSet keeps insertion order, although readers rebuild the order from the order
		// field.
		Set<String> settingsSet = new LinkedHashSet<>();
		int order = 0;
		for (QuickSettingItem item : selectedItems) {
			// With three selected tiles, the orders written are 0, 1 and 2, whatever orders they
			// had when loaded.
			settingsSet.add(item.key + ":" + item.iconName + ":" + order);
			order++;
		}
		prefs.edit().putStringSet(getString(R.string.pref_quick_settings_set), settingsSet).apply();
	}

	final void finishWithResult(int resultCode) {
		// The result data is an empty Intent; EdgeActivity acts only on the result code.
		setResult(resultCode, new Intent());
		finish();
	}

	final void showProDialog() {
		// The positive button opens the pro store page through GetProClickListener, and the
		// negative one only dismisses the dialog.
		new AlertDialog.Builder(this, R.style.MaterialDialogStyle)
				.setMessage(R.string.quick_settings_pro)
				.setPositiveButton(R.string.get_pro, new GetProClickListener(this))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	// holder to avoid findViewById() calls for each grid item
	class ViewHolder {
		ImageView iconImage;
		ImageView checkImage;
		TextView labelText;
	}

	class ChooseAppAdapter extends BaseAdapter {

		private List<QuickSettingItem> items;

		ChooseAppAdapter(List<QuickSettingItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid.
			return items != null ? items.size() : 0;
		}

		public QuickSettingItem getQuickSetting(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getQuickSetting(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			QuickSettingItem item = getQuickSetting(position);
			ViewHolder holder;
			// A cell is inflated and set up only when no recycled view is passed in; a recycled
			// view carries its ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.app_icon, parent, false);
				holder.checkImage = (ImageView) view.findViewById(R.id.check);
				holder.iconImage = (ImageView) view.findViewById(R.id.icon);
				holder.iconImage.setLayoutParams(iconLayoutParams);
				holder.labelText = (TextView) view.findViewById(R.id.label);
				view.setLayoutParams(itemLayoutParams);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.iconImage.setImageDrawable(item.icon);
			// The check mark is set on every bind because a recycled cell keeps the previous
			// tile's visibility.
			holder.checkImage.setVisibility(item.checked ? View.VISIBLE : View.GONE);
			// The label shows the key itself.
			holder.labelText.setText(item.key);
			return view;
		}
	}
}
