/*
 * Checks how the bridge hands URLs and files to other apps through intents, and what it shows when
 * none can take them. onlyInstalledAppsOpen turns on Robolectric's activity checking and registers
 * resolve info for each intent that should open. Tests then read the started intents back from the
 * activity's shadow, or read the title of the alert that was shown instead.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Leaving the app for another one. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {
	/** Makes startActivity fail, as on a device, for intents that no installed app handles. */
	static void onlyInstalledAppsOpen(GuitarTapp app, Intent... installed) {
		// With checking on, an intent that has no matching resolve info fails to start. Called
		// with no intents, this means nothing opens.
		shadowOf(app.getApplication()).checkActivities(true);
		for (Intent intent : installed) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example.viewer";
			info.activityInfo.name = "Viewer";
			// Registering resolve info for an intent is what lets that intent start while checking
			// is on.
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		}
	}

	/**
	 * Builds the ACTION_VIEW intent the bridge is expected to send for a URI, so it can be
	 * registered as installed.
	 */
	static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	@Test
	public void openBrowserOpensWebFileAndDataUrls() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		cam.openBrowser("http://tabs.example.com/");
		assertEquals("http://tabs.example.com/", shadowOf(app).getNextStartedActivity().getDataString());

		// The MIME type is taken from the file's extension in either case: .PDF gives
		// application/pdf and .txt gives text/plain.
		cam.openBrowser("file:///sdcard/GuitarTapp/chords.PDF");
		Intent pdf = shadowOf(app).getNextStartedActivity();
		assertEquals("file:///sdcard/GuitarTapp/chords.PDF", pdf.getDataString());
		assertEquals("application/pdf", pdf.getType());
		cam.openBrowser("file:///sdcard/GuitarTapp/lyrics.txt");
		assertEquals("text/plain", shadowOf(app).getNextStartedActivity().getType());

		// A data URL is decoded and written to a .pdf file in the external cache directory, and
		// the viewer is given that file. Its bytes are compared with "%PDF-1.4".
		cam.openBrowser("data:application/pdf;base64,JVBERi0xLjQ=");
		Intent data = shadowOf(app).getNextStartedActivity();
		assertEquals("application/pdf", data.getType());
		File saved = new File(data.getData().getPath());
		assertTrue(saved.getName().endsWith(".pdf"));
		assertTrue(saved.getPath().startsWith(app.getExternalCacheDir().getPath()));
		assertArrayEquals("%PDF-1.4".getBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void noViewerOrEditorShowsAnAlert() throws Exception {
		GuitarTapp app = StartApp.launch();
		// Nothing is installed, so every start fails and the bridge shows an alert instead.
		onlyInstalledAppsOpen(app);
		ClientActionManager cam = StartApp.bridge(app);
		cam.openBrowser("file:///sdcard/GuitarTapp/chords.pdf");
		assertEquals("No viewer found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// editTab's failure has its own alert title, separate from openBrowser's.
		cam.editTab("/sdcard/GuitarTapp/song.txt", true);
		assertEquals("No suitable editor found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void storeFacebookYouTubeShareAndEdit() throws Exception {
		GuitarTapp app = StartApp.launch();
		// Each intent registered here must match exactly what the bridge sends, including the edit
		// intent's data and type.
		onlyInstalledAppsOpen(app, view("http://play.google.com/store/apps/details?id=com.example.metronome"),
				view("fb://profile/000000000000000"), view("http://www.youtube.com/watch?v=abc123"),
				new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.parse("file:///sdcard/GuitarTapp/song.txt"), "text/plain"));
		ClientActionManager cam = StartApp.bridge(app);
		cam.openPlayStoreItem("com.example.metronome");
		assertEquals("http://play.google.com/store/apps/details?id=com.example.metronome", shadowOf(app).getNextStartedActivity().getDataString());
		cam.openFacebookPage();
		assertEquals("fb://profile/000000000000000", shadowOf(app).getNextStartedActivity().getDataString());
		cam.openYouTubeVideo("abc123");
		assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(app).getNextStartedActivity().getDataString());
		cam.editTab("/sdcard/GuitarTapp/song.txt", true);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("file:///sdcard/GuitarTapp/song.txt", edit.getDataString());

		// Checking is turned off for the share, since the chooser intent it starts is not
		// registered as installed.
		shadowOf(app.getApplication()).checkActivities(false);
		cam.shareApp();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and that inner intent carries
		// the subject.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("GuitarTapp - tabs on your mobile", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
