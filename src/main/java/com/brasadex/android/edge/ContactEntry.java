package com.brasadex.android.edge;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.QuickContact;
import android.view.View;

/**
 * Holds the data for an individual contact
 */
class ContactEntry extends FavoriteItem implements Comparable<Object>
{
	private static final String TAG = EdgeService.class.getSimpleName() + " " + ContactEntry.class.getSimpleName();
	
	String number, displayName, lookupKey;
	int position;
	Drawable photo;
	boolean checked = false;

	
	
	@Override
	public int compareTo(Object o)
	{
		// Any argument that is not a ContactEntry throws ClassCastException.
		return compareName((ContactEntry) o);
	}
	

	/**
	 * Compares the contact entries by their display name
	 * 
	 * @param other - The contact against which to compare this contact
	 * @return A negative integer, zero, or a positive integer if this contact is less than, equal to, or greater than the other contact
	 */
	public int compareName(ContactEntry other)
	{
		// Ordering ignores case, so names differing only in case compare as equal.
		return displayName.compareToIgnoreCase(other.displayName);
	}

	@Override
	public boolean isHeader()
	{
		return false;
	}

	@Override
	public boolean isSelectable()
	{
		return true;
	}
	
	
	/**
	 * Looks up a contact by its display name and shows its QuickContact card
	 * 
	 * @param context - The context from which the method was called
	 * @param displayName - The name of the contact being looked up
	 * @param clickedView - The reference to the favorites control clicked
	 */
	@SuppressWarnings("deprecation")
	public void showQuickContact(Context context, String displayName, View clickedView)
	{
		Intent lookupIntent = new Intent(Intent.ACTION_VIEW);
		
		// Matches the display name exactly; if several contacts share it, only the first row's
		// lookup key is used.
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, 
				new String[] { Contacts.LOOKUP_KEY, Contacts._ID }, 
				Contacts.DISPLAY_NAME + "= ?",
				new String[] { displayName }, 
				null);
		
		if(cursor != null) {
			// No row when the contact was renamed or deleted since: then nothing is shown.
			if(cursor.moveToFirst()) {
				String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));

				// The lookup-key URI lets QuickContact resolve the contact by lookup key rather than
				// by row id.
				Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
				lookupIntent.setData(uri);
				QuickContact.showQuickContact(context, clickedView, uri, QuickContact.MODE_MEDIUM, null);	//Show the quick contacts dialog
			}
			
			cursor.close();
		}
	}
	
	
	/**
	 * Loads the contact's photo; the last photo row found for the display name wins
	 */
	public Drawable loadPhoto(Context context)
	{
		String[] projection = new String[] { Photo.PHOTO, Phone.CONTACT_ID, Phone.DISPLAY_NAME };
		// Only Data rows with a photo value and an exactly matching display name are returned.
		String selection = Photo.PHOTO + ">0 AND " + Phone.DISPLAY_NAME + "=?";
		String[] selectionArgs = new String[]{displayName};
		
		Drawable photoDrawable = null;
		
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
		
		if(cursor != null){
			cursor.moveToFirst();
	        
			// Every matching row is decoded; each photo replaces the previous one, so the last row
			// wins.
			while (cursor.isAfterLast() == false){
				cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				
				byte[] blob = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));
				if(blob != null){
					Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
					photoDrawable = new BitmapDrawable(context.getResources(), bitmap);
				}
				cursor.moveToNext();
			}

			cursor.close();
		}
		// Null when the query returns no cursor or no row holds a photo blob.
		return photoDrawable;
	}
}
