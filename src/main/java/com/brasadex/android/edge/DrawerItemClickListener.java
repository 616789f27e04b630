/*
 * Handles a tap on a navigation drawer entry: the tapped button acts on the shared
 * drawerSelection, then the drawer activity closes with a fade.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;

import com.brasadex.android.edge.pro.R;

/**
 * Implementation of OnItemClickListener; handles the clicking of any entry in the navigation drawer
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener
{
	final DrawerActivity activity;
	
	
	DrawerItemClickListener(DrawerActivity activity)
	{
		this.activity = activity;
	}


	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		DrawerButton button = ((DrawerActivity.DrawerAdapter) adapterView.getAdapter()).getButton(position);
		button.select(DrawerActivity.drawerSelection);
		
		activity.finish();
		// Called right after finish() so the fade animations replace the default exit transition.
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
