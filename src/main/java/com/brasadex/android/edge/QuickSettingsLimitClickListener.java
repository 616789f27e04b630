/*
 * When clicked, saves the chosen quick settings, then ends ChooseQuickSettingsActivity through
 * finishWithResult with EdgeActivity.RESULT_REARRANGE.
 */
package com.brasadex.android.edge;

import android.view.View;

class QuickSettingsLimitClickListener implements View.OnClickListener {
	
	final ChooseQuickSettingsActivity activity;
	
	QuickSettingsLimitClickListener(ChooseQuickSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveSettings();
		activity.finishWithResult(EdgeActivity.RESULT_REARRANGE);
	}
}
