/*
 * Checks the bridge's storage methods: the external storage state, folder paths under it, file
 * reads and writes, directory listings as JSON, base64 setting files, and the file monitor.
 * Storage starts unmounted under Robolectric, so the tests mount it with ShadowEnvironment before
 * writing. The monitor's callback only shows once the UI thread is idled, so that test polls for
 * it.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Storage and the file monitor. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	@Test
	public void storageStateAndFolders() throws Exception {
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		assertFalse(cam.isExternalStorageAvailable());
		assertEquals("External storage is NOT available: The media has been removed: insert it and try again", cam.getExternalStorageStateDescription());
		// While storage is unmounted, listing gives an empty JSON array rather than an error.
		assertEquals("[]", cam.getFileEntries(Environment.getExternalStorageDirectory().getPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(cam.isExternalStorageAvailable());
		assertEquals("External storage is available", cam.getExternalStorageStateDescription());

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Folder paths are absolute and end with a slash; a null folder gives the storage root
		// itself.
		assertEquals(root + "/Music/", cam.getExternalStorageFolderPath("/Music"));
		assertEquals(root + "/", cam.getExternalStorageFolderPath(null));
		// The folder is also created, under GuitarTapp in the storage root.
		String tabs = cam.getGuitarTappDirectory("tabs");
		assertEquals(root + "/GuitarTapp/tabs/", tabs);
		assertTrue(new File(tabs).isDirectory());
	}

	@Test
	public void filesAndSettings() throws Exception {
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = cam.getGuitarTappDirectory("tabs");
		// writeFile returns null on success.
		assertNull(cam.writeFile(dir + "wonderwall.txt", "Em7 G Dsus4 A7sus4"));
		assertNull(cam.writeFile(dir + "GuitarTapp-cache.txt", "internal"));
		new File(dir + "oasis").mkdir();
		assertEquals("Em7 G Dsus4 A7sus4", cam.getFileContents(dir + "wonderwall.txt"));
		// A missing file gives an ERROR:: text, not null.
		assertEquals("ERROR::Requested file was not found!", cam.getFileContents(dir + "missing.txt"));

		String entries = cam.getFileEntries(dir);
		// Three names were made but the listing has two entries: the GuitarTapp-cache file is left
		// out, and the folder is listed with type dir.
		assertEquals(2, new JSONArray(entries).length());
		assertTrue(entries.contains("{ \"fileName\": \"wonderwall.txt\", \"fullPath\": \"" + dir + "wonderwall.txt\", \"type\": \"file\"}"));
		assertTrue(entries.contains("{ \"fileName\": \"oasis\", \"fullPath\": \"" + dir + "oasis\", \"type\": \"dir\"}"));

		// Setting files go in the GuitarTapp root and are stored base64-encoded. Reading decodes
		// them back, and an unknown name reads as null.
		assertNull(cam.writeSettingFile("settings.json", "{\"fontSize\":14}"));
		String settingFile = cam.getGuitarTappDirectory(null) + "settings.json";
		assertEquals("eyJmb250U2l6ZSI6MTR9", new String(Files.readAllBytes(new File(settingFile).toPath())));
		assertEquals("{\"fontSize\":14}", cam.readSettingFile("settings.json"));
		assertNull(cam.readSettingFile("other.json"));
		// Names that reach outside the folder are refused. The write returns the plain message,
		// and the read puts ERROR:: before it.
		assertEquals("Invalid setting file name", cam.writeSettingFile("../escape.json", "x"));
		assertEquals("ERROR::Invalid setting file name", cam.readSettingFile("../tabs/../../escape.json"));
		assertEquals("eyJmb250U2l6ZSI6MTR9", cam.encodeBase64("{\"fontSize\":14}"));
	}

	@Test
	public void monitorRunsTheCallbackOnChangesUntilStopped() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String file = cam.getGuitarTappDirectory(null) + "song.txt";
		cam.writeFile(file, "C G Am F");
		cam.monitorFile(file, "onSaved()");
		String before = StartApp.page(app);
		cam.writeFile(file, "C G Am F C");
		// After 300 ms without idling, the page still shows the script it had before the change.
		Thread.sleep(300);
		assertEquals("the page's script runs on the UI thread", before, StartApp.page(app));
		// Polls up to 100 times, idling and sleeping 20 ms each time, which gives the monitor
		// about two seconds.
		for (int wait = 0; wait < 100 && !"javascript:onSaved()".equals(StartApp.page(app)); wait++) {
			StartApp.idle();
			Thread.sleep(20);
		}
		assertEquals("javascript:onSaved()", StartApp.page(app));

		// Loads a marker script so that any later callback would replace it.
		app.appView.loadUrl("javascript:void(0)");
		cam.stopFileMonitoring();
		cam.writeFile(file, "D A Bm G");
		Thread.sleep(300);
		StartApp.idle();
		// After stopFileMonitoring a change runs no callback, so the marker is still the last URL.
		assertEquals("javascript:void(0)", StartApp.page(app));
	}
}
