package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

/**
 * Toggles an app in the favorites of EditAppIconsActivity. The selected count is static and
 * shared with the activity.
 */
class AppIconClickListener implements AdapterView.OnItemClickListener {

	final EditAppIconsActivity activity;

	AppIconClickListener(EditAppIconsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry app = ((EditAppIconsActivity.AppListAdapter) parent.getAdapter()).getEntry(position);
		ImageView check = (ImageView) view.findViewById(R.id.check);
		if (app.selected) {
			app.selected = false;
			if (EditAppIconsActivity.selectedCount > 0) {
				EditAppIconsActivity.selectedCount--;
			}
			// Only the first favorite with the same package is removed.
			for (int i = 0; i < activity.favorites.size(); i++) {
				if (activity.favorites.get(i).packageName.equals(app.packageName)) {
					activity.favorites.remove(i);
					break;
				}
			}
			check.setVisibility(View.GONE);
		} else {
			// When the edition flag is 0, a sixth selection is refused.
			if ((EditAppIconsActivity.selectedCount > 4)
					&& (QuickSettingsActions.getEditionFlag(EditAppIconsActivity.appContext) == 0)) {
				app.selected = false;
				check.setVisibility(View.GONE);
				activity.showProMessage();
			} else {
				app.selected = true;
				EditAppIconsActivity.selectedCount++;
				boolean alreadySelected = false;
				for (int i = 0; i < activity.favorites.size(); i++) {
					if (activity.favorites.get(i).packageName.equals(app.packageName)) {
						alreadySelected = true;
					}
				}
				if (!alreadySelected) {
					activity.favorites.add(app);
				}
				check.setVisibility(View.VISIBLE);
			}
		}
	}
}
