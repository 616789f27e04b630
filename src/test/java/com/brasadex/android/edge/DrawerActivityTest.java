/*
 * Robolectric tests that open DrawerActivity the way the panel does. An EdgeService is built and
 * registered as the answer to binds, so the activity's bindService reaches it, and the intent its
 * drawer button starts is replayed into the activity. Apps are installed as launcher activities in
 * the shadow package manager. The tests check label order, the launch of a tapped app, the fade
 * transition on closing, and unbinding on destroy.
 */
package com.brasadex.android.edge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.brasadex.android.edge.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
	/**
	 * JUnit makes a new instance for each test, so these shadows are fetched afresh each time.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication sa = shadowOf(app);
	final ShadowPackageManager pm = shadowOf(app.getPackageManager());

	void install(String pkg, String label) throws Exception {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		// The MAIN and LAUNCHER filter added below is what makes the activity appear as a launcher
		// entry, with this label.
		pm.addActivityIfNotPresent(c).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(c, filter);
	}

	/** Opens the drawer with the panel's drawer button, as a bound EdgeService. */
	ActivityController<DrawerActivity> open() {
		EdgeService service = Robolectric.buildService(EdgeService.class).create().get();
		// Any bind to EdgeService now receives the binder from this service's onBind.
		sa.setComponentNameAndServiceForBindService(new ComponentName(app, EdgeService.class),
				service.onBind(new Intent(app, EdgeService.class)));
		// Work posted while the service was created runs first, so after the clear the only
		// started activity is the one the drawer button launches.
		ShadowLooper.idleMainLooper();
		sa.clearNextStartedActivities();
		service.appDrawerButton.performClick();
		Intent intent = sa.getNextStartedActivity();
		assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<DrawerActivity> c = Robolectric.buildActivity(DrawerActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	static void tap(DrawerActivity d, String label) {
		GridView grid = d.findViewById(R.id.drawer_grid);
		// Every cell whose label matches is clicked, with its position passed as both position and
		// id; a label that matches nothing clicks nothing.
		for (int i = 0; i < grid.getCount(); i++)
			if (((DrawerActivity.DrawerAdapter) grid.getAdapter()).getButton(i).entry.label.equals(label))
				grid.performItemClick(null, i, i);
	}

	static void assertClosedWithFade(DrawerActivity d) {
		assertTrue(d.isFinishing());
		assertEquals(R.anim.fade_in, shadowOf(d).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.fade_out, shadowOf(d).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void listsAppsInOrderTapLaunchesAndClosesAndBindsEdgeService() throws Exception {
		install("org.beta", "beta");
		install("org.gamma", "Gamma");
		install("org.alpha", "Alpha");
		ActivityController<DrawerActivity> c = open();
		DrawerActivity d = c.get();
		// The shared messengers match, which shows the activity bound and handed its messenger to
		// the service.
		assertEquals(DrawerActivity.replyMessenger, EdgeService.clientMessenger);
		assertTrue(d.serviceBound);

		GridView grid = d.findViewById(R.id.drawer_grid);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++)
			labels.add(((DrawerActivity.DrawerAdapter) grid.getAdapter()).getButton(i).entry.label);
		assertTrue(labels.containsAll(Arrays.asList("Alpha", "beta", "Gamma")));
		List<String> sorted = new ArrayList<>(labels);
		// Case-insensitive order puts beta between Alpha and Gamma, whereas a plain sort would put
		// the lowercase label last.
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, labels);

		tap(d, "beta");
		assertEquals("org.beta", sa.getNextStartedActivity().getComponent().getPackageName());
		assertClosedWithFade(d);
		c.destroy();
		assertFalse(d.serviceBound);
		// Destroying the activity releases its one service connection.
		assertEquals(1, sa.getUnboundServiceConnections().size());
	}

	@Test
	public void tapOnAnAppNoLongerLaunchableLaunchesNothingButCloses() throws Exception {
		install("org.gone", "Gone");
		DrawerActivity d = open().get();
		// The filter is cleared after the drawer has loaded, so Gone is still listed but no longer
		// resolves as a launcher activity.
		pm.clearIntentFilterForActivity(new ComponentName("org.gone", "org.gone.Main"));
		tap(d, "Gone");
		assertNull(sa.getNextStartedActivity());
		assertClosedWithFade(d);
	}
}
