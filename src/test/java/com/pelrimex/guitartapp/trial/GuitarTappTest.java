/*
 * Checks the activity's own behaviour: its start state, the load-error dialog, the options menu
 * that follows the page's active view, key and link handling in the web view client, the action
 * bar subtitle and scrolling. Menu items, keys and the scroll handler all reach the page as a
 * javascript: URL, so each check reads StartApp.page for the last URL loaded. Where a bridge
 * call's effect is posted to the UI thread, StartApp.idle runs it before the check.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

/** The start, the menu, keys and links, the title and scrolling. */
@RunWith(RobolectricTestRunner.class)
public class GuitarTappTest {
	/**
	 * The asset URL the activity loads first. Its path after the android_asset prefix is also used
	 * to open the same file from the app's assets.
	 */
	static final String START_PAGE = "file:///android_asset/www/new.html";

	@Test
	public void startsWithActionBarStartPageAndBridge() throws Exception {
		GuitarTapp app = StartApp.launch();
		assertNotNull(app.getActionBar());
		assertEquals(START_PAGE, StartApp.page(app));
		assertTrue(app.appView.getSettings().getJavaScriptEnabled());
		InputStream page = app.getAssets().open(START_PAGE.substring("file:///android_asset/".length()));
		// The \A delimiter matches only at the start of input, so next returns the whole file. The
		// page must define the raiseEvent function that the app's scripts call.
		assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("function raiseEvent(name, target, state)"));
		assertNotNull(StartApp.bridge(app));
	}

	@Test
	public void onlyALoadErrorOfTheStartPageShowsTheErrorDialog() throws Exception {
		GuitarTapp app = StartApp.launch();
		WebViewClient client = shadowOf(app.appView).getWebViewClient();
		// An error for any other URL is ignored, so no dialog appears.
		client.onReceivedError(app.appView, -2, "host lookup", "http://example.com/other.html");
		StartApp.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		client.onReceivedError(app.appView, -2, "host lookup", START_PAGE);
		StartApp.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The title carries the error code that was passed in, here -2.
		assertEquals("Unexpected error -2", shadowOf(dialog).getTitle().toString());
		// Pressing the dialog's button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartApp.idle();
		assertTrue(app.isFinishing());
	}

	/** The options menu. */
	@Test
	public void theMenuFollowsTheActiveViewAndRaisesItsEvents() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		// The active view decides which items are visible when the menu is prepared, so the menu
		// is made again after each change.
		cam.setActiveView("tabView");
		StartApp.idle();
		Menu menu = StartApp.optionsMenu(app);
		assertTrue(menu.findItem(R.id.transpose).isVisible());
		assertFalse(menu.findItem(R.id.favorites).isVisible());
		assertTrue(menu.findItem(R.id.home).isVisible());
		cam.setActiveView("historyView");
		menu = StartApp.optionsMenu(app);
		assertTrue(menu.findItem(R.id.favorites).isVisible());
		assertFalse(menu.findItem(R.id.transpose).isVisible());
		assertTrue(menu.findItem(R.id.clear_history).isVisible());
		assertFalse(menu.findItem(R.id.clear_favorites).isVisible());
		cam.setActiveView("favoritesView");
		menu = StartApp.optionsMenu(app);
		assertFalse(menu.findItem(R.id.clear_history).isVisible());
		assertTrue(menu.findItem(R.id.clear_favorites).isVisible());

		// Each item id pairs by index with the event name its click raises; for example, items[1]
		// raises 'settings'.
		int[] items = {R.id.clear_favorites, R.id.settings2, R.id.show_chords, R.id.send_to_email};
		String[] events = {"favorites_clear", "settings", "showOrHideChords", "emailTab"};
		for (int i = 0; i < items.length; i++) {
			// This returns true only when the item was found and handled.
			assertTrue(app.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, items[i], 0));
			assertEquals("javascript:raiseEvent('845menu','window','" + events[i] + "')", StartApp.page(app));
		}
		// The action bar's home button goes through the same menu path and raises 'home'.
		shadowOf(app).clickMenuItem(android.R.id.home);
		assertEquals("javascript:raiseEvent('845menu','window','home')", StartApp.page(app));
	}

	/** Keys and links. */
	@Test
	public void arrowAndPageKeysGoToThePageAndMailtoLinksToTheMailApp() throws Exception {
		GuitarTapp app = StartApp.launch();
		// The arrow key is consumed by the activity; the letter key is passed on.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		WebViewClient client = shadowOf(app.appView).getWebViewClient();
		// Key events become androidkeydown or androidkeyup by their action, with a key name and a
		// browser-style keyCode: up arrow is 38 and page down is 34.
		assertTrue(client.shouldOverrideKeyEvent(app.appView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals("javascript:raiseEvent('androidkeydown','document', {key:'Up', keyCode:38});", StartApp.page(app));
		assertTrue(client.shouldOverrideKeyEvent(app.appView, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN)));
		assertEquals("javascript:raiseEvent('androidkeyup','document', {key:'PageDown', keyCode:34});", StartApp.page(app));
		assertFalse(client.shouldOverrideKeyEvent(app.appView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

		// mailto links are handed to a mail app through ACTION_SENDTO and are not loaded. Other
		// links return false, so the web view loads them itself and no activity starts.
		assertTrue(client.shouldOverrideUrlLoading(app.appView, "mailto:help@example.com"));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.com", mail.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(app.appView, "http://tabs.example.com/song.html"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The title. */
	@Test
	public void thePageTitleIsTheActionBarSubtitle() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		cam.setTitle("Wonderwall");
		StartApp.idle();
		assertEquals("Wonderwall", cam.getTitle());
		assertEquals("Wonderwall", app.getActionBar().getSubtitle());
		// An empty title clears the subtitle to null instead of showing an empty string.
		cam.setTitle("");
		StartApp.idle();
		assertNull(app.getActionBar().getSubtitle());
	}

	/** Scrolling. */
	@Test
	public void scrollingMovesTheWebViewAndRunsThePageHandler() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		// With no handler set, scrolling loads no script, so the start page stays the last URL.
		cam.scrollDocument(120, 0);
		StartApp.idle();
		assertEquals(120, app.appView.getScrollY());
		assertEquals(START_PAGE, StartApp.page(app));

		// Once a handler is set, its text is run as a javascript: URL after a scroll.
		cam.setScrollJsEventHandler("onScroll()");
		// The first argument is a relative vertical move: 120 and then -20 leaves scrollY at 100.
		cam.scrollDocument(-20, 0);
		StartApp.idle();
		assertEquals(100, app.appView.getScrollY());
		assertEquals("javascript:onScroll()", StartApp.page(app));

		// The flag arrives as a string: "false" turns both scroll bars off and "true" turns them
		// back on.
		cam.setScrollingEnabled("false");
		StartApp.idle();
		assertFalse(app.appView.isVerticalScrollBarEnabled());
		assertFalse(app.appView.isHorizontalScrollBarEnabled());
		cam.setScrollingEnabled("true");
		StartApp.idle();
		assertTrue(app.appView.isVerticalScrollBarEnabled());
	}
}
