/*
 * Drives the dialogs the page asks for through the ClientActionManager bridge and checks them with
 * Robolectric's shadows: alerts, a single progress dialog, toasts, a text prompt and a drop-down.
 * Each test launches the app with StartApp and calls bridge methods. StartApp.idle runs whatever
 * is posted to the UI thread. The test then reads the web view's last loaded URL to see which
 * raiseEvent script a choice produced.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogs the page opens through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	@Test
	public void alertLoadingAndNotification() throws Exception {
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		cam.showAlert("Saved", "The tab is saved.", "OK");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Saved", shadowOf(alert).getTitle().toString());
		assertEquals("The tab is saved.", shadowOf(alert).getMessage().toString());
		// The one button text goes on the neutral button, not on the positive or negative one.
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		cam.showLoading("Loading tabs");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// A second showLoading reuses the progress dialog that is already open instead of opening
		// another, so the latest dialog is still the same instance.
		cam.showLoading("Loading chords");
		assertTrue(ShadowDialog.getLatestDialog() == loading);
		cam.hideLoading();
		assertFalse(loading.isShowing());

		// 2999 ms gives a short toast and 3000 ms a long one, so the line between the two lengths
		// sits at three seconds.
		cam.showNotification("info", "Tab saved", 2999);
		assertEquals("Tab saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		cam.showNotification("info", "Tab deleted", 3000);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void promptOkRaisesTheTypedTextAndCancelNothing() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		// The default text arrives HTML-escaped and is shown unescaped in the field. On OK the
		// typed text goes back with its apostrophe written as an entity.
		cam.showPrompt("songTitle", "Title", "Name the song", "Rock &lt;n&gt; Roll");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(prompt).getView();
		assertEquals("Rock <n> Roll", input.getText().toString());
		input.setText("Don't stop");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The event script only shows as loaded after the UI thread is idled.
		StartApp.idle();
		assertEquals("javascript:raiseEvent('845change','songTitle',{ type: 'textbox', value: 'Don&apos;t stop'})",
				StartApp.page(app));

		cam.showPrompt("artist", "Artist", "", "Oasis");
		// Cancel raises nothing, so the last loaded script is still the one from the OK above.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartApp.idle();
		assertEquals("javascript:raiseEvent('845change','songTitle',{ type: 'textbox', value: 'Don&apos;t stop'})",
				StartApp.page(app));
	}

	@Test
	public void dropDownPickRaisesItsIndex() throws Exception {
		GuitarTapp app = StartApp.launch();
		StartApp.bridge(app).showDropDown("tuning", new String[] {"Standard", "Drop D", "Open G"}, 0);
		StartApp.idle();
		Spinner spinner = app.getDropDown();
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals(0, spinner.getSelectedItemPosition());
		// The listener is called directly with position 2, and the event carries that index, not
		// the item's text.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		assertEquals("javascript:raiseEvent('845change','tuning',{ type: 'dropdown', index: 2})", StartApp.page(app));
	}
}
