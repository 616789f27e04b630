/*
 * Toggles a tapped app row, keeping the AppEntry's checked flag, the shared static
 * ChooseFavoritesActivity.checkedAppCount, the activity's favorites list and the row's check mark
 * in step. Favorites are matched by package name, so this listener never adds a second entry for
 * the same package.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

class AppsItemClickListener implements AdapterView.OnItemClickListener {
	
	final ChooseFavoritesActivity activity;
	
	AppsItemClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry app = ((ChooseFavoritesActivity.AppAdapter) parent.getAdapter()).getApp(position);
		ImageView check = (ImageView) view.findViewById(R.id.check);
		if (app.checked) {
			app.checked = false;
			// Keeps the shared count from dropping below zero.
			if (ChooseFavoritesActivity.checkedAppCount > 0) {
				ChooseFavoritesActivity.checkedAppCount--;
			}
			for (int i = 0; i < activity.favorites.size(); i++) {
				if (((AppEntry) activity.favorites.get(i)).packageName.equals(app.packageName)) {
					// The loop breaks right after the removal, so the indices that shift down are
					// never read.
					activity.favorites.remove(i);
					break;
				}
			}
			check.setVisibility(View.GONE);
		} else {
			// In edition 0 a sixth app is refused: with five counted, 5 > 4 holds, the row stays
			// unchecked and the pro message shows instead.
			if ((ChooseFavoritesActivity.checkedAppCount > 4)
					&& (QuickSettingsActions.getEditionFlag(ChooseFavoritesActivity.activityContext) == 0)) {
				// free version handling
				app.checked = false;
				check.setVisibility(View.GONE);
				activity.showProMessage();
			} else {
				app.checked = true;
				ChooseFavoritesActivity.checkedAppCount++;

				boolean alreadyChecked = false;
				for (int i = 0; i < activity.favorites.size(); i++) {
					if (((AppEntry) activity.favorites.get(i)).packageName.equals(app.packageName)) {
						alreadyChecked = true;
					}
				}
				if (!alreadyChecked) {
					activity.favorites.add(app);
				}
				check.setVisibility(View.VISIBLE);
			}
		}
		return;
		
	}
}
