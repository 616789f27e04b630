/*
 * Shared helpers and edit-mode tests for EdgeService. The helpers read and write the default
 * preferences file, idle the main looper, and open activities with their AsyncTasks run inline.
 * They also tap and read GridView cells, wrap a context as the free edition, and fake a long press
 * and drag by calling the panel's drag listener directly. The tests open edit mode three ways: a
 * Message with what 1 on the service's messenger, a bind extra of 2, and the chooser's Rearrange
 * button through the launcher. Each then rearranges or removes items and checks what Done stores.
 */
package com.brasadex.android.edge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.graphics.Color;
import android.os.*;
import android.view.DragEvent;
import android.view.View;
import android.widget.*;
import com.brasadex.android.edge.pro.R;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Edit mode of the panel, opened by a message, a bind extra or a chooser's rearrange. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The file is the package name plus "_preferences", the one the tests seed and read.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    static Set<String> set(String... s) {
        // A HashSet makes comparisons ignore order, so stored entries are matched by content only.
        return new HashSet<>(Arrays.asList(s));
    }

    static Set<String> stored(String key) {
        return prefs().getStringSet(key, null);
    }

    /** Runs the posted work, layout included. */
    static void idle() {
        // Advancing the clock by 100 ms also runs work posted with a delay up to that long, not
        // just what is due now.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Opens a chooser with its AsyncTasks run in line, so their results are posted when idle. */
    static <T extends android.app.Activity> T open(Class<T> c) {
        // Background work runs on the calling thread, so each task's result is queued on the main
        // looper and applied by the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        T a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    static void tap(GridView grid, int position) {
        // getChildAt counts only laid-out cells, so the position is offset by the first visible
        // one; the id passed is the position too.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    static boolean checked(GridView grid, int position) {
        // The child index is the position itself, so this reads correctly only while the grid is
        // scrolled to the top.
        return grid.getChildAt(position).findViewById(R.id.check).getVisibility() == View.VISIBLE;
    }

    /** A context of the free edition, whose package ends in the free suffix. */
    static Context free(Context base) {
        // Only getPackageName is changed; every other call goes to base.
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return "com.brasadex.android.edge.free";
            }
        };
    }

    static EdgeService service(Intent intent) {
        // Only create runs; no start command is delivered.
        EdgeService s = Robolectric.buildService(EdgeService.class, intent).create().get();
        idle(); // the licence stand-in refuses: the watcher starts and the service stops itself
        return s;
    }

    /** Drops at x on the row, or on the Remove button that the drag shows. */
    static void longPressAndDrop(EdgeService s, LinearLayout row, int child, float x, boolean remove) {
        View v = row.getChildAt(child);
        // The long-click listener must report the press as consumed.
        assertTrue(shadowOf(v).getOnLongClickListener().onLongClick(v));
        // After DRAG_STARTED, the idle lets the Remove button be laid out so its position and
        // height can be read.
        drag(s, DragEvent.ACTION_DRAG_STARTED, 0, 0);
        idle();
        // A drop on Remove aims at the button's centre; otherwise y stays at 10 and x alone picks
        // the slot in the row.
        float y = remove ? s.removeButton.getY() + s.removeButton.getHeight() / 2f : 10;
        drag(s, DragEvent.ACTION_DRAG_LOCATION, x, y);
        drag(s, DragEvent.ACTION_DROP, x, y);
        idle();
    }

    static void drag(EdgeService s, int action, float x, float y) {
        // View keeps its drag listener in the private ListenerInfo with no getter, so the listener
        // is read by reflection.
        View.OnDragListener l = ReflectionHelpers.getField(
                ReflectionHelpers.getField(s.mainPanel, "mListenerInfo"), "mOnDragListener");
        // DragEvent has no public constructor or setters, so a pooled event is taken and its
        // action and coordinates are written directly.
        DragEvent e = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(e, "mAction", action);
        ReflectionHelpers.setField(e, "mX", x);
        ReflectionHelpers.setField(e, "mY", y);
        // Calling the listener skips real dispatch, so x and y are taken as panel coordinates.
        l.onDrag(s.mainPanel, e);
    }

    @Test
    public void messageOneEditsFavoritesByDragAndDoneSavesThem() throws Exception {
        prefs().edit().putStringSet("pref_favorites_set", set("a:A:0:0", "b:B:1:0", "Cy:123:2:1"))
                .putStringSet("pref_quick_settings_set", set("Wi-Fi:ic_qs_wifi_on:0")).commit();
        // The service starts with an empty intent, so edit mode comes only from the message below.
        EdgeService s = service(new Intent());
        List<Integer> replies = new ArrayList<>();
        Message m = Message.obtain(null, 1);
        // The reply handler records only each reply's what code.
        m.replyTo = new Messenger(new Handler(Looper.getMainLooper(), r -> replies.add(r.what)));
        EdgeService.messenger.send(m);
        idle();

        // Message what 1 opened the panel in favorites edit mode: red hint, recents and tiles
        // hidden, Done shown.
        assertTrue(s.mainPanel.isAttachedToWindow());
        TextView hint = s.mainPanel.findViewById(R.id.label_text);
        assertEquals(app().getString(R.string.hold_and_drag_icons_to_rearrange), hint.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        assertEquals(View.GONE, s.recentsScroll.getVisibility());
        assertEquals(View.GONE, s.quickSettingsScroll.getVisibility());
        assertEquals(View.VISIBLE, s.doneButton.getVisibility());
        // children: the favorites button, A, B, contact Cy (icon centres at 96, 160, 224)
        longPressAndDrop(s, s.favoritesLayout, 1, 170, false); // A past B
        longPressAndDrop(s, s.favoritesLayout, 3, 60, false); // then Cy to the front
        longPressAndDrop(s, s.favoritesLayout, 3, 60, true); // A onto Remove
        s.doneButton.performClick();
        idle();

        // Traced: the row starts [button, A, B, Cy]. A dropped at 170 lands after B at 160, giving
        // [B, A, Cy]. Cy dropped at 60 goes first, giving [Cy, B, A]. A, now child 3, is removed,
        // leaving Cy with order 0 and b with order 1.
        assertEquals(set("Cy:123:0:1", "b:B:1:0"), stored("pref_favorites_set"));
        assertFalse(s.mainPanel.isAttachedToWindow());
        assertEquals(View.VISIBLE, s.quickSettingsScroll.getVisibility()); // the stored tiles are back
        // Done sends a single reply, what 4, to the replyTo messenger.
        assertEquals(Arrays.asList(4), replies);
    }

    @Test
    public void bindExtraTwoEditsTiles() {
        prefs().edit().putStringSet("pref_quick_settings_set", set("Wi-Fi:ic_qs_wifi_on:0",
                "Bluetooth:ic_qs_bluetooth_on:1", "Sound:ic_qs_ring_vibrate:2")).commit();
        // The extra under the MSG key, 2, is read when the service is bound.
        ServiceController<EdgeService> c = Robolectric.buildService(EdgeService.class,
                new Intent().putExtra(app().getString(R.string.MSG), 2)).create();
        idle(); // the licence refusal comes first, as in service()
        // Binding after create and idle lets the refusal run first; the bind then opens tile edit
        // mode.
        EdgeService s = c.bind().get();
        idle();

        // Tile edit mode hides the apps card.
        assertEquals(View.GONE, s.appsCard.getVisibility());
        assertEquals(3, s.quickSettingsLayout.getChildCount()); // tiles 104 wide: centres 52, 156, 260
        longPressAndDrop(s, s.quickSettingsLayout, 0, 200, false); // Wi-Fi past Bluetooth
        longPressAndDrop(s, s.quickSettingsLayout, 2, 200, true); // Sound onto Remove
        s.doneButton.performClick();

        // Traced: [Wi-Fi, Bluetooth, Sound]. Wi-Fi dropped at 200, past 156 and before 260, gives
        // [Bluetooth, Wi-Fi, Sound]. Sound, as child 2, goes to Remove, and the two left are
        // renumbered 0 and 1.
        assertEquals(set("Bluetooth:ic_qs_bluetooth_on:0", "Wi-Fi:ic_qs_wifi_on:1"),
                stored("pref_quick_settings_set"));
    }

    @Test
    public void rearrangeFromTheChooserOpensEditModeThroughTheLauncher() {
        // Stores the value that pressing start leaves behind in StartTest, so the launcher is
        // built as after its first run.
        prefs().edit().putBoolean("pref_first_run_activity", false).commit();
        EdgeService s = service(new Intent());
        // A bind from the launcher to EdgeService receives this service's messenger binder, so the
        // launcher's messages reach the live service.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), EdgeService.class), EdgeService.messenger.getBinder());
        EdgeActivity launcher = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        idle();
        ListView list = launcher.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1); // "Quick settings"
        // Picking the item starts the chooser for a result, and that request's intent is used to
        // build the chooser.
        IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();

        ChooseQuickSettingsActivity chooser = Robolectric.buildActivity(
                ChooseQuickSettingsActivity.class, request.intent).setup().get();
        Button rearrange = chooser.findViewById(R.id.rearrange);
        assertEquals(View.VISIBLE, rearrange.getVisibility());
        rearrange.performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric doesn't pass results between activities, so the chooser's result code is
        // handed to the launcher by hand.
        shadowOf(launcher).receiveResult(request.intent, shadowOf(chooser).getResultCode(), null);
        idle();

        // The launcher's handling of that result put the service in tile edit mode: apps card
        // hidden, tiles shown.
        assertTrue(s.editMode);
        assertEquals(View.GONE, s.appsCard.getVisibility());
        assertEquals(View.VISIBLE, s.quickSettingsScroll.getVisibility());
    }
}
