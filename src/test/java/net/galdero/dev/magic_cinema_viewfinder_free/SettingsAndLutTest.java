/*
 * Checks Application's stored settings, their defaults and that set values persist, and that every
 * 3D LUT raw resource opens with a size-2 grid.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLutTest {
    @Test
    public void settingsGiveDefaultsThenKeepValues() {
        // Defaults before anything is set: distance 10, review pending, zero timestamp and
        // rewarded-video counter, pollfish counter 1, and point (-1, -1).
        assertEquals(10.0f, Application.getDistanceToObjecInMeters(), 0);
        assertTrue(Application.getNeedsToSendReview());
        assertEquals(0L, Application.getRewardedPremiumTimeStamp());
        assertEquals(0, Application.getLaunchesAfterRewVideosIntroduced());
        assertEquals(1, Application.getLaunchesAfterPollfishIntroduced());
        assertFalse(Application.getNotifyLessOftenPollfish());
        assertEquals(new Point(-1, -1), Application.getLastTappedPointAF());

        Application.setDistanceToObjectInMeters(2.5f);
        Application.setNeedsToSendReview(false);
        Application.setRewardedPremiumTimeStamp(1234L);
        Application.incrementLaunchesAfterRewVideosIntroduced();
        Application.incrementLaunchesAfterPollfishIntroduced();
        // Two increments from the default 1 give the 3 asserted below.
        Application.incrementLaunchesAfterPollfishIntroduced();
        Application.setNotifyLessOftenPollfish(true);
        Application.setLastTappedPointAF(new Point(30, 40));
        // Setting null after (30, 40) leaves (30, 40) stored, as asserted below.
        Application.setLastTappedPointAF(null);

        // Read straight from the viewfinder_prefs file, proving the distance was written to
        // SharedPreferences.
        assertEquals(2.5f, RuntimeEnvironment.getApplication()
                .getSharedPreferences("viewfinder_prefs", Context.MODE_PRIVATE).getFloat("key_distance", 0), 0);
        assertFalse(Application.getNeedsToSendReview());
        assertEquals(1234L, Application.getRewardedPremiumTimeStamp());
        assertEquals(1, Application.getLaunchesAfterRewVideosIntroduced());
        assertEquals(3, Application.getLaunchesAfterPollfishIntroduced());
        assertTrue(Application.getNotifyLessOftenPollfish());
        assertEquals(new Point(30, 40), Application.getLastTappedPointAF());
    }

    @Test
    public void everyLutOpensAndReads() throws Exception {
        assertEquals(12, StaticLUTList.mLut3D.length);
        for (int id : StaticLUTList.mLut3D) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    RuntimeEnvironment.getApplication().getResources().openRawResource(id)))) {
                List<String> lines = reader.lines().collect(Collectors.toList());
                assertTrue(lines.contains("LUT_3D_SIZE 2"));
                // A size-2 grid has 2 × 2 × 2 = 8 entries, so exactly eight lines of three numbers
                // must appear.
                assertEquals(8, lines.stream().filter(line -> line.matches("[0-9.]+ [0-9.]+ [0-9.]+")).count());
            }
        }
    }
}
