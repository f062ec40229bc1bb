/*
 * Checks the window and device facts the bridge reads or sets. The soft-input mode and
 * keep-screen-on flag follow the active view and the idle timer, and full screen is allowed only
 * in landscape. It also checks the screen dpi and the device id with its fallbacks. Device state
 * comes from Robolectric's telephony shadow and Build.SERIAL, which are set before launch or
 * between calls.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The window and the device. */
@RunWith(RobolectricTestRunner.class)
public class WindowAndDeviceTest {
	/**
	 * The window's current layout flags, read so single bits can be tested.
	 */
	static int flags(GuitarTapp app) {
		return app.getWindow().getAttributes().flags;
	}

	@Test
	public void activeViewAndIdleTimerSetTheWindow() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		cam.setActiveView("homeView");
		StartApp.idle();
		assertEquals("homeView", cam.getActiveView());
		// The home view resizes for the keyboard and the tab view pans; both start with it hidden.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
				app.getWindow().getAttributes().softInputMode);
		cam.setActiveView("tabView");
		StartApp.idle();
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
				app.getWindow().getAttributes().softInputMode);

		cam.setIdleTimerDisabled("true");
		StartApp.idle();
		assertTrue((flags(app) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		cam.setIdleTimerDisabled("false");
		StartApp.idle();
		assertFalse((flags(app) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fullScreenOnlyInLandscapeAndTheScreenDpi() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		// The xhdpi qualifier makes the screen 320 dpi.
		assertEquals(320, cam.getScreenDpi());
		// In portrait the call does nothing and returns false. After turning to 90 degrees it
		// returns true, and false again once full screen is already on.
		assertFalse(cam.setFullScreenInLandscapeMode("true"));

		shadowOf(app.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertTrue(cam.setFullScreenInLandscapeMode("true"));
		StartApp.idle();
		assertTrue((flags(app) & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(cam.setFullScreenInLandscapeMode("true"));
		assertTrue(cam.setFullScreenInLandscapeMode("false"));
		StartApp.idle();
		assertFalse((flags(app) & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Turning full screen off also sets FLAG_FORCE_NOT_FULLSCREEN.
		assertTrue((flags(app) & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
	}

	static ShadowTelephonyManager phone() {
		return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void deviceIdFallsBackFromDeviceToSimToSerial() throws Exception {
		// SERIAL is set before launch, so the bridge can fall back to it.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M123");
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		assertEquals("AM", cam.getDS());
		phone().setDeviceId("356938035643809");
		assertEquals("356938035643809", cam.getDeviceId());

		phone().setDeviceId("000000000000000");
		phone().setSimState(TelephonyManager.SIM_STATE_READY);
		phone().setSimCountryIso("nl");
		phone().setSimOperator("20408");
		phone().setSimSerialNumber("8931440400012345678");
		// With this device id the SIM form is used instead, joining country, operator and SIM
		// serial; getUserCountry gives the SIM country.
		assertEquals("SIM:nl-20408-8931440400012345678", cam.getDeviceId());
		assertEquals("nl", cam.getUserCountry());

		phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no SIM the serial is used, prefixed with S/N:, and the country is empty.
		assertEquals("S/N:R58M123", cam.getDeviceId());
		assertEquals("", cam.getUserCountry());
	}

	@Test
	public void deviceIdWithoutDeviceSimOrSerial() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
		ClientActionManager cam = StartApp.bridge(StartApp.launch());
		phone().setDeviceId(null);
		phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// With no device id, no SIM and an empty serial, the id is NoUUID.
		assertEquals("NoUUID", cam.getDeviceId());
	}
}
