/*
 * Implements a PhoneGap plugin that searches the device's external media store for audio. The
 * "findMp3" action matches artist and title by substring and returns a JSON array of songs, sorted
 * by title, each with artist, title, duration and file path. An unreadable store gives ERROR and
 * bad arguments give JSON_EXCEPTION. Any other action returns null.
 */
package com.pelrimex.guitartapp.trial;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		Log.d("MediaLibraryPlugin","Plugin called with action " + action);
        PluginResult result = null;
        try
        {
			if (action.equals("findMp3"))
			{
                String artist = args.getString(0);
                String title = args.getString(1);
                JSONArray songs = new JSONArray();
		        String []projection = new String[] {
		                MediaStore.Audio.Media._ID,
		                MediaStore.Audio.Media.ARTIST,
		                MediaStore.Audio.Media.TITLE,
		                MediaStore.Audio.Media.DURATION,
		                MediaStore.Audio.Media.DATA			
						};
		        String selection = "artist LIKE ? AND title LIKE ?";
		        // The % wildcards make both matches substring matches, so "Beatles" also matches
		        // "The Beatles"; an empty string matches every artist or title.
		        String []selectionArgs = new String[] {"%" + artist + "%", "%" + title + "%"};
		        // managedQuery hands the cursor's lifecycle to the activity, which is why this
		        // code never closes it.
		        Cursor cur = ctx.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE);
		        // No cursor when the media store can't be read, e.g. external storage is unavailable.
		        if (cur == null)
		        	return new PluginResult(PluginResult.Status.ERROR);
		        cur.moveToFirst();
		        // An empty cursor skips the loop and returns an empty array with OK.
		        for (int i=0; i < cur.getCount(); i++) 
		        {
		        	JSONObject song = new JSONObject();
		        	// Column indexes follow the projection: 1 artist, 2 title, 3 duration in
		        	// milliseconds, 4 file path; the _ID at index 0 is not returned.
		        	song.put("artist", cur.getString(1));
		        	song.put("title", cur.getString(2));
		        	song.put("duration", cur.getLong(3));
		        	song.put("uri", cur.getString(4));
		        	songs.put(song);
		        	cur.moveToNext();
		        }
		        result = new PluginResult(PluginResult.Status.OK, songs);
			} 
			
        }
        catch (JSONException e)
        {
			Log.d("MediaLibraryPlugin","Got JSON exception: " + e.getMessage());
            // Also covers JSON put failures while songs are built, in which case any songs
            // collected so far are dropped.
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
		return result; 
	}
}
