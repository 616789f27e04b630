/*
 * Turns a broadcast carrying the "acc_back_pressed" action into a system-wide Back press,
 * performed by the accessibility service that created this receiver.
 */
package com.brasadex.android.edge;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver; performs a global BACK action through EdgeAccessibilityService when asked to
 */
class AccessibilityBackReceiver extends BroadcastReceiver
{
	final EdgeAccessibilityService service;
	
	
	AccessibilityBackReceiver(EdgeAccessibilityService service)
	{
		this.service = service;
	}
	
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals("acc_back_pressed")){
			service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
		}
	}
}
