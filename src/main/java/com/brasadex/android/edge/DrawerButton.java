package com.brasadex.android.edge;

import android.content.Context;
import android.content.Intent;

/**
 * One cell of the app drawer: an installed app that select() launches.
 */
class DrawerButton
{
	final AppEntry entry;


	DrawerButton(AppEntry entry)
	{
		this.entry = entry;
	}


	/**
	 * Launches this button's app from the given context (the drawer activity).
	 * Does nothing when the app has no launch intent (e.g. it was uninstalled meanwhile).
	 */
	void select(Context context)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(entry.packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
