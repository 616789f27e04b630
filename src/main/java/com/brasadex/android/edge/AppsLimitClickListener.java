/*
 * When clicked, saves the chosen favorites, then closes ChooseFavoritesActivity through
 * finishWithResult with EdgeActivity.RESULT_REARRANGE.
 */
package com.brasadex.android.edge;

import android.view.View;

class AppsLimitClickListener implements View.OnClickListener {
	
	final ChooseFavoritesActivity activity;
	
	AppsLimitClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveFavorites();
		activity.finishWithResult(EdgeActivity.RESULT_REARRANGE);
	}
}
