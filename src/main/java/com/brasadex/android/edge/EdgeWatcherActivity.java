/*
 * Runs one short task chosen by the action of the launching intent, then usually closes itself: it
 * forwards an assist request, shows the license or rate dialog, asks for the camera permission, or
 * takes a screenshot. Requests to the service go out as broadcasts with the MESSAGE_FROM_WATCHER
 * action, and an "action" extra names the request. A screenshot needs its steps in order:
 * takeScreenshot asks the user for consent, onActivityResult mirrors the screen into an
 * ImageReader through a virtual display, and ScreenshotListener saves one frame as a PNG, stops
 * the projection, opens the file and finishes. The static appContext holds the most recently
 * created instance, and the dialog and capture code casts it back to Activity.
 */
package com.brasadex.android.edge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.android.edge.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helper Activity for dialogs, permission requests and screenshots.
 * */
public class EdgeWatcherActivity extends Activity {
	private static final String TAG = EdgeWatcherActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate before any action is handled, so the dialogs and the capture request
	 * always have a live Activity to cast to.
	 */
	static Context appContext;
	/**
	 * Set to true when a CHECK_LICENSE intent opens the license dialog.
	 */
	private static boolean licenseCheckPending = false;
	
	/**
	 * Assigned in takeScreenshot and read in onActivityResult, so the capture result must reach
	 * the same instance that made the request.
	 */
	private MediaProjectionManager projectionManager;
	/**
	 * The projection, virtual display and reader exist for a single capture; ScreenshotListener
	 * stops the projection after the first frame.
	 */
	MediaProjection mediaProjection;
	VirtualDisplay virtualDisplay;
	ImageReader imageReader;
	/**
	 * Screen size from QuickSettingsActions, used both for the reader size and for the row-padding
	 * arithmetic.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Created in onActivityResult, so image and projection callbacks run on the thread that
	 * handled the result.
	 */
	private Handler handler;
	/**
	 * Shared between writing the PNG and reopening it, so both paths name the same file.
	 */
	private String screenshotTimestamp;
	
    /**
     * Built with this instance, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver = new CloseWatcherReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;

		// register receiver to close this activity when asked to
		registerReceiver(closeReceiver, new IntentFilter("com.brasadex.android.edge.action.CLOSE_WATCHER"));
		// An intent with no action, or with an action not matched below, only registers the
		// receiver and leaves the activity open.
		Intent intent = getIntent();
		if (intent.getAction() != null) {
			// forward the assist action as a request to open the card
			if (intent.getAction().equals(Intent.ACTION_ASSIST)) {
				Intent message = new Intent();
				message.setAction("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER");
				message.putExtra("action", "com.brasadex.android.edge.action.OPEN_CARD");
				sendBroadcast(message);
			}
			else if (intent.getAction().equals("com.brasadex.android.edge.action.CHECK_LICENSE")) {
				licenseCheckPending = true;
				// The extra key is a string resource, and a missing key reads as 0, which gives
				// the first-attempt dialog. The intent must carry extras.
				showLicenseDialog(intent.getExtras().getInt(getString(R.string.RETRY)));
			}
			else if (intent.getAction().equals("com.brasadex.android.edge.action.RATE_DIALOG")) {
				showRateDialog();
			}
			else if (intent.getAction().equals("com.brasadex.android.edge.action.SCREENSHOT")) {
				takeScreenshot();
			}
			else if (intent.getAction().equals("com.brasadex.android.edge.action.CAMERA_PERMISSION")) {
				requestCameraPermission();
			}
		}
	}

	/**
	 * Only on API 23 and later, and only when the permission is missing: the service is stopped
	 * first, then the request uses code 100. In every other case nothing happens and the activity
	 * stays open.
	 */
	private void requestCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				Intent edgeService = new Intent(appContext, EdgeService.class);
				appContext.stopService(edgeService);
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 100);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The service restarts whether or not the user granted the permission, because the grant
		// results are not read.
		if (requestCode == 100) {
			// restart the service
			Intent edgeService = new Intent(appContext, EdgeService.class);
			appContext.startService(edgeService);
			finish();
			overridePendingTransition(0,0);
		}
	}

	/**
	 * A retry value of 1 picks the retry message and a Retry button, and any other value picks the
	 * get-pro variants. The dialog can't be cancelled, so the user has to press one of the two
	 * buttons. Both buttons share one listener, which gets the retry value.
	 */
	private void showLicenseDialog(final int retry) {
		LicenseDialogClickListener listener = new LicenseDialogClickListener(this, retry);
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MaterialDialogStyle);
		// Inflated with no parent, because the dialog supplies the container.
		@SuppressLint("InflateParams") LinearLayout dialogContent = (LinearLayout) ((Activity) appContext).getLayoutInflater().inflate(R.layout.dialog_get_pro, null);
		TextView dialogText = (TextView) dialogContent.findViewById(R.id.get_pro_text);
		dialogText.setText(retry == 1 ? getString(R.string.unlicensed_dialog_retry_message) : getString(R.string.unlicensed_dialog_message));
        builder.setTitle(getString(R.string.license_issue))
        	.setCancelable(false)
        	.setView(dialogContent)
        	.setPositiveButton(retry == 1 ? getString(R.string.retry) : getString(R.string.get_pro), listener)
        	.setNegativeButton(getString(R.string.cancel), listener);
        builder.show();
	}
	
	/**
	 * Package-visible so the dialog click listeners can reach it. It uses the same broadcast shape
	 * as the other requests: a shared action plus an "action" extra.
	 */
	final void sendCloseServiceMessage() {
		// broadcast a request to close the service
		Intent message = new Intent();
		message.setAction("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER");
		message.putExtra("action", "com.brasadex.android.edge.action.CLOSE_SERVICE");
		sendBroadcast(message);
	}

	/**
	 * All three buttons share one listener, which tells them apart by which button was pressed.
	 */
	private void showRateDialog() {
		RateDialogClickListener listener = new RateDialogClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MaterialDialogStyle);
        builder.setTitle(getString(R.string.rate_edge_launcher))
    		.setMessage(getString(R.string.rate_us_summary))
			.setPositiveButton(getString(R.string.rate), listener)
			.setNegativeButton(getString(R.string.later), listener)
			.setNeutralButton(getString(R.string.dont_ask_again), listener);
        AlertDialog dialog = builder.show();
        // getButton returns the button only after show() has built the dialog, so the colour is
        // set after show().
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.grey_500));
	}

	/**
	 * Package-visible so the rate dialog listener can report a cancel.
	 */
	final void sendCancelRateMessage() {
		// broadcast a request to cancel the rate dialog
		Intent message = new Intent();
		message.setAction("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER");
		message.putExtra("action", "com.brasadex.android.edge.action.CANCEL_RATE_DIALOG");
		sendBroadcast(message);		
	}
	
	/**
	 * Order: notify the card first, then finish without an animation, then let the default
	 * handling run.
	 */
	@Override
	public void onBackPressed() {
		// ask to close the card
		Intent message = new Intent();
		message.setAction("com.brasadex.android.edge.message.MESSAGE_FROM_WATCHER");
		message.putExtra("action", "com.brasadex.android.edge.action.CLOSE_CARD");
		sendBroadcast(message);
		finish();
		// disable the standard activity open/close animations
		overridePendingTransition(0,0);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);		
        super.onDestroy();
	}

	/**
	 * Uses request code 28. The result comes back to onActivityResult on the Activity that
	 * appContext refers to.
	 */
	@TargetApi(21)
	private void takeScreenshot() {
		// get MediaProjectionManager to get screen capture permission from user
		projectionManager = (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		((Activity) appContext).startActivityForResult(projectionManager.createScreenCaptureIntent(), 28);
	}

	/**
	 * The request code is not checked, so any result that reaches this activity is treated as a
	 * capture consent.
	 */
	@Override
	@TargetApi(21)
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A declined capture consent gives no projection: there is nothing to save.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		Toast.makeText(appContext, getString(R.string.saving_screenshot), Toast.LENGTH_SHORT).show();
		// Uses the consent result to get the projection that the virtual display mirrors.
		mediaProjection = projectionManager.getMediaProjection(resultCode, data);
		screenWidth = QuickSettingsActions.getScreenWidth(appContext);
		screenHeight = QuickSettingsActions.getScreenHeight(appContext);
		// Holds at most one image, so acquireLatestImage gets the single frame the listener saves.
		imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
		handler = new Handler();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// The display is public and shows only the content mirrored onto it.
		int flags =  DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
		// The virtual display uses the full screen size and density and renders into the reader's
		// surface, with callbacks on the handler.
		virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", screenWidth, screenHeight,
				density, flags, imageReader.getSurface(), null, handler);
		imageReader.setOnImageAvailableListener(new ScreenshotListener(), handler);
		// When the projection stops, ProjectionCallback is notified on the same handler.
		mediaProjection.registerCallback(new ProjectionCallback(), handler);
	}

	@TargetApi(21)
	private class ScreenshotListener implements ImageReader.OnImageAvailableListener {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Image image = null;
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			try {
				// May return null if no frame is ready, and then nothing is written but cleanup
				// and finish still run.
				image = imageReader.acquireLatestImage();
				if (image != null) {
					Image.Plane[] planes = image.getPlanes();
					Image.Plane plane = planes[0];
					ByteBuffer buffer = plane.getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					// Each row can hold extra bytes past the visible pixels. For example, width
					// 1080 with pixelStride 4 and rowStride 4352 gives 4352 − 4320 = 32 bytes of
					// padding.
					int rowPadding = rowStride - pixelStride * screenWidth;

					// create bitmap
					bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);
					// crop to the image's crop rectangle
					Rect rect = image.getCropRect();
					// Cutting the bitmap down to the image's crop rectangle drops the padding
					// columns.
					Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());

					// The timestamp has one-second resolution, so two captures within the same
					// second get the same file name.
					screenshotTimestamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
					// write bitmap to a file
					fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshot" + screenshotTimestamp + ".png");
					croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (fos != null) {
					try {
						fos.close();
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Stopping after the first frame keeps the listener from handling more than one
				// image.
				if (mediaProjection != null) {
					mediaProjection.stop();
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (image != null) {
					image.close();
				}
				// The viewer opens only a file that was written.
				if (fos != null) {
					// fos is non-null once the stream opened, even if compress failed afterwards.
					// The path is rebuilt from the same timestamp.
					File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/screenshot" + screenshotTimestamp + ".png");
					openImageFile(appContext, imageFile);
				}
				// The activity finishes on every path through the listener.
				finish();
			}
		}
	}

	static void openImageFile(Context context, File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		context.startActivity(intent);
	}

	@TargetApi(21)
	class ProjectionCallback extends MediaProjection.Callback {
		private ProjectionCallback() {}

		@Override
		public void onStop() {
			// Posts the stop handling to the handler thread rather than running it inside the
			// callback.
			handler.post(new ProjectionStopRunnable(this));
		}
	}
}
