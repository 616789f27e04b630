/*
 * Gives a preference the app's primary colour on its title whenever its row is bound, and
 * otherwise keeps the default Preference behaviour.
 */
package com.brasadex.android.edge;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brasadex.android.edge.pro.R;

public class ProPreference extends Preference {
	/**
	 * The context the preference was built with, kept so onBindView can read colour resources.
	 */
	Context context;

	public ProPreference(Context context) {
		super(context);
		this.context = context;
	}

	public ProPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ProPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Runs on every bind, so recycled rows get the colour back as well.
		titleView.setTextColor(context.getResources().getColor(R.color.color_primary));
	}
}
