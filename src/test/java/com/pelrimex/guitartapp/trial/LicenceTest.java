/*
 * Checks the licence result the bridge reports to the page. The check starts with the app and ends
 * refused, and a retry result is checked again at most three times.
 */
package com.pelrimex.guitartapp.trial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence check, against the stand-in server that always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	/**
	 * The result reported once a check completes without a licence.
	 */
	static final String REFUSED = "NOT_LICENSED";

	@Test
	public void theCheckStartsWithTheAppAndIsRefused() throws Exception {
		GuitarTapp app = StartApp.launch();
		assertEquals(REFUSED, StartApp.bridge(app).getResourcesLoadResult());
	}

	@Test
	public void aRetryResultIsCheckedAgainAtMostThreeTimes() throws Exception {
		GuitarTapp app = StartApp.launch();
		ClientActionManager cam = StartApp.bridge(app);
		String[] retries = {"retry", "[server busy]", "RETRY"};
		for (String retry : retries) {
			app.setResourcesLoadResult(retry, false);
			assertEquals(retry, cam.getResourcesLoadResult());
			// After the stored result has been read once, reads give "nc" until the new check runs
			// when the UI thread is idled.
			assertEquals("nc", cam.getResourcesLoadResult());
			StartApp.idle();
			assertEquals(REFUSED, cam.getResourcesLoadResult());
		}
		// A fourth retry is not checked again: after idling, the result is still the one that was
		// set.
		app.setResourcesLoadResult("retry", false);
		assertEquals("retry", cam.getResourcesLoadResult());
		StartApp.idle();
		assertEquals("retry", cam.getResourcesLoadResult());
	}
}
