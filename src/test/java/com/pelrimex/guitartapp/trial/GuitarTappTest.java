package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class GuitarTappTest {
	static final String START_PAGE = "file:///android_asset/www/new.html";

	@Test
	public void startsWithActionBarStartPageAndBridge() throws Exception {
		GuitarTapp app = StartApp.launch();
		assertNotNull(app.getActionBar());
		ShadowWebView web = shadowOf(app.appView);
		assertEquals(START_PAGE, web.getLastLoadedUrl());
		assertTrue(app.appView.getSettings().getJavaScriptEnabled());
		InputStream page = app.getAssets().open(START_PAGE.substring("file:///android_asset/".length()));
		assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("function raiseEvent(name, target, state)"));
		assertNotNull(StartApp.bridge(app));
	}

	@Test
	public void onlyALoadErrorOfTheStartPageShowsTheErrorDialog() throws Exception {
		GuitarTapp app = StartApp.launch();
		WebViewClient client = shadowOf(app.appView).getWebViewClient();
		client.onReceivedError(app.appView, -2, "host lookup", "http://example.com/other.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		client.onReceivedError(app.appView, -2, "host lookup", START_PAGE);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Unexpected error -2", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}
}
