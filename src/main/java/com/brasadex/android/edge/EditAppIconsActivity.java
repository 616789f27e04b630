/*
 * Shows every launchable app in a grid and marks the user's favourites with a check. onResume
 * rebuilds the ordered favourites list from stored "package:label:position" strings. AppLoaderTask
 * then loads the app list, from a cached package set in preferences or else by querying launcher
 * activities, sorts it, marks favourites by label and hands it to AppListAdapter. Each grid cell
 * starts IconLoaderTask to fetch its icon in the background. When there was no cache,
 * PackageSetTask stores the loaded list for the next start, and saveFavorites writes the
 * favourites back in list order.
 */
package com.brasadex.android.edge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.android.edge.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class EditAppIconsActivity extends Activity {
	private static final String TAG = EditAppIconsActivity.class.getSimpleName();
	private PackageManager packageManager;
	static Context appContext;
	/**
	 * Matches every activity that appears in the launcher, and is queried when no cached package
	 * set exists.
	 */
	private Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
	private GridView gridView;
	private ProgressBar progressBar;
	private TextView loadingText;
	private int screenWidth, screenHeight, iconSize;
	private SharedPreferences prefs;
	/**
	 * Read by AppLoaderTask and replaced by PackageSetTask. Null or empty means there is no cache
	 * yet.
	 */
	private Set<String> packageSet;
	/**
	 * One params object each for icons and cells, shared by every grid item.
	 */
	private RelativeLayout.LayoutParams iconLayoutParams;
	private AbsListView.LayoutParams itemLayoutParams;
	/**
	 * Static and reset on every resume, then raised by one for each label match while apps load.
	 */
	static int selectedCount;
	/**
	 * Favourites in display order, and the order is kept when saving.
	 */
	List<AppEntry> favorites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_app_icons);
		appContext = this;
		// This is the default shared-preferences file name, opened in multi-process mode.
		prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		screenWidth = QuickSettingsActions.getScreenWidth(appContext);
		screenHeight = QuickSettingsActions.getScreenHeight(appContext);
		iconSize = QuickSettingsActions.getIconSizeForDensity(appContext);
		packageManager = getPackageManager();
		gridView = (GridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		loadingText = (TextView) findViewById(R.id.loading);
		// Keeps the spinner and the loading text drawn above the grid until the apps are shown.
		progressBar.bringToFront();
		loadingText.bringToFront();
		// change the icon size in runtime
        iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Square cells a quarter of the screen wide, for example 1080 / 4 = 270 px.
        itemLayoutParams = new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4);
        Button done = (Button) findViewById(R.id.done);
        Button getPro = (Button) findViewById(R.id.get_pro);
        // An edition flag of 1 hides the get-pro button.
        if (QuickSettingsActions.getEditionFlag(appContext) == 1) {
        	getPro.setVisibility(View.GONE);
        }
		done.setOnClickListener(new DoneButtonClickListener(this));
        getPro.setOnClickListener(new GetProButtonClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before loading because AppLoaderTask counts the matches again.
		selectedCount = 0;
		favorites = new ArrayList<>();
		Set<String> favoritesSet = prefs.getStringSet(getString(R.string.pref_favorites_set), null);
		// load the saved favorites in their stored order
		if (favoritesSet != null && favoritesSet.size() > 0) {
			// Each entry is placed at its stored index, so the stored positions must be 0..n−1
			// with no gaps or repeats. Otherwise an index falls out of range or a slot stays null.
			AppEntry[] appEntries = new AppEntry[favoritesSet.size()];
			for (String favorite : favoritesSet) {
				AppEntry favoriteEntry = new AppEntry();
				String[] packageLabelPosition = FavoriteItem.splitStored(favorite);
				favoriteEntry.packageName = packageLabelPosition[0];
				favoriteEntry.label = packageLabelPosition[1];
				// A placeholder icon, since favourites are drawn from stored text only.
				favoriteEntry.icon = getResources().getDrawable(R.drawable.ic_app_generic);
				int position = Integer.valueOf(packageLabelPosition[2]);
				favoriteEntry.selected = true;
				appEntries[position] = favoriteEntry;
			}
			// Copies the entries in stored index order.
			for (AppEntry entry : appEntries) {
				favorites.add(entry);
			}
		}
		// load apps, sort, check and show them
		new AppLoaderTask().execute();
		// listen for clicks on apps
		gridView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds each favourite's list index to its string so the order can be restored, because a
	 * string set does not keep it. For example, [Mail, Maps] becomes "pkgMail:Mail:0" and
	 * "pkgMaps:Maps:1". The index also keeps two entries with the same name apart.
	 */
	final void saveFavorites() {
		Set<String> selectedPackages = new LinkedHashSet<>();
		int count = 0;
		for (AppEntry entry : favorites) {
			String selectedString = entry.packageName + 
					":" + entry.label +
					":" + count;
			selectedPackages.add(selectedString);
			count++;
		}
		// apply() writes in the background without blocking the UI thread.
		prefs.edit().putStringSet(getString(R.string.pref_favorites_set), selectedPackages).apply();
	}

	final void showProMessage() {
		// The resource text may carry HTML markup, which is rendered in the toast.
		Spanned message = Html.fromHtml(getString(R.string.favorites_pro));
		Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AppIconClickListener(this);

	// holder to avoid findViewById() calls for each grid item
	class ViewHolder {
		ImageView iconImage;
		ImageView checkImage;
		TextView labelText;
	}

	/**
	 * Loads and sorts the apps on a worker thread, then shows them on the UI thread.
	 */
	private class AppLoaderTask extends AsyncTask<Void, Void, List<AppEntry>> {

		@Override
		protected List<AppEntry> doInBackground(Void... none) {
			return loadApps(none);
		}

		@Override
		protected void onPostExecute(List<AppEntry> result) {
			showApps(result);
		}

		protected List<AppEntry> loadApps(Void... none) {
			// Also stored in the field, so showApps can tell afterwards whether a cache existed.
			packageSet = prefs.getStringSet(getString(R.string.pref_package_set), null);
			List<AppEntry> labelApps = new ArrayList<>();
			if (packageSet != null && packageSet.size() > 0) {
				for (String packageEntry : packageSet) {
					// Splitting with a limit of 2 keeps labels that contain ':' whole: "com.x:Foo:
					// Bar" gives "com.x" and "Foo: Bar".
					String[] packageAndLabel = packageEntry.split(":", 2);
					AppEntry entry = new AppEntry();
					entry.packageName = packageAndLabel[0];
					entry.label = packageAndLabel[1];
					labelApps.add(entry);
				}
			}
			else {
				// Gives one entry per launcher activity, so a package with several of them appears
				// more than once.
				List<ResolveInfo> activities = packageManager.queryIntentActivities(launcherIntent, 0);
				for (int count = 0; count < activities.size(); count++) {
					AppEntry entry = new AppEntry();
					entry.label = activities.get(count).loadLabel(packageManager).toString();
					entry.packageName = activities.get(count).activityInfo.packageName;
					labelApps.add(entry);
				}
			}
			// Sorted by AppEntry's natural order.
			Collections.sort(labelApps);
			// mark the entries that are favorites
			for (AppEntry entry : labelApps) {
				for (int search = 0; search < favorites.size(); search++) {
					if (favorites.get(search).label.equals(entry.label)) {
						entry.selected = true;
						selectedCount++;
					}
				}
			}
			return labelApps;
		}

		protected void showApps(List<AppEntry> result) {
			// set the adapter and start loading the icons asynchronously
			gridView.setAdapter(new AppListAdapter(result));
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			// if the package list is not cached call the PackageSetTask
			if (packageSet == null || packageSet.size() == 0) {
				new PackageSetTask().execute(result);
			}
		}
	}

	/**
	 * Adapter to fill the GridView and use the ViewHolder mechanism for the grid items.
	 */
	class AppListAdapter extends BaseAdapter {

		private List<AppEntry> items;

		public AppListAdapter(List<AppEntry> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty grid.
			return items != null ? items.size() : 0;
		}

		public AppEntry getEntry(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			AppEntry entry = getEntry(position);
			ViewHolder holder;
			// A new view is inflated and gets a holder; a recycled view reuses the holder stored
			// in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.app_icon, parent, false);
				holder.checkImage = (ImageView) view.findViewById(R.id.check);
				holder.iconImage = (ImageView) view.findViewById(R.id.icon);
				holder.iconImage.setLayoutParams(iconLayoutParams);
				holder.labelText = (TextView) view.findViewById(R.id.label);
				view.setLayoutParams(itemLayoutParams);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			// Resets a recycled cell to the generic icon and tags it with its new entry before the
			// icon load starts.
			holder.iconImage.setImageResource(R.drawable.ic_app_generic);
			holder.iconImage.setTag(entry);
			// Starts one icon load for every bind, including rebinds of the same position.
			new IconLoaderTask(holder.iconImage).execute();
			if (entry.selected) {
				holder.checkImage.setVisibility(View.VISIBLE);
			}
			else {
				holder.checkImage.setVisibility(View.GONE);
			}
			holder.labelText.setText(entry.label);
			return view;
		}
	}

	/**
	 * Load the icon for a single entry on background thread.
	 */
	private class IconLoaderTask extends AsyncTask<Void, Void, Drawable> {

		AppEntry entry;
		ImageView imageView;

		public IconLoaderTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reads the entry from the tag on the UI thread, as it was when the task started.
			entry = (AppEntry) this.imageView.getTag();
		}

		@Override
		protected Drawable doInBackground(Void... none) {
			return loadIcon(none);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			applyIcon(result);
		}

		protected Drawable loadIcon(Void... none) {
			String packageName = entry.packageName;
			Drawable iconDrawable = null;
			try {
				// An uninstalled package gives null, and the cell keeps its generic icon.
				iconDrawable = packageManager.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return iconDrawable;
		}

		protected void applyIcon(Drawable result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageDrawable(result);
				// Stores the loaded drawable on the entry as well as showing it.
				entry.icon = result;
			}
		}
	}

	/**
	 * Compute package set for the next startup of the Activity.
	 */
	private class PackageSetTask extends AsyncTask<List<AppEntry>, Void, Set<String>> {

		@Override
		protected Set<String> doInBackground(List<AppEntry>... appEntries) {
			return computePackageSet(appEntries);
		}

		@Override
		protected void onPostExecute(Set<String> packageSet) {
			savePackageSet(packageSet);
		}

		/**
		 * A TreeSet keeps the strings sorted and merges identical package:label pairs. The same
		 * set is also stored in the packageSet field.
		 */
		protected Set<String> computePackageSet(List<AppEntry>... appEntries) {
			List<AppEntry> apps = appEntries[0];
			packageSet = new TreeSet<>();
			for (int count = 0; count < apps.size(); count++) {
				String label = apps.get(count).label;
				String aPackage = apps.get(count).packageName;
				String labelPackage = aPackage + ":" + label;
				packageSet.add(labelPackage);
			}
			return packageSet;
		}

		protected void savePackageSet(Set<String> packageSet) {
			super.onPostExecute(packageSet);
			// Saved under pref_package_set, which AppLoaderTask reads on the next load.
			prefs.edit().putStringSet(getString(R.string.pref_package_set), packageSet).apply();
		}
	}
}
