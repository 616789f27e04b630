/*
 * Saves the chosen favorites through the owning ChooseFavoritesActivity, then closes that activity
 * when the view is clicked.
 */
package com.brasadex.android.edge;

import android.view.View;

class AppsDoneClickListener implements View.OnClickListener {
	
	final ChooseFavoritesActivity activity;
	
	AppsDoneClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveFavorites();
		activity.finish();
	}
}
