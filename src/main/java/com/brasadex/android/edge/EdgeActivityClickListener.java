/*
 * A click saves the activity's quick settings, then ends its intro.
 */
package com.brasadex.android.edge;

import android.view.View;

class EdgeActivityClickListener implements View.OnClickListener
{
	final EdgeActivity activity;
	
	EdgeActivityClickListener(EdgeActivity activity)
	{
		this.activity = activity;
	}



	@Override
	public void onClick(View v)
	{
		activity.saveQuickSettings();
		activity.finishIntro();
	}
}
