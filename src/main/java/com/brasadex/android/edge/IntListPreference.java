package com.brasadex.android.edge;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference that stores the chosen value as an int, as EdgeService reads it. Values are
 * decoded as longs ("5", "0xff212121"), so ARGB colours above 0x7fffffff fit.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(toInt(value));
	}

	/**
	 * The entry value that equals the stored int, so the summary shows its entry.
	 */
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) return defaultReturnValue;
		int stored = getPersistedInt(0);
		for (CharSequence value : getEntryValues()) {
			if (toInt(value.toString()) == stored) return value.toString();
		}
		return String.valueOf(stored);
	}

	private static int toInt(String value) {
		return (int) Long.decode(value).longValue();
	}
}
