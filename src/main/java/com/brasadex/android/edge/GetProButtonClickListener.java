package com.brasadex.android.edge;

/**
 * The get-pro button of EditAppIconsActivity.
 */
class GetProButtonClickListener extends GetProClickListener {

	GetProButtonClickListener(EditAppIconsActivity activity) {
		super(activity);
	}
}
