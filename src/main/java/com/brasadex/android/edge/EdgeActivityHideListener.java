/*
 * A click hides EdgeActivity's static first tip bubble with GONE, so it also stops taking layout
 * space.
 */
package com.brasadex.android.edge;

import android.view.View;

class EdgeActivityHideListener implements View.OnClickListener
{
	final EdgeActivity activity;
	
	EdgeActivityHideListener(EdgeActivity activity)
	{
		this.activity = activity;
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		EdgeActivity.tipBubble1.setVisibility(View.GONE);
	}
}
