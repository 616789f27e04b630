/*
 * Toggles a tapped app row, keeping the AppEntry's checked flag, the shared checkedAppCount, the
 * activity's favorites list and the check mark in step. Each scan of favorites checks the type
 * first, so ContactEntry items sharing the same list are skipped.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

class FavoriteAppClickListener implements AdapterView.OnItemClickListener {
	
	final ChooseFavoritesActivity activity;
	
	FavoriteAppClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry app = ((ChooseFavoritesActivity.AppAdapter) parent.getAdapter()).getApp(position);
		ImageView check = (ImageView) view.findViewById(R.id.check);
		if (app.checked) {
			app.checked = false;
			if (ChooseFavoritesActivity.checkedAppCount > 0) {
				ChooseFavoritesActivity.checkedAppCount--;
			}
			for (int i = 0; i < activity.favorites.size(); i++) {
				// Only the first entry with a matching package is removed, and the loop stops so
				// shifted indices are never read.
				if ((activity.favorites.get(i) instanceof AppEntry) &&
						(((AppEntry) activity.favorites.get(i)).packageName.equals(app.packageName))) {
					activity.favorites.remove(i);
					break;
				}
			}
			check.setVisibility(View.GONE);
		} else {
			// Edition 0 refuses a check once more than four apps are counted, for example five,
			// and shows the pro message instead.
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
				// The scan keeps going after a match; it only decides whether the app still has to
				// be added.
				for (int i = 0; i < activity.favorites.size(); i++) {
					if ((activity.favorites.get(i) instanceof AppEntry) &&
							(((AppEntry) activity.favorites.get(i)).packageName.equals(app.packageName))) {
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
