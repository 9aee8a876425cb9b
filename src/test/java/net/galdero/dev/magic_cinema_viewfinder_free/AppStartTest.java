/*
 * Checks a first start against an empty store: the app's Application is in use, the ad helper
 * exists, billing setup works and the user is unpaid.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import inapppurchases.PlayStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: `mvn -B test -Dtest=AppStartTest` launches FullscreenActivity on the Robolectric device. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndFindsAnUnpaidUser() throws Exception {
        // Installed before the launch so billing setup finds a store; without it wasIabErrorInit
        // would be set.
        PlayStoreHost.installPlayStore();
        UserStatus.iabStatus = null;
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        PlayStoreHost.awaitStatus();

        assertTrue(activity.getApplication() instanceof Application);
        // After this single start the counter reads 1.
        assertEquals(1, Application.getLaunchesAfterPollfishIntroduced());
        assertNotNull(Application.adHelper);
        assertFalse(UserStatus.wasIabErrorInit);
        assertFalse(UserStatus.iabStatus.requestError);
        assertFalse(UserStatus.iabStatus.isPro);
    }
}
