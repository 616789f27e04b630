package com.brasadex.android.edge;

import android.annotation.TargetApi;

/**
 * Releases the virtual display and image reader of a screenshot once its projection has stopped.
 */
@TargetApi(21)
class ProjectionStopRunnable implements Runnable {

	final EdgeWatcherActivity.ProjectionCallback callback;

	ProjectionStopRunnable(EdgeWatcherActivity.ProjectionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// appContext holds the activity that registered the callback.
		EdgeWatcherActivity activity = (EdgeWatcherActivity) EdgeWatcherActivity.appContext;
		if (activity.virtualDisplay != null) {
			activity.virtualDisplay.release();
		}
		if (activity.imageReader != null) {
			activity.imageReader.close();
		}
		activity.mediaProjection.unregisterCallback(callback);
	}
}
