package com.brasadex.android.edge;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * WindowManager.LayoutParams specific to the Edge overlay
 */
public class OverlayLayoutParams extends WindowManager.LayoutParams
{
	/**
	 * Default constructor; sets the initial parameters for the OverlayView
	 * 
	 * @param width - The newly-created OverlayView's width
	 * @param height - The newly-created OverlayView's height
	 */
	public OverlayLayoutParams(int width, int height)
	{
		this.width = width;
		this.height = height;
		// TYPE_PHONE puts the overlay above ordinary app windows; this needs the overlay window
		// permission.
		type = WindowManager.LayoutParams.TYPE_PHONE;
		// NOT_FOCUSABLE leaves key input with the app below, and WATCH_OUTSIDE_TOUCH reports
		// outside touches as ACTION_OUTSIDE.
		flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		format = PixelFormat.TRANSLUCENT;
		gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// With FLAG_DIM_BEHIND, 0.85 darkens everything behind the overlay.
		dimAmount = 0.85f;
	}
}
