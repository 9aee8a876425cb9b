/*
 * Robolectric tests that drive BillingClientHelper through FullscreenActivity against the service
 * PlayStoreHost installs. Each test fills the store's catalogue or purchases, then waits on static
 * results with await or awaitStatus: status follows owned purchases, a missing store gives errors,
 * price follows the catalogue, and a purchase flow picks the trial offer.
 */
package inapppurchases;

import static inapppurchases.PlayStoreHost.SKU;
import static inapppurchases.PlayStoreHost.purchaseJson;
import static inapppurchases.PlayStoreHost.await;
import static inapppurchases.PlayStoreHost.awaitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.vending.billing.InAppBillingService;

import java.lang.reflect.Field;
import java.util.Collections;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingClientHelperTest {
    /**
     * A trial offer with two phases, a free week (P1W) then 4,99 € a month (P1M), sent with offer
     * token trial-token.
     */
    static final String TRIAL = "{\"offerId\":\"freetrial\",\"offerIdToken\":\"trial-token\",\"pricingPhases\":["
            + "{\"billingPeriod\":\"P1W\",\"formattedPrice\":\"Free\"},{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"4,99 €\"}]}";
    /**
     * A base plan with no offerId and one monthly phase at 5,49 €.
     */
    static final String BASE = "{\"offerIdToken\":\"base-token\",\"pricingPhases\":[{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"5,49 €\"}]}";

    InAppBillingService store;

    /**
     * Builds the subscription JSON for SKU with the offers in the given order, e.g. product(TRIAL,
     * BASE) lists the trial first.
     */
    static String product(String... offers) {
        return "{\"productId\":\"" + SKU + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":[" + String.join(",", offers) + "]}";
    }

    /**
     * Clears the status first so a following awaitStatus waits for this launch's answer, not one
     * left over.
     */
    ActivityController<FullscreenActivity> launch() throws Exception {
        UserStatus.iabStatus = null;
        return Robolectric.buildActivity(FullscreenActivity.class).setup();
    }

    @Before
    public void freshProcess() throws Exception {
        // The cached product is a static field, so it is reset by reflection before each test to
        // keep one test's product from reaching the next.
        Field product = BillingClientHelper.class.getDeclaredField("currentSubscriptionProduct");
        product.setAccessible(true);
        product.set(null, null);
    }

    @Test
    public void statusIsProOnlyWithAPurchasedSubscription() throws Exception {
        store = PlayStoreHost.installPlayStore();
        // State 4 leaves the user unpaid; only the state-0 purchase added below makes isPro true.
        store.addPurchase(purchaseJson("pending", 4), "sig");
        launch();
        awaitStatus();
        assertFalse(UserStatus.iabStatus.requestError);
        assertFalse(UserStatus.iabStatus.isPro);

        store.addPurchase(purchaseJson("bought", 0), "sig");
        UserStatus.iabStatus = null;
        BillingClientHelper.requestIabStatus();
        awaitStatus();
        assertTrue(UserStatus.iabStatus.isPro);
    }

    @Test
    public void withoutTheStoreSetupFailsAndTheQueryGivesRequestError() throws Exception {
        // No store is installed, so setup fails during the launch itself and sets the flag with no
        // wait.
        UserStatus.wasIabErrorInit = false;
        launch();
        assertTrue(UserStatus.wasIabErrorInit);
        assertNull(UserStatus.iabStatus);

        BillingClientHelper.requestIabStatus();
        awaitStatus();
        assertTrue(UserStatus.iabStatus.requestError);
        assertFalse(UserStatus.iabStatus.isPro);
    }

    @Test
    public void priceIsTheMonthlyPhaseOfTheCurrentProduct() throws Exception {
        store = PlayStoreHost.installPlayStore();
        launch();
        awaitStatus();
        // With an empty catalogue there is no product and the price reads n/a.
        assertEquals("n/a", BillingClientHelper.getSubscriptionPrice());

        store.catalogue.put(SKU, product(TRIAL, BASE));
        BillingClientHelper.requestTheProduct();
        // From TRIAL then BASE the price is the trial's monthly 4,99 €, not its free week nor
        // BASE's 5,49 €.
        await(() -> "4,99 €".equals(BillingClientHelper.getSubscriptionPrice()));
    }

    @Test
    public void subscribingLaunchesTheFreeTrialOfferAndRequeriesWhenCancelled() throws Exception {
        store = PlayStoreHost.installPlayStore();
        store.catalogue.put(SKU, product(BASE));
        ActivityController<FullscreenActivity> controller = launch();
        await(() -> "5,49 €".equals(BillingClientHelper.getSubscriptionPrice()));
        BillingClientHelper.launchBillingFlow(controller.get());
        // With only the base plan, no flow reaches the store.
        assertNull(store.lastPurchaseFlow);

        store.catalogue.put(SKU, product(TRIAL, BASE));
        BillingClientHelper.requestTheProduct();
        await(() -> "4,99 €".equals(BillingClientHelper.getSubscriptionPrice()));
        // Lets the start-up status arrive first, so the status awaited after the flow is the
        // requery after the store's USER_CANCELED.
        awaitStatus();
        UserStatus.iabStatus = null;
        BillingClientHelper.launchBillingFlow(controller.get());
        assertEquals(Collections.singletonList("trial-token"), store.lastPurchaseFlow.getStringArrayList("SKU_OFFER_ID_TOKEN_LIST"));
        awaitStatus();

        BillingClient client = BillingClientHelper.billingClient;
        controller.destroy();
        // Destroying the activity ends the client's connection.
        assertFalse(client.isReady());
    }
}
