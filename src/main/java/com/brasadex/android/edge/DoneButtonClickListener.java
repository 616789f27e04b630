/*
 * Done button of EditAppIconsActivity: stores the chosen favorites, then closes the activity.
 */
package com.brasadex.android.edge;

import android.view.View;

class DoneButtonClickListener implements View.OnClickListener {

	final EditAppIconsActivity activity;

	DoneButtonClickListener(EditAppIconsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveFavorites();
		activity.finish();
	}
}
