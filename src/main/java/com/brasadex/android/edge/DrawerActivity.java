/*
 * Shows the launchable apps as a grid sorted by label and stays bound to EdgeService while it
 * exists. onCreate turns the package manager's launcher activities into DrawerButtons, sizes
 * square cells, hands clicks to DrawerItemClickListener and binds through a
 * DrawerServiceConnection. The static drawerSelection points at this instance until onDestroy.
 * Icons are loaded lazily in getView and kept on each AppEntry.
 */
package com.brasadex.android.edge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.android.edge.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app drawer opened by the panel's drawer button: a grid of the launchable apps.
 * While shown it is bound to EdgeService through a DrawerServiceConnection.
 */
public class DrawerActivity extends Activity {
	/** The context DrawerButton.select launches from; this activity while it exists. */
	static Context drawerSelection;
	static Messenger serviceMessenger;
	static Messenger replyMessenger;
	/**
	 * onDestroy unbinds only while this is true.
	 */
	boolean serviceBound = false;
	private DrawerServiceConnection connection;
	private PackageManager packageManager;
	private RelativeLayout.LayoutParams iconLayoutParams;
	private AbsListView.LayoutParams itemLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);
		drawerSelection = this;
		packageManager = getPackageManager();
		int iconSize = QuickSettingsActions.getIconSizeForDensity(this);
		iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Each cell is a square a quarter of the screen wide, as in EditAppIconsActivity.
		int cellSize = QuickSettingsActions.getScreenWidth(this) / 4;
		itemLayoutParams = new AbsListView.LayoutParams(cellSize, cellSize);

		GridView gridView = (GridView) findViewById(R.id.drawer_grid);
		gridView.setAdapter(new DrawerAdapter(loadButtons()));
		gridView.setOnItemClickListener(new DrawerItemClickListener(this));

		// Handler() takes the looper of the calling thread, here the main thread, so replies sent
		// to this messenger are handled there.
		replyMessenger = new Messenger(new Handler());
		connection = new DrawerServiceConnection(this);
		// BIND_AUTO_CREATE creates EdgeService if it is not already running.
		bindService(new Intent(this, EdgeService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (serviceBound) {
			unbindService(connection);
			serviceBound = false;
		}
		// A newer drawer may already have replaced the static reference in its own onCreate;
		// clearing it only when it still points here keeps that newer value.
		if (drawerSelection == this) {
			drawerSelection = null;
		}
		super.onDestroy();
	}

	/** The launchable apps, sorted by label, each as a DrawerButton. */
	private List<DrawerButton> loadButtons() {
		// A null data URI and the launcher category match every activity a launcher would show, so
		// an app with several such activities yields several entries with the same package name.
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = packageManager.queryIntentActivities(launcherIntent, 0);
		List<AppEntry> apps = new ArrayList<>();
		for (ResolveInfo info : infos) {
			AppEntry entry = new AppEntry();
			entry.packageName = info.activityInfo.packageName;
			entry.label = info.loadLabel(packageManager).toString();
			apps.add(entry);
		}
		// Uses AppEntry.compareTo, which compares labels ignoring case.
		Collections.sort(apps);
		List<DrawerButton> buttons = new ArrayList<>();
		for (AppEntry entry : apps) {
			buttons.add(new DrawerButton(entry));
		}
		return buttons;
	}

	// holder to avoid findViewById() calls for each grid item
	static class ViewHolder {
		ImageView iconImage;
		TextView labelText;
	}

	/**
	 * Adapter of the drawer grid; getButton gives the DrawerButton of a cell.
	 */
	class DrawerAdapter extends BaseAdapter {

		private final List<DrawerButton> buttons;

		DrawerAdapter(List<DrawerButton> buttons) {
			this.buttons = buttons;
		}

		DrawerButton getButton(int position) {
			return buttons.get(position);
		}

		@Override
		public int getCount() {
			return buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return getButton(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled cell already carries its holder as its tag, so the lookups and layout
			// params are set only when a cell is first inflated.
			if (view == null) {
				view = LayoutInflater.from(DrawerActivity.this).inflate(R.layout.app_icon, parent, false);
				holder = new ViewHolder();
				holder.iconImage = (ImageView) view.findViewById(R.id.icon);
				holder.iconImage.setLayoutParams(iconLayoutParams);
				holder.labelText = (TextView) view.findViewById(R.id.label);
				view.setLayoutParams(itemLayoutParams);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			AppEntry entry = getButton(position).entry;
			// The icon is fetched on first display only and cached on the entry; a package
			// uninstalled since the query throws NameNotFoundException and gets the generic icon
			// instead.
			if (entry.icon == null) {
				try {
					entry.icon = packageManager.getApplicationIcon(entry.packageName);
				} catch (PackageManager.NameNotFoundException e) {
					entry.icon = getResources().getDrawable(R.drawable.ic_app_generic);
				}
			}
			holder.iconImage.setImageDrawable(entry.icon);
			holder.labelText.setText(entry.label);
			return view;
		}
	}
}
