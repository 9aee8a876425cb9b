/*
 * Test helpers that install the billing service, wait for asynchronous answers and build purchase
 * JSON.
 */
package inapppurchases;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;

import org.robolectric.RuntimeEnvironment;

/** Installs the Play Store stand-in on the Robolectric device and lets its answers arrive. */
public class PlayStoreHost {
    public static final String SKU = "premium_features_monthly_03";

    public static InAppBillingService installPlayStore() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The billing client binds to a service in the com.android.vending package through the
        // BIND action, so both the component and an intent filter for that action are registered.
        ComponentName store = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(InAppBillingService.BIND));
        InAppBillingService service = new InAppBillingService();
        // Binding to that component then hands back this instance, which the caller fills with
        // products and purchases.
        shadowOf(app).setComponentNameAndServiceForBindService(store, service);
        return service;
    }

    /** Runs the main looper while the billing client's worker threads answer, until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep, about 5 s, each running 100 ms of main-looper
        // time; the final assert fails the test if done never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    public static void awaitStatus() throws InterruptedException {
        await(() -> UserStatus.iabStatus != null);
    }

    public static String purchaseJson(String token, int purchaseState) {
        // E.g. purchaseJson("bought", 0) gives productId SKU, purchaseToken bought and
        // purchaseState 0; the token is also the store's key for it.
        return "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + purchaseState + "}";
    }
}
