package com.brasadex.android.edge;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service that performs the global Back action when asked by broadcast, while the
 * user has it enabled.
 */
public class EdgeAccessibilityService extends AccessibilityService {

	private BroadcastReceiver backReceiver = new AccessibilityBackReceiver(this);

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		registerReceiver(backReceiver, new IntentFilter("acc_back_pressed"));
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterReceiver(backReceiver);
		return super.onUnbind(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
}
