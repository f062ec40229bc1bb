/*
 * Calls the plug-ins through the PluginManager object the web view exposes, passing a service, an
 * action, a callback id and JSON arguments, and parses the JSON string results. The list-view
 * plug-in keeps its items between calls until reset and shows them in an alert list. The
 * media-library plug-in queries the provider under the "media" authority, which the tests replace
 * with a SQLite-backed one.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.phonegap.api.PluginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** The plug-ins that res/xml/plugins.xml registers, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Returns the one PluginManager registered on the web view, so state a plug-in keeps lasts
	 * across calls within a test.
	 */
	static PluginManager plugins(GuitarTapp app) {
		return (PluginManager) shadowOf(app.appView).getJavascriptInterface("PluginManager");
	}

	@Test
	public void listViewShowsTheItemsAndAPickRunsTheCallback() throws Exception {
		GuitarTapp app = StartApp.launch();
		PluginManager pm = plugins(app);
		// The arguments are a JSON array whose first element is the item array. A null return
		// means no result string is sent back.
		assertNull(pm.exec("ListViewPlugin", "addItems", "ListView1", "[[\"Intro\",\"Verse\"]]"));
		pm.exec("ListViewPlugin", "setOnItemClicked", "ListView2", "[\"onPick\"]");
		pm.exec("ListViewPlugin", "show", "ListView3", "[]");
		StartApp.idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals("Verse", list.getListView().getAdapter().getItem(1));
		// Clicking item 1 runs the callback named in setOnItemClicked with the index, not the
		// text.
		shadowOf(list).clickOnItem(1);
		assertEquals("javascript:onPick(1)", StartApp.page(app));

		// reset clears the items, so after adding one more the list holds 1 item instead of 3.
		pm.exec("ListViewPlugin", "reset", "ListView4", "[]");
		pm.exec("ListViewPlugin", "addItems", "ListView5", "[[\"Solo\"]]");
		pm.exec("ListViewPlugin", "show", "ListView6", "[]");
		StartApp.idle();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// An empty argument array has no item array at index 0, so the status is JSON_EXCEPTION.
		assertEquals("JSON_EXCEPTION", new JSONObject(pm.exec("ListViewPlugin", "addItems", "ListView7", "[]")).getString("status"));
	}

	/** Robolectric has no media store: this one runs the plug-in's query on a SQLite table. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Made in onCreate, so it exists only after the provider is set up.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes an in-memory database, so the songs last only as long as this
			// provider.
			db = SQLiteDatabase.create(null);
			// _data is the column that comes back as uri in the plug-in's result.
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, title TEXT, duration INTEGER, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The uri is ignored: every query goes to the audio table with the plug-in's own
			// projection, selection and order.
			return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The row goes straight into the table, and the given uri is returned unchanged.
			db.insert("audio", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Inserts through the provider directly rather than through a content resolver.
	 */
	static void addSong(MediaStoreProvider store, String artist, String title, long duration, String data) {
		ContentValues song = new ContentValues();
		song.put("artist", artist);
		song.put("title", title);
		song.put("duration", duration);
		song.put("_data", data);
		store.insert(null, song);
	}

	@Test
	public void findMp3GivesTheMatchingSongs() throws Exception {
		// Registers the provider under the "media" authority, which the media store URIs use.
		MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		addSong(store, "The Beatles", "Let It Be", 243000, "/sdcard/Music/let_it_be.mp3");
		addSong(store, "The Rolling Stones", "Let It Bleed", 327000, "/sdcard/Music/let_it_bleed.mp3");
		PluginManager pm = plugins(StartApp.launch());

		// The second song matches "Let It" but not "Beat", so only one result comes back.
		JSONObject result = new JSONObject(pm.exec("MediaLibraryPlugin", "findMp3", "Media1", "[\"Beat\",\"Let It\"]"));
		assertEquals("OK", result.getString("status"));
		JSONArray songs = result.getJSONArray("message");
		assertEquals(1, songs.length());
		JSONObject song = songs.getJSONObject(0);
		assertEquals("The Beatles", song.getString("artist"));
		assertEquals("Let It Be", song.getString("title"));
		assertEquals(243000, song.getLong("duration"));
		assertEquals("/sdcard/Music/let_it_be.mp3", song.getString("uri"));

		// With only one argument, the status is JSON_EXCEPTION.
		assertEquals("JSON_EXCEPTION", new JSONObject(pm.exec("MediaLibraryPlugin", "findMp3", "Media2", "[\"Beat\"]")).getString("status"));
	}

	@Test
	public void findMp3WithoutAMediaStoreGivesAnError() throws Exception {
		// A provider whose query returns null makes findMp3 report the ERROR status.
		ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return null;
			}
		});
		PluginManager pm = plugins(StartApp.launch());
		assertEquals("ERROR", new JSONObject(pm.exec("MediaLibraryPlugin", "findMp3", "Media3", "[\"Beat\",\"Let It\"]")).getString("status"));
	}
}
