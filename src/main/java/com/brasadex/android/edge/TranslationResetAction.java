/*
 * Runnable run when slideOutDown ends; it sets the view's vertical translation to minus offset dp,
 * converted through dpToPx.
 */
package com.brasadex.android.edge;

import android.content.Context;
import android.view.View;

final class TranslationResetAction implements Runnable {
	
	final View view;
	final Context context;
	final int offset;
	
	TranslationResetAction(View view, Context context, int offset) {
		this.view = view;
		this.context = context;
		this.offset = offset;
	}
	
	@Override
	public void run() {
		view.setTranslationY(QuickSettingsActions.dpToPx(context, -offset));
	}
}
