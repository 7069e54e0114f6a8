/*
 * Checks that MainActivity launches under Robolectric with the app's manifest and resources, that
 * setContext stores the given activity in the shared instance's context field, and that the
 * app_icon drawable resolves by name to its generated resource id.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchesWithManifestAndResources() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		MainActivity.instance().setContext(activity);

		assertSame(activity, MainActivity.instance().context);
		assertEquals(com.tordafen.pinballvr.R.drawable.app_icon,
				activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()));
	}
}
