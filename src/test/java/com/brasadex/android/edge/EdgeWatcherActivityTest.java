/*
 * Drives EdgeWatcherActivity through the intents the app sends it: the licence dialog after a
 * refused check, the rating prompt counted by panel hides, screen capture, the camera permission
 * request and the assist action. Helpers build the service or a watcher and take the latest
 * started activity, clearing the rest so each read sees only newer starts. They also collect the
 * actions of the MESSAGE_FROM_WATCHER broadcasts the watcher sends back. Tests chain these steps:
 * the service's start yields a CHECK_LICENSE intent, which is handed to a new watcher whose dialog
 * buttons are then pressed.
 */
package com.brasadex.android.edge;

import static android.support.v7.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import com.brasadex.android.edge.pro.R;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EdgeWatcherActivityTest {
    /**
     * A is the action prefix that sent() strips from each message; STORE is the store URI that
     * both Get Pro and Rate open.
     */
    static final String A = "com.brasadex.android.edge.action.", STORE = "market://details?id=" + "com.brasadex.android.edge.pro";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication sa = shadowOf(app);

    /** EdgeService as the app starts it; the stand-in refuses its licence check. */
    EdgeService service() {
        // Idling after create runs the work the service posts, so its CHECK_LICENSE start is
        // already queued when this returns.
        EdgeService s = Robolectric.buildService(EdgeService.class).create().get();
        ShadowLooper.idleMainLooper();
        return s;
    }

    /** The activity the app started last. */
    Intent started() {
        // Takes the most recent pending start, or null if there is none. Clearing the queue
        // afterwards means each later call sees only starts made after this one.
        Intent i = sa.getNextStartedActivity();
        sa.clearNextStartedActivities();
        return i;
    }

    EdgeWatcherActivity watcher(Intent i) {
        // setup runs the activity from create through resume, during which the watcher acts on its
        // intent.
        return Robolectric.buildActivity(EdgeWatcherActivity.class, i).setup().get();
    }

    AlertDialog dialog(Intent i) {
        watcher(i);
        // The watcher's dialog is read as the latest one shown, since watcher() returns only the
        // activity.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String text(AlertDialog d, int id) {
        // AlertDialog's button constants are negative and view ids are positive, so the sign picks
        // a button or a view.
        View v = id < 0 ? d.getButton(id) : d.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling lets the broadcasts and starts posted by the click happen before they are read.
        ShadowLooper.idleMainLooper();
    }

    /** The actions of the messages the watcher sent to the service. */
    List<String> sent() {
        ShadowLooper.idleMainLooper();
        List<String> l = new ArrayList<>();
        // The broadcast list is not cleared here, so it holds every message since the test began;
        // the action prefix is stripped from each.
        for (Intent i : sa.getBroadcastIntents())
            if (i.getAction().endsWith("MESSAGE_FROM_WATCHER")) l.add(i.getStringExtra("action").replace(A, ""));
        return l;
    }

    boolean finished() {
        // The watcher is read through the static appContext field, since dialog() returns only the
        // dialog.
        return ((Activity) EdgeWatcherActivity.appContext).isFinishing();
    }

    @Test
    public void refusedLicenceOffersGetProAndCancel() {
        service();
        Intent i = started();
        assertEquals(A + "CHECK_LICENSE", i.getAction());
        // The first check carries RETRY 0, which goes with the plain unlicensed message below.
        assertEquals(0, i.getIntExtra("RETRY", -1));
        AlertDialog d = dialog(i);
        assertEquals("License issue", text(d, R.id.alertTitle));
        assertEquals(app.getString(R.string.unlicensed_dialog_message), text(d, R.id.get_pro_text));
        assertEquals("Get Pro", text(d, BUTTON_POSITIVE));
        assertEquals("Cancel", text(d, BUTTON_NEGATIVE));
        press(d, BUTTON_POSITIVE);
        // Get Pro opens the store page and finishes the watcher.
        assertEquals(STORE, started().getDataString());
        assertTrue(finished());

        // A second watcher built from the same intent covers Cancel, which asks the service to
        // close.
        press(dialog(i), BUTTON_NEGATIVE);
        assertEquals(List.of("CLOSE_SERVICE"), sent());
        assertTrue(finished());
    }

    @Test
    public void retryCodeOffersRetryThatChecksAgain() {
        service();
        // As LicenseCheckRunnable builds it for the retry code 291.
        AlertDialog d = dialog(started().putExtra("RETRY", 1));
        assertEquals(app.getString(R.string.unlicensed_dialog_retry_message), text(d, R.id.get_pro_text));
        assertEquals("Retry", text(d, BUTTON_POSITIVE));
        // Retry restarts EdgeService and tells it to check again. The check is refused once more,
        // so a new CHECK_LICENSE start follows.
        press(d, BUTTON_POSITIVE);
        assertEquals(EdgeService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        assertEquals(List.of("RETRY_CHECK_LICENSE"), sent());
        assertEquals(A + "CHECK_LICENSE", started().getAction());
        assertTrue(finished());
    }

    /** A service whose stored counter is one hide short of the rate prompt, hidden once more. */
    EdgeService hundredthHide() {
        // The counter is seeded at 98 directly in the default preferences file.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putInt(app.getString(R.string.pref_rate_dialog_counter), 98).commit();
        EdgeService s = service(); // the refused licence check hides the panel: 99
        // Drops the CHECK_LICENSE start, so the next started() sees only what the hide brings.
        started();
        // This hide takes the counter to 100.
        s.hidePanel();
        return s;
    }

    @Test
    public void hundredthHideAsksForRatingAndRateOpensStore() {
        hundredthHide();
        Intent i = started();
        assertEquals(A + "RATE_DIALOG", i.getAction());
        AlertDialog d = dialog(i);
        assertEquals("Rate this app", text(d, R.id.alertTitle));
        assertEquals("Rate", text(d, BUTTON_POSITIVE));
        assertEquals("Later", text(d, BUTTON_NEGATIVE));
        assertEquals("Don't ask again", text(d, BUTTON_NEUTRAL));
        assertEquals(0xff9e9e9e, d.getButton(BUTTON_NEUTRAL).getCurrentTextColor());
        press(d, BUTTON_POSITIVE);
        assertEquals(STORE, started().getDataString());
        // Rate opens the store and also tells the service to drop the prompt.
        assertEquals(List.of("CANCEL_RATE_DIALOG"), sent());
        assertTrue(finished());
    }

    @Test
    public void laterOnlyCloses() {
        hundredthHide();
        // Later neither messages the service nor starts anything.
        press(dialog(started()), BUTTON_NEGATIVE);
        assertTrue(finished());
        assertEquals(List.of(), sent());
        assertNull(started());
    }

    @Test
    public void dontAskAgainStopsTheRatePrompt() {
        EdgeService s = hundredthHide();
        press(dialog(started()), BUTTON_NEUTRAL);
        assertEquals(List.of("CANCEL_RATE_DIALOG"), sent());
        assertTrue(finished());
        // Don't ask again stores -1 as the counter.
        assertEquals(-1, EdgeService.prefs.getInt(app.getString(R.string.pref_rate_dialog_counter), 0));
        // A further hide leaves the counter at -1 and starts no prompt.
        s.hidePanel();
        assertEquals(-1, EdgeService.rateDialogCounter);
        assertNull(started());
    }

    @Test
    public void ratePromptComesEveryHundredHidesUpTo400() {
        EdgeService s = service();
        for (int n : new int[] {150, 200, 400, 500}) {
            // Drops earlier starts, the first CHECK_LICENSE included, so each round sees only its
            // own hide.
            started();
            // The static counter is set one below n, so the hide makes it n: 150 and 500 start no
            // prompt, while 200 and 400 do.
            EdgeService.rateDialogCounter = n - 1;
            s.hidePanel();
            Intent i = started();
            // The message n names the failing round, and a null intent counts as no prompt.
            assertEquals(n + "", n % 100 == 0 && n <= 400, i != null && i.getAction().equals(A + "RATE_DIALOG"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsSavedAndShown() throws Exception {
        // A device applies "register a callback before capture" from targetSdk 34; this app targets 23.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // Queues the watcher intent for a screenshot, which started() reads back.
        QuickSettingsActions.takeScreenshot(app);
        EdgeWatcherActivity a = watcher(started());
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The watcher asks for screen-capture consent with request code 28.
        assertEquals(28, r.requestCode);

        // The system's consent hands back a projection token; it calls back onStop when stopped.
        IMediaProjectionCallback[] cb = new IMediaProjectionCallback[1];
        // The proxy answers every IMediaProjection call with null. It saves the callback passed to
        // start and calls that callback's onStop on stop.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (p, m, x) -> {
                    if (m.getName().equals("start")) cb[0] = (IMediaProjectionCallback) x[0];
                    if (m.getName().equals("stop")) cb[0].onStop();
                    return null;
                }), IMediaProjection.class.getName());
        Bundle b = new Bundle();
        // The token goes under the extra key from which the platform reads the projection binder.
        b.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // Returning RESULT_OK with the token lets the watcher build the projection and its virtual
        // display.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtras(b));
        assertTrue(a.virtualDisplay.getDisplay().isValid());

        // The virtual display composes one white frame into the image reader.
        Surface surface = a.imageReader.getSurface();
        // Filling the reader's surface with -1 (opaque white) and posting it gives the reader one
        // frame; the idle then runs the saving work.
        Canvas c = surface.lockHardwareCanvas();
        c.drawColor(-1);
        surface.unlockCanvasAndPost(c);
        ShadowLooper.idleMainLooper();

        // The file is saved at the root of external storage as screenshot, eight digits, an
        // underscore, six digits and .png, and exactly one such file is expected.
        File[] shots = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.matches("screenshot\\d{8}_\\d{6}\\.png"));
        assertEquals(1, shots.length);
        byte[] png = java.nio.file.Files.readAllBytes(shots[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The image matches the screen size, and a sample pixel is the white drawn above.
        assertEquals(QuickSettingsActions.getScreenWidth(app), shot.getWidth());
        assertEquals(QuickSettingsActions.getScreenHeight(app), shot.getHeight());
        assertEquals(-1, shot.getPixel(9, 9));
        Intent v = started();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals("image/*", v.getType());
        assertEquals(shots[0].getPath(), v.getData().getPath());
        assertTrue(a.isFinishing());
        // Finishing releases both the virtual display and the reader's surface.
        assertFalse(a.virtualDisplay.getDisplay().isValid());
        assertFalse(surface.isValid());
        // Clears the override set at the top of the test.
        Compatibility.clearOverrides();
    }

    @Test
    public void declinedScreenCaptureClosesTheWatcherWithNoScreenshot() {
        QuickSettingsActions.takeScreenshot(app);
        EdgeWatcherActivity a = watcher(started());
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Drops pending starts, so the check below sees only what the refusal brings.
        started();
        // A cancelled consent finishes the watcher with no screenshot and no start.
        shadowOf(a).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertNull(started());
    }

    @Test
    public void cameraPermissionRestartsTheService() {
        View tile = new View(app);
        QuickSettingItem item = new QuickSettingItem();
        item.key = app.getString(R.string.qs_flashlight);
        tile.setTag(item);
        // A click on a tile keyed as the flashlight starts the watcher.
        QuickSettingsActions.handleTileClick(tile, app);
        EdgeWatcherActivity a = watcher(started());
        // The watcher stops EdgeService before asking for the camera with request code 100.
        assertEquals(EdgeService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(p.requestedPermissions));
        assertEquals(100, p.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(100, p.requestedPermissions, new int[] {-1}); // even when denied
        assertEquals(EdgeService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void assistOpensThePanelWhoseHideClosesTheWatcher() {
        // The service is created first so that the watcher's messages reach it.
        EdgeService s = service();
        EdgeWatcherActivity a = watcher(new Intent(Intent.ACTION_ASSIST));
        // ACTION_ASSIST makes the watcher ask the service to open the panel, and the watcher stays
        // open while the panel shows.
        assertEquals(List.of("OPEN_CARD"), sent());
        assertNotNull(s.mainPanel.getParent());
        assertFalse(a.isFinishing());
        s.hidePanel(); // sends CLOSE_WATCHER
        ShadowLooper.idleMainLooper();
        // Idling delivers the CLOSE_WATCHER message, which finishes the watcher.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesThePanelAndTheWatcher() {
        EdgeService s = service();
        EdgeWatcherActivity a = watcher(new Intent(Intent.ACTION_ASSIST));
        // Back sends CLOSE_CARD after OPEN_CARD, detaching the panel and finishing the watcher.
        a.onBackPressed();
        assertEquals(List.of("OPEN_CARD", "CLOSE_CARD"), sent());
        assertNull(s.mainPanel.getParent());
        assertTrue(a.isFinishing());
    }
}
