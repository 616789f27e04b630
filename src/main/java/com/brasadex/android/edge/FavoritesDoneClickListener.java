/*
 * When clicked, saves the chosen favorites through ChooseFavoritesActivity and then finishes that
 * activity.
 */
package com.brasadex.android.edge;

import android.view.View;

class FavoritesDoneClickListener implements View.OnClickListener {
	
	final ChooseFavoritesActivity activity;
	
	FavoritesDoneClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveFavorites();
		activity.finish();
	}
}
