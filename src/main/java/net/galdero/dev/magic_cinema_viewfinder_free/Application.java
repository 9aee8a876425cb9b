/*
 * Opens the viewfinder_prefs preferences in onCreate and keeps them in a static field. Static
 * typed getters and setters read and write that field, each with a fixed default. Every accessor
 * relies on that field, so they work only after onCreate, or after setSharedPreferences supplies
 * another instance. Setters write through commit, which persists synchronously on the calling
 * thread. The class also stores the application context statically and installs MultiDex.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class Application extends MultiDexApplication {

    private static final String KEY_DISTANCE_TO_OBJECT = "key_distance";
    private static final float KEY_DISTANCE_TO_OBJECT_DEFAULT = 10.0f;

    private static final String KEY_NEEDS_TO_REVIEW = "key_need_to_review";
    private static final boolean KEY_NEEDS_TO_REVIEW_DEFAULT = true;

    private static final String KEY_REWARDED_TIMESTAMP = "key_rewarded_timestamp";
    private static final long REWARDED_TIMESTAMP_DEFAULT = 0L;


    private static final String KEY_POLLFISH_TIMESTAMP = "key_pollfishd_timestamp";
    private static final long POLLFISH_TIMESTAMP_DEFAULT = 0L;

    private static final String KEY_LAUCNHES_AFTER_REWARDED_VIDEO_INTRODUCED = "key_laucnhes_after_google_reward_videos";
    private static final int LAUCNHES_AFTER_REWARDED_VIDEO_INTRODUCED_DEFAULT = 0;

    private static final String KEY_LAUCNHES_AFTER_POLLFISH_INTRODUCED = "key_laucnhes_after_pollfish";
    private static final int LAUCNHES_AFTER_POLLFISH_INTRODUCED_DEFAULT = 1;

    private static final String KEY_LAST_AF_POINT_X = "last_AF_point_x";
    private static final String KEY_LAST_AF_POINT_Y = "last_AF_point_y";

    public static final int LAST_AF_POINT_X_DEFAULT = -1;
    public static final int LAST_AF_POINT_Y_DEFAULT = -1;


    private static final String KEY_DONT_NOTIFY_POLLFISH = "key_dont_notify_pollfish";

    private static final boolean DONT_NOTIFY_POLLFISH_DEFAULT = false;

    private static final String VIEWFINDER_PREFS_TAG = "viewfinder_prefs";
    private static SharedPreferences preferences;

    static final boolean AMAZON_IS_ENABLED = false;
    public static Context mApplicationContext;
    public static StringBuffer overlayDebugString;
    public static String captureDebugString = "";
    public static MockAdHelper adHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = this.getApplicationContext();
        initPreferenceObject();
    }

    private void initPreferenceObject() {
        SharedPreferences prefs = getSharedPreferences(VIEWFINDER_PREFS_TAG, MODE_PRIVATE);
        setSharedPreferences(prefs);
    }

    /**
     * Replaces the preferences instance that every static accessor uses.
     */
    public static void setSharedPreferences(SharedPreferences prefs) {
        preferences = prefs;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load from the start.
        MultiDex.install(this);
    }

    /**
     * Returns 10.0 when the key is absent; the catch also returns it when preferences are unset or
     * the key holds a non-float value.
     */
    public static float getDistanceToObjecInMeters() {
        try {
            return preferences.getFloat(KEY_DISTANCE_TO_OBJECT, KEY_DISTANCE_TO_OBJECT_DEFAULT);
        } catch (Exception e) {
            return KEY_DISTANCE_TO_OBJECT_DEFAULT;
        }
    }

    public static void setDistanceToObjectInMeters(float newValue) {
        preferences.edit().putFloat(KEY_DISTANCE_TO_OBJECT, newValue).commit();
    }

    /**
     * Defaults to true; like the distance getter, any exception falls back to that default.
     */
    public static boolean getNeedsToSendReview() {
        try {
            return preferences.getBoolean(KEY_NEEDS_TO_REVIEW, KEY_NEEDS_TO_REVIEW_DEFAULT);
        } catch (Exception e) {
            return KEY_NEEDS_TO_REVIEW_DEFAULT;
        }
    }

    public static void setNeedsToSendReview(boolean newValue) {
        preferences.edit().putBoolean(KEY_NEEDS_TO_REVIEW, newValue).commit();
    }

    /**
     * Defaults to 0 when never set; this getter has no catch, so exceptions propagate.
     */
    public static long getRewardedPremiumTimeStamp() {
        return preferences.getLong(KEY_REWARDED_TIMESTAMP, REWARDED_TIMESTAMP_DEFAULT);
    }

    public static void setRewardedPremiumTimeStamp(long value) {
        preferences.edit().putLong(KEY_REWARDED_TIMESTAMP, value).commit();
    }

    public static int getLaunchesAfterRewVideosIntroduced() {
        return preferences.getInt(KEY_LAUCNHES_AFTER_REWARDED_VIDEO_INTRODUCED, LAUCNHES_AFTER_REWARDED_VIDEO_INTRODUCED_DEFAULT);
    }

    /**
     * Read, add one, write: from the default 0, the first call stores 1.
     */
    public static void incrementLaunchesAfterRewVideosIntroduced() {
        int current = getLaunchesAfterRewVideosIntroduced();
        ++current;
        preferences.edit().putInt(KEY_LAUCNHES_AFTER_REWARDED_VIDEO_INTRODUCED, current).commit();
    }

    public static void setNotifyLessOftenPollfish(boolean newValue) {
        preferences.edit().putBoolean(KEY_DONT_NOTIFY_POLLFISH, newValue).commit();
    }

    public static boolean getNotifyLessOftenPollfish() {
        return preferences.getBoolean(KEY_DONT_NOTIFY_POLLFISH, DONT_NOTIFY_POLLFISH_DEFAULT);
    }

    /**
     * Defaults to 1, so the first increment below stores 2.
     */
    public static int getLaunchesAfterPollfishIntroduced() {
        return preferences.getInt(KEY_LAUCNHES_AFTER_POLLFISH_INTRODUCED, LAUCNHES_AFTER_POLLFISH_INTRODUCED_DEFAULT);
    }

    public static void incrementLaunchesAfterPollfishIntroduced() {
        int current = getLaunchesAfterPollfishIntroduced();
        ++current;
        preferences.edit().putInt(KEY_LAUCNHES_AFTER_POLLFISH_INTRODUCED, current).commit();
    }

    /**
     * Returns (-1, -1) when no point was stored; the public defaults let callers test for that.
     */
    public static Point getLastTappedPointAF() {
        int lastX = preferences.getInt(KEY_LAST_AF_POINT_X, LAST_AF_POINT_X_DEFAULT);
        int lastY = preferences.getInt(KEY_LAST_AF_POINT_Y, LAST_AF_POINT_Y_DEFAULT);
        return new Point(lastX, lastY);
    }

    /**
     * Null is ignored; x and y are written in separate commits.
     */
    public static void setLastTappedPointAF(Point newValue) {
        if (newValue == null)
            return;
        preferences.edit().putInt(KEY_LAST_AF_POINT_X, newValue.x).commit();
        preferences.edit().putInt(KEY_LAST_AF_POINT_Y, newValue.y).commit();
    }
}
