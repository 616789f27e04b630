/*
 * When clicked, saves the chosen quick settings through ChooseQuickSettingsActivity and then
 * finishes that activity.
 */
package com.brasadex.android.edge;

import android.view.View;

class QuickSettingsDoneClickListener implements View.OnClickListener {
	
	final ChooseQuickSettingsActivity activity;
	
	QuickSettingsDoneClickListener(ChooseQuickSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.saveSettings();
		activity.finish();
	}
}
