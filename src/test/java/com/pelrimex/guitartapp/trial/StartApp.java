package com.pelrimex.guitartapp.trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app from its manifest's launcher intent under
 * Robolectric and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** Starts the activity the launcher intent names, as Android would. */
	static GuitarTapp launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent is read from the manifest, so the test starts whatever activity the
		// manifest names.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible.
		return (GuitarTapp) Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The bridge object onCreate registers on the web view for the page. */
	static ClientActionManager bridge(GuitarTapp app) {
		return (ClientActionManager) shadowOf(app.appView).getJavascriptInterface("ClientActionManager");
	}

	/** What the web view loaded last: the start page, or the last script run in the page. */
	static String page(GuitarTapp app) {
		// Scripts run through loadUrl with javascript: URLs, so the last one replaces the start
		// page here.
		return shadowOf(app.appView).getLastLoadedUrl();
	}

	/** Runs what is posted to the UI thread. */
	static void idle() {
		// Runs only the tasks already due; delayed ones wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu, made and prepared as the window makes it when the menu key is pressed. */
	static Menu optionsMenu(GuitarTapp app) {
		// PopupMenu is only a way to get a real Menu to inflate into.
		Menu menu = new PopupMenu(app, app.appView).getMenu();
		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Visibility is set here, from the active view, so both calls are needed to get what the
		// user sees.
		app.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void start() throws Exception {
		GuitarTapp app = launch();
		System.out.println("Title: " + app.getTitle());
		System.out.println("Start page: " + page(app));
		Menu menu = optionsMenu(app);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Hidden items are left out, so the printed menu depends on the active view.
			if (item.isVisible())
				items.append(items.length() == 0 ? "" : ", ").append(item.getTitle());
		}
		System.out.println("Menu: " + items);
	}
}
