/*
 * Toggles a quick setting in the chooser when its row is tapped, keeping four things in step: the
 * item's checked flag, the static selectedCount, the activity's selectedItems list and the row's
 * check mark. When the edition flag is 0, a new selection beyond the limit is refused and a pro
 * dialog is shown instead.
 */
package com.brasadex.android.edge;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brasadex.android.edge.pro.R;

/**
 * Handles clicks on the items of the quick settings chooser; toggles their selection
 */
class ChooseQuickSettingsItemClickListener implements AdapterView.OnItemClickListener
{
	final ChooseQuickSettingsActivity activity;
	
	
	ChooseQuickSettingsItemClickListener(ChooseQuickSettingsActivity activity)
	{
		this.activity = activity;
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		QuickSettingItem item = ((ChooseQuickSettingsActivity.ChooseAppAdapter) adapterView.getAdapter()).getQuickSetting(position);
		ImageView check = (ImageView) view.findViewById(R.id.check);

		if(item.checked) {
            item.checked = false;
            // The count is never taken below zero.
            if(ChooseQuickSettingsActivity.selectedCount > 0) ChooseQuickSettingsActivity.selectedCount--;
            for(int i = 0; i < activity.selectedItems.size(); i++) {
                // Items are matched by key, so the listed entry goes even if it is a different
                // object; only the first match is removed.
                if(activity.selectedItems.get(i).key.equals(item.key)) {
                    activity.selectedItems.remove(i);    //Remove the deselected item from the selected list
                    break;
                }
            }
            check.setVisibility(View.GONE);
		}
		else{
			//The free edition only allows a limited number of quick settings
			if(ChooseQuickSettingsActivity.selectedCount > 3 && QuickSettingsActions.getEditionFlag(ChooseQuickSettingsActivity.appContext) == 0) {
				// selectedCount > 3 means four are already chosen. With a count of 4, this tap is
				// refused; with a count of 3, the selection goes through and the count becomes 4.
				item.checked = false;
				check.setVisibility(View.GONE);
				activity.showProDialog();
			}
			else {
				item.checked = true;
				ChooseQuickSettingsActivity.selectedCount++;
				// The count rises even when the key is already listed; the scan only keeps
				// duplicate keys out of the list.
				boolean hasItem = false;
                for(int i = 0; i < activity.selectedItems.size(); i++){
					if(activity.selectedItems.get(i).key.equals(item.key))
						hasItem = true;
				}
				if(!hasItem)
				activity.selectedItems.add(item);
				
				check.setVisibility(View.VISIBLE);
			}
		}
	}
}
