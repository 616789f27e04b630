package com.brasadex.android.edge;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.brasadex.android.edge.pro.R;

/**
 * Opens the store page of the pro edition, from a button or a dialog button.
 */
class GetProClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final Activity activity;

	GetProClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		QuickSettingsActions.openStorePage(activity, "com.brasadex.android.edge." + activity.getString(R.string.p));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onClick(null);
	}
}
