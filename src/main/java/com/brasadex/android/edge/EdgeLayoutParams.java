package com.brasadex.android.edge;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * WindowManager.LayoutParams of a thin touch window on a screen edge
 */
public class EdgeLayoutParams extends WindowManager.LayoutParams
{
	/**
	 * @param width - The window's width, its touch depth from the edge
	 * @param height - The window's height
	 * @param y - The window's distance from the top of the screen
	 * @param gravity - The edge, Gravity.LEFT or Gravity.RIGHT
	 */
	public EdgeLayoutParams(int width, int height, int y, int gravity)
	{
		this.width = width;
		this.height = height;
		this.y = y;
		// The same overlay window type as the panel, but it neither dims nor takes key input.
		type = WindowManager.LayoutParams.TYPE_PHONE;
		flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		format = PixelFormat.TRANSLUCENT;
		this.gravity = gravity | Gravity.TOP;
	}
}
