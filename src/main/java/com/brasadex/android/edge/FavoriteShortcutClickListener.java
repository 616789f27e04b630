/*
 * Toggles a tapped contact row, keeping the ContactEntry's checked flag, the shared static
 * checkedContactCount, the activity's favorites list and the check mark in step. Contacts are
 * matched by display name and apps are skipped by the type check, so two contacts with equal names
 * count as one favorite.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

class FavoriteShortcutClickListener implements AdapterView.OnItemClickListener {
	
	final ChooseFavoritesActivity activity;
	
	FavoriteShortcutClickListener(ChooseFavoritesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactEntry contact = ((ChooseFavoritesActivity.ContactAdapter) parent.getAdapter()).getContact(position);
		ImageView check = (ImageView) view.findViewById(R.id.check);
		if (contact.checked) {
			contact.checked = false;
			// Contacts have their own count, separate from checkedAppCount, so the limit applies
			// to each kind on its own.
			if (ChooseFavoritesActivity.checkedContactCount > 0) {
				ChooseFavoritesActivity.checkedContactCount--;
			}
			for (int i = 0; i < activity.favorites.size(); i++) {
				if ((activity.favorites.get(i) instanceof ContactEntry) &&
						(((ContactEntry) activity.favorites.get(i)).displayName
								.equals(contact.displayName))) {
					activity.favorites.remove(i);
					break;
				}
			}
			check.setVisibility(View.GONE);
		} else {
			// In edition 0 a sixth contact is refused: five counted makes 5 > 4 true and the pro
			// message shows.
			if ((ChooseFavoritesActivity.checkedContactCount > 4)
					&& (QuickSettingsActions.getEditionFlag(ChooseFavoritesActivity.activityContext) == 0)) {
				// free version handling
				contact.checked = false;
				check.setVisibility(View.GONE);
				activity.showProMessage();
			} else {
				contact.checked = true;
				ChooseFavoritesActivity.checkedContactCount++;
				boolean alreadyChecked = false;
				for (int i = 0; i < activity.favorites.size(); i++) {
					if ((activity.favorites.get(i) instanceof ContactEntry) &&
							(((ContactEntry) activity.favorites.get(i)).displayName
									.equals(contact.displayName))) {
						alreadyChecked = true;
					}
				}
				// A contact already present by name is still marked checked and counted, but is
				// not added a second time.
				if (!alreadyChecked) {
					activity.favorites.add(contact);
				}
				check.setVisibility(View.VISIBLE);
			}
		}
		return;
		
	}
}
