/*
 * Checks with Robolectric that EdgeAccessibilityService turns an acc_back_pressed broadcast into
 * one global back action while connected. It also checks that other actions, and any back
 * broadcast after unbinding, perform nothing.
 */
package com.brasadex.android.edge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EdgeAccessibilityServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ServiceController<EdgeAccessibilityService> c =
			Robolectric.buildService(EdgeAccessibilityService.class).create();

	void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcasts reach receivers through the main looper, so the looper is drained before a
		// test reads the recorded global actions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backBroadcastPerformsGlobalBackWhileConnected() {
		// create() only runs onCreate, so the connection callback is called by hand.
		c.get().onServiceConnected();
		send("acc_back_pressed");
		assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
				shadowOf(c.get()).getGlobalActionsPerformed());
	}

	@Test
	public void otherBroadcastsAndBackAfterUnbindDoNothing() {
		c.get().onServiceConnected();
		send("other_action");
		c.unbind();
		send("acc_back_pressed");
		assertTrue(shadowOf(c.get()).getGlobalActionsPerformed().isEmpty());
	}
}
