/*
 * Lets the user pick favorite apps and contacts from two grids shown as pages of a ViewPager, apps
 * first. Each resume rebuilds the saved favorites list from shared preferences. It then starts
 * background tasks that build the app list (from a cached package set or the launcher activities),
 * the phone contact list and a map of contact photos. Each task fills its grid on the UI thread
 * and marks entries that match a saved favorite. When no cached app or contact set exists yet, the
 * loaded list is also written back to preferences, and saveFavorites stores the ordered favorites
 * list as a string set.
 */
package com.brasadex.android.edge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChooseFavoritesActivity extends Activity {

	/**
	 * Counts of favorites found in each loaded list. loadFavorites resets both to zero, and the
	 * list loaders increment them on background threads as they mark matches.
	 */
	static int checkedContactCount;
	static int checkedAppCount;
	/**
	 * Set to this activity in onCreate and used as the context for preference keys, screen
	 * measures and toasts.
	 */
	static Context activityContext;

	/**
	 * Saved favorites in display order, rebuilt by loadFavorites on every resume. The list loaders
	 * compare against it, and saveFavorites writes it back.
	 */
	List<FavoriteItem> favorites;

	private static final String TAG = ChooseFavoritesActivity.class.getSimpleName();
	private int displayWidth;
	private int displayHeight;
	private int iconSize;
	private SharedPreferences prefs;

	/**
	 * Cached list read from preferences by the contact loader; when it is null or empty after
	 * loading, ContactSetSaver builds and stores a new one.
	 */
	private Set<String> contactSet;
	/**
	 * Cached app list read by AppListLoader; when it is null or empty, PackageSetSaver builds and
	 * stores one, and this field is replaced by the new set.
	 */
	private Set<String> packageSet;
	private RelativeLayout.LayoutParams iconLayoutParams;
	private AbsListView.LayoutParams cellLayoutParams;
	private GridView contactGrid;
	private GridView appGrid;
	private List<GridView> pages;
	private String[] pageTitles;

	private ProgressBar progressBar;
	private TextView loadingLabel;
	private AppAdapter appAdapter;
	private ContactAdapter contactAdapter;
	/**
	 * Keyed by contact display name. It is written from ContactPhotoLoader's background thread and
	 * read by ContactAdapter.getView on the UI thread, hence the synchronized wrapper.
	 */
	private Map<String, Bitmap> contactPhotos = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private PackageManager packageManager;

	private AdapterView.OnItemClickListener contactItemClickListener = new FavoriteShortcutClickListener(
			this);
	private AdapterView.OnItemClickListener appItemClickListener = new FavoriteAppClickListener(
			this);

	/**
	 * Matches every activity that shows in a launcher; used to list apps when no package set is
	 * cached.
	 */
	private final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null)
			.addCategory(Intent.CATEGORY_LAUNCHER);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_choose_favorites);

		ChooseFavoritesActivity.activityContext = this;
		LayoutInflater inflater = LayoutInflater
				.from(ChooseFavoritesActivity.activityContext);
		// The grids are inflated without a parent; FavoritesPagerAdapter attaches them when the
		// pager asks for a page. The order in pages must match pageTitles, apps first.
		appGrid = (GridView) inflater.inflate(R.layout.choose_favorite_apps,
				null);
		contactGrid = (GridView) inflater.inflate(
				R.layout.choose_favorite_contacts, null);
		pages = new ArrayList<GridView>();
		pages.add(appGrid);
		pages.add(contactGrid);

		final ViewPager viewPager = ((ViewPager) findViewById(R.id.viewpager));

		pageTitles = new String[] { "Apps", "Contacts" };
		viewPager.setAdapter(new FavoritesPagerAdapter(this, pages));
		// Package name plus "_preferences" is the file name the framework uses for default shared
		// preferences.
		prefs = this.getSharedPreferences(getPackageName() + "_"
				+ "preferences", Context.MODE_MULTI_PROCESS);
		displayWidth = QuickSettingsActions
				.getScreenWidth(ChooseFavoritesActivity.activityContext);
		displayHeight = QuickSettingsActions
				.getScreenHeight(ChooseFavoritesActivity.activityContext);
		iconSize = QuickSettingsActions
				.getIconSizeForDensity((ChooseFavoritesActivity.activityContext));

		packageManager = this.getPackageManager();

		this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		this.loadingLabel = (TextView) this.findViewById(R.id.loading);
		progressBar.bringToFront();
		loadingLabel.bringToFront();
		iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Cells are square and a quarter of the screen width on each side; on a 1080-pixel-wide
		// screen each cell is 270 by 270.
		cellLayoutParams = new AbsListView.LayoutParams(displayWidth / 4,
				displayWidth / 4);

		// set up UI buttons
		final Button doneButton = (Button) this.findViewById(R.id.done);
		final Button limitButton = (Button) this.findViewById(R.id.rearrange);
		final Button proButton = (Button) this.findViewById(R.id.get_pro);
		int edition = QuickSettingsActions
				.getEditionFlag(ChooseFavoritesActivity.activityContext);
		// hide the upgrade button in the pro edition
		if (edition == 1) {
			proButton.setVisibility(View.GONE);
		}
		doneButton.setOnClickListener(new FavoritesDoneClickListener(this));
		limitButton.setOnClickListener(new FavoritesLimitClickListener(this));
		// The rearrange button stays hidden while the first-run flag is true, which is also the
		// value assumed when the flag was never stored.
		if (prefs.getBoolean(
				ChooseFavoritesActivity.activityContext
						.getString(R.string.pref_first_run_activity), true)) {
			limitButton.setVisibility(View.GONE);
		}
		proButton.setOnClickListener(new GetProClickListener(this));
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
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hands an empty result intent back to the caller before closing.
	 */
	final void finishWithResult(int resultCode) {
		setResult(resultCode, new Intent());
		finish();
	}

	@Override
	protected void onResume() {
		// Favorites are loaded synchronously before the tasks start, because their background
		// passes read favorites to decide which entries to mark as checked.
		loadFavorites();
		new AppListLoader().execute();
		new ContactListLoader().execute();
		new ContactPhotoLoader().execute();
		appGrid.setOnItemClickListener(appItemClickListener);
		contactGrid.setOnItemClickListener(contactItemClickListener);
		super.onResume();
	}

	private void loadFavorites() {
		// The counters restart at zero because each resume loads both lists anew and counts the
		// matches again.
		checkedAppCount = 0;
		checkedContactCount = 0;
		// Get favorites from SharedPreferences
		favorites = new ArrayList<FavoriteItem>();
		Set<String> favoritesSet = prefs.getStringSet(
				getString(R.string.pref_favorites_set), null);
		if (favoritesSet != null && favoritesSet.size() > 0) {
			// Each stored index places its entry. The array is exactly as long as the set, so the
			// indexes must run from 0 to size minus one, as saveFavorites writes them.
			FavoriteItem[] favoritesArray = new FavoriteItem[favoritesSet.size()];
			for (String favorite : favoritesSet) {
				AppEntry app = new AppEntry();
				ContactEntry contact = new ContactEntry();
				String[] prefsString = FavoriteItem.splitStored(favorite);
				// The fourth field selects the type: "1" makes a contact, and any other value
				// besides "0" adds nothing. "0", or fewer than four fields, takes the app branch.
				// Example: "com.example.mail:Mail:2:0" becomes an app at index 2, and
				// "Ana:5551234:0:1" becomes a contact at index 0.
				if (prefsString.length >= 4 && !prefsString[3].equals("0")) {
					if (prefsString[3].equals("1")) {
						// favorite is a contact
						contact.displayName = prefsString[0];
						contact.number = prefsString[1];
						// A generic placeholder image; no real photo or icon is loaded at this
						// point.
						contact.photo = this.getResources().getDrawable(
								R.drawable.ic_contact_generic);
						int location = Integer.valueOf(prefsString[2]);
						contact.checked = true;
						favoritesArray[location] = contact;
					}
				} else {
					// favorite is an app
					app.packageName = prefsString[0];
					app.label = prefsString[1];
					app.icon = this.getResources().getDrawable(
							R.drawable.ic_app_generic);
					int location = Integer.valueOf(prefsString[2]);
					app.checked = true;
					favoritesArray[location] = app;
				}
			}

			// Copies the array in index order, so favorites keeps the saved ordering.
			for (FavoriteItem favoriteEntry : favoritesArray) {
				favorites.add(favoriteEntry);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each favorite is stored as "packageName:label:index:0" for an app or
	 * "displayName:number:index:1" for a contact, where index is its position in the list. The set
	 * does not keep order, so loadFavorites uses index to put entries back in place.
	 * FavoriteItem.splitStored reads the fields back, a label or name with ':' included.
	 */
	final void saveFavorites() {
		Set<String> favoritesSet = new LinkedHashSet<String>();
		// Counts every entry in list order and is written as the index, so a reload restores the
		// same order.
		int listItemNumber = 0;
		for (FavoriteItem favoriteEntry : favorites) {
			String favoriteString = null;
			if (favoriteEntry instanceof AppEntry) {
				favoriteString = ((AppEntry) favoriteEntry).packageName + ":"
						+ ((AppEntry) favoriteEntry).label + ":"
						+ listItemNumber + ":0";
			} else if (favoriteEntry instanceof ContactEntry) {
				favoriteString = ((ContactEntry) favoriteEntry).displayName
						+ ":" + ((ContactEntry) favoriteEntry).number + ":"
						+ listItemNumber + ":1";
			}

			favoritesSet.add(favoriteString);
			listItemNumber++;
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		prefs.edit()
				.putStringSet(getString(R.string.pref_favorites_set),
						favoritesSet).apply();
	}

	final void showProMessage() {
		// The string resource holds HTML markup, which fromHtml turns into styled text for the
		// toast.
		Spanned proMessageSpanned = Html.fromHtml(this
				.getString(R.string.favorites_pro));
		Toast.makeText(activityContext, proMessageSpanned, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	public class FavoritesPagerAdapter extends PagerAdapter {

		private Context context;
		private List<GridView> gridViews;

		public FavoritesPagerAdapter(Context context, List<GridView> gridViews) {
			this.context = context;
			this.gridViews = gridViews;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager gets the same grid back as its page key, which is why isViewFromObject
			// compares by identity.
			container.addView(gridViews.get(position));
			return gridViews.get(position);
		}

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}
	}

	class ContactAdapter extends BaseAdapter {

		private List<ContactEntry> contacts;

		public ContactAdapter(List<ContactEntry> contactsList) {
			contacts = contactsList;
		}

		@Override
		public int getCount() {
			// A null list is reported as empty.
			return contacts != null ? contacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		public ContactEntry getContact(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ContactEntry contact = this.getContact(position);
			// The first time a cell is built, it is inflated and its views are looked up once. A
			// recycled cell reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.contact_icon, parent,
						false);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setLayoutParams(iconLayoutParams);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setLayoutParams(cellLayoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset to the generic image first so that a recycled cell does not keep the previous
			// contact's photo when this contact has none.
			holder.icon.setImageResource(R.drawable.ic_contact_generic);

			// Photos are matched by display name. A contact whose photo is not loaded yet shows
			// the placeholder until ContactPhotoLoader calls notifyDataSetChanged.
			if (contactPhotos != null && contactPhotos.size() > 0
					&& contactPhotos.get(contact.displayName) != null) {
				holder.icon.setImageBitmap(contactPhotos.get(contact.displayName));
			}
			holder.icon.setTag(contact);
			if (contact.checked) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}
			holder.label.setText(contact.displayName);

			return convertView;
		}
	}

	class AppAdapter extends BaseAdapter {

		private List<AppEntry> apps;

		public AppAdapter(List<AppEntry> appsList) {
			apps = appsList;
		}

		@Override
		public int getCount() {
			return apps != null ? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getApp(position);
		}

		public AppEntry getApp(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final AppEntry app = this.getApp(position);
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.app_icon, parent, false);
				holder.check = (ImageView) convertView.findViewById(R.id.check);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setLayoutParams(iconLayoutParams);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setLayoutParams(cellLayoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The generic icon shows until AppIconLoader replaces it.
			holder.icon.setImageResource(R.drawable.ic_app_generic);
			// The tag must be set before execute. AppIconLoader.onPreExecute runs inside execute
			// on the UI thread and reads the entry from this tag.
			holder.icon.setTag(app);
			// A new icon task starts on every getView call, including rebinds of recycled cells.
			new AppIconLoader(holder.icon).execute();
			if (app.checked) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}
			holder.label.setText(app.label);

			return convertView;
		}
	}

	/**
	 * Stored in each cell's tag so that getView skips the view lookups when a cell is reused.
	 */
	class ViewHolder {
		ImageView icon;
		ImageView check;
		TextView label;
	}

	/**
	 * Builds the sorted app list on a worker thread, then installs it in the app grid on the UI
	 * thread.
	 */
	private class AppListLoader extends AsyncTask<Void, Void, List<AppEntry>> {

		protected List<AppEntry> loadApps(Void... params) {
			packageSet = prefs.getStringSet(
					ChooseFavoritesActivity.this
							.getString(R.string.pref_package_set), null);

			List<AppEntry> list = new ArrayList<AppEntry>();

			if (packageSet != null && packageSet.size() > 0) {
				for (String pkg : packageSet) {
					// The limit of 2 splits at the first colon only: "com.example.mail:Mail:
					// Inbox" gives package "com.example.mail" and label "Mail: Inbox".
					String[] appDetailsString = pkg.split(":", 2);
					AppEntry app = new AppEntry();
					app.packageName = appDetailsString[0];
					app.label = appDetailsString[1];
					list.add(app);
				}
			} else {
				// Without a cache, one entry is made per launcher activity, so a package with two
				// launcher activities yields two entries.
				List<ResolveInfo> activities = packageManager
						.queryIntentActivities(launcherIntent, 0);

				for (int i = 0; i < activities.size(); i++) {
					AppEntry app = new AppEntry();
					app.label = activities.get(i).loadLabel(packageManager)
							.toString();
					app.packageName = activities.get(i).activityInfo.packageName;
					list.add(app);
				}
			}

			// Sorts by AppEntry's own compareTo, which Collections.sort requires.
			Collections.sort(list);
			// Marks the app checked for each favorite whose isHeader() is true and whose label
			// equals this app's label. Each match increments checkedAppCount, so several apps with
			// the same label are each counted.
			for (AppEntry listApp : list) {
				for (int i = 0; i < favorites.size(); i++) {
					if (favorites.get(i).isHeader()) {
						if (((AppEntry) favorites.get(i)).label
								.equals(listApp.label)) {
							listApp.checked = true;
							checkedAppCount++;
						}
					}
				}
			}
			return list;
		}

		@Override
		protected List<AppEntry> doInBackground(Void... params) {
			return loadApps(params);
		}

		@Override
		protected void onPostExecute(List<AppEntry> result) {
			showApps(result);
		}

		/**
		 * Runs on the UI thread. It hides the shared progress indicator as soon as this list is
		 * shown, whether or not contacts have finished loading.
		 */
		protected void showApps(List<AppEntry> result) {
			appAdapter = new AppAdapter(result);
			appGrid.setAdapter(appAdapter);
			progressBar.setVisibility(View.GONE);
			loadingLabel.setVisibility(View.GONE);
			// Only a load that found no cached set saves the list.
			if (packageSet == null || packageSet.size() == 0) {
				new PackageSetSaver().execute(result);
			}

		}

	}

	/**
	 * Builds one entry per display name from the phone rows on a worker thread, then installs the
	 * list in the contact grid.
	 */
	private class ContactListLoader extends
			AsyncTask<Void, Void, List<ContactEntry>> {

		protected List<ContactEntry> loadContacts(Void... params) {
			contactSet = prefs.getStringSet(
					ChooseFavoritesActivity.this
							.getString(R.string.pref_contact_set), null);

			List<ContactEntry> list = new ArrayList<ContactEntry>();
			// Asks for one row per phone number, sorted by display name, so all numbers of a name
			// arrive in consecutive rows, which the merge below depends on.
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
					ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone._ID };

			String[] selectionArgs = null;
			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			// An empty selection with null arguments returns every phone row.
			Cursor people = getContentResolver().query(uri, projection, "",
					selectionArgs, sortOrder);

			if (people != null) {
				people.moveToFirst();
				String lastName = null;
				while (!people.isAfterLast()) {

					String lookupKey = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					// Get the contact display name and phone number
					String name = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					String number = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Strips dashes, spaces and parentheses: "(555) 123-4567" becomes
					// "5551234567".
					number = number.replaceAll("-", "").replaceAll(" ", "")
							.replaceAll("\\(", "").replaceAll("\\)", "");
					int isPrimary = Integer
							.parseInt(people
									.getString(people
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)));
					int timesContacted = Integer
							.parseInt(people
									.getString(people
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED)));
					ContactEntry contact = new ContactEntry();
					// The first row for a name creates the entry. Later rows with the same name
					// only replace its number, and only when marked primary. Example: rows "Ana,
					// 5551111, not primary" then "Ana, 5552222, primary" give one entry Ana with
					// 5552222. Different contacts sharing a name merge the same way. Both branches
					// advance the cursor, so the loop ends after the last row.
					if (lastName == null || !name.equals(lastName)) {
						contact.lookupKey = lookupKey;
						contact.displayName = name;
						contact.number = number;
						// position holds the times-contacted count of the row that created the
						// entry.
						contact.position = timesContacted;
						list.add(contact);
						people.moveToNext();
						lastName = name;
					} else if (name.equals(lastName)) {
						if (isPrimary > 0) {
							// the primary number of a contact with the same
							// name as the previous entry replaces that
							// entry's number
							list.get(list.size() - 1).number = number;
						}
						people.moveToNext();
						lastName = name;
					}

				}

				people.close();
			}

			// Marks the contact checked for each favorite whose isSelectable() is true and whose
			// display name equals this contact's name, counting each match in checkedContactCount.
			for (ContactEntry listContact : list) {
				for (int i = 0; i < favorites.size(); i++) {
					if (favorites.get(i).isSelectable()) {
						if (((ContactEntry) favorites.get(i)).displayName
								.equals(listContact.displayName)) {
							listContact.checked = true;
							checkedContactCount++;
						}
					}
				}
			}

			return list;
		}

		@Override
		protected List<ContactEntry> doInBackground(Void... params) {
			return loadContacts(params);
		}

		@Override
		protected void onPostExecute(List<ContactEntry> result) {
			super.onPostExecute(result);
			showContacts(result);
		}

		protected void showContacts(List<ContactEntry> result) {
			contactAdapter = new ContactAdapter(result);

			contactGrid.setAdapter(contactAdapter);
			progressBar.setVisibility(View.GONE);
			loadingLabel.setVisibility(View.GONE);
			// As with apps, only a load that found no cached contact set saves one.
			if (contactSet == null || contactSet.size() == 0) {
				new ContactSetSaver().execute(result);
			}

		}
	}

	/**
	 * Caches the app list in preferences as "packageName:label" strings. The TreeSet sorts them
	 * and drops exact duplicates. The set is built on a worker thread and saved on the UI thread.
	 */
	private class PackageSetSaver extends
			AsyncTask<List<AppEntry>, Void, Set<String>> {

		protected Set<String> buildPackageSet(List<AppEntry>... params) {
			String label;
			String packageName;
			String strPackageInfo;
			List<AppEntry> apps = params[0];
			// Replaces the activity's packageSet field from the worker thread.
			packageSet = new TreeSet<String>();

			for (int i = 0; i < apps.size(); i++) {
				label = apps.get(i).label;
				packageName = apps.get(i).packageName;
				strPackageInfo = packageName + ":" + label;
				packageSet.add(strPackageInfo);
			}

			return packageSet;
		}

		@Override
		protected Set<String> doInBackground(List<AppEntry>... params) {
			return buildPackageSet(params);
		}

		@Override
		protected void onPostExecute(Set<String> result) {
			super.onPostExecute(result);
			savePackageSet(result);
		}

		protected void savePackageSet(Set<String> result) {
			prefs.edit()
					.putStringSet(
							ChooseFavoritesActivity.this
									.getString(R.string.pref_package_set),
							result).apply();
		}

	}

	/**
	 * Caches contacts as "displayName:lookupKey" strings. In this class, the stored set is only
	 * checked for being empty, to decide whether to save again.
	 */
	private class ContactSetSaver extends
			AsyncTask<List<ContactEntry>, Void, Set<String>> {

		protected Set<String> buildContactSet(List<ContactEntry>... params) {
			String displayName;
			String lookupKey;
			String strContactInfo;
			List<ContactEntry> contacts = params[0];
			contactSet = new TreeSet<String>();

			for (int i = 0; i < contacts.size(); i++) {
				displayName = contacts.get(i).displayName;
				lookupKey = contacts.get(i).lookupKey;
				// lookupKey holds the CONTACT_ID value read in loadContacts.
				strContactInfo = displayName + ":" + lookupKey;
				contactSet.add(strContactInfo);
			}

			return contactSet;
		}

		@Override
		protected Set<String> doInBackground(List<ContactEntry>... params) {
			return buildContactSet(params);
		}

		@Override
		protected void onPostExecute(Set<String> result) {
			super.onPostExecute(result);
			saveContactSet(result);
		}

		protected void saveContactSet(Set<String> result) {
			prefs.edit()
					.putStringSet(
							ChooseFavoritesActivity.this
									.getString(R.string.pref_contact_set),
							result).apply();
		}

	}

	/**
	 * Fills contactPhotos on a worker thread, then has the contact grid redraw so its cells pick
	 * up the photos.
	 */
	private class ContactPhotoLoader extends AsyncTask<Void, Void, Void> {

		protected Void loadContactPhotos(Void... params) {
			Bitmap photoBitmap;
			String name;
			final String[] photoDataProjection = new String[] {
					ContactsContract.CommonDataKinds.Photo.PHOTO,
					ContactsContract.CommonDataKinds.Photo.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			String where = ContactsContract.CommonDataKinds.Photo.PHOTO + ">0";
			String[] whereParams = null;
			ContentResolver cr = ChooseFavoritesActivity.this
					.getContentResolver();
			// Rows come from the generic data table, with only the photo, contact id and display
			// name columns.
			Cursor people = cr.query(ContactsContract.Data.CONTENT_URI,
					photoDataProjection, where, whereParams, null);

			if (people != null) {

				people.moveToFirst();
				while (!people.isAfterLast()) {

					name = people
							.getString(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					byte[] photoData = people
							.getBlob(people
									.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

					if (photoData != null) {
						// decodeByteArray returns null for data it cannot decode; getView treats a
						// null map value as having no photo.
						photoBitmap = BitmapFactory.decodeByteArray(photoData,
								0, photoData.length);
						// Stored under the display name, so a later row with the same name
						// replaces an earlier photo.
						contactPhotos.put(name, photoBitmap);
					}
					people.moveToNext();
				}
				people.close();
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadContactPhotos(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			refreshContactAdapter(result);
		}

		protected void refreshContactAdapter(Void result) {
			// Redraws the contact cells so that getView looks up the newly stored photos.
			contactAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Loads one app's icon off the UI thread and shows it in the image view given to the
	 * constructor.
	 */
	private class AppIconLoader extends AsyncTask<Void, Void, Drawable> {

		ImageView target;
		AppEntry app;

		public AppIconLoader(ImageView imageView) {
			target = imageView;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable icon = null;
			// app was taken from the view's tag in onPreExecute, which runs before this method.
			String iconPackageName = app.packageName;
			try {
				icon = packageManager.getApplicationIcon(iconPackageName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.app = (AppEntry) target.getTag();
		}

		@Override
		protected void onPostExecute(Drawable icon) {
			super.onPostExecute(icon);
			applyIcon(icon);

		}

		protected void applyIcon(Drawable icon) {
			if (icon != null) {
				target.setImageDrawable(icon);
				// Also keeps the icon on the entry itself.
				app.icon = icon;
			}

		}

	}
}
