/*
 * Tests InAppBillingManager with a key pair of its own: purchases count only when signed by the
 * key the manager was given, consuming ends pro status, and only a successful purchase result
 * leads to a new status query.
 */
package inapppurchases;

import static inapppurchases.PlayStoreHost.purchaseJson;
import static inapppurchases.PlayStoreHost.await;
import static inapppurchases.PlayStoreHost.awaitStatus;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
    InAppBillingService store;
    KeyPair key;
    InAppBillingManager manager;

    /**
     * A fresh 1024-bit RSA pair; a purchase signed with another pair counts as forged.
     */
    static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Signs as verifyPurchase checks: SHA1withRSA over the JSON's default-charset bytes, returned
     * as standard Base64.
     */
    static String sign(String json, KeyPair key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(json.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Before
    public void setUp() throws Exception {
        store = PlayStoreHost.installPlayStore();
        key = newKey();
        UserStatus.iabStatus = null;
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        // The public key is passed X.509 encoded and Base64 wrapped, the form verifyPurchase
        // decodes.
        manager = new InAppBillingManager(activity, Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
        // Waits for the launch status and for the manager's own client to connect, so later
        // requests don't meet a client still setting up.
        awaitStatus();
        await(() -> manager.mHelper.mBillingClient.isReady());
    }

    void requestStatus() throws Exception {
        UserStatus.iabStatus = null;
        manager.requestIabStatus();
        awaitStatus();
        // Fails if the query itself failed, so the isPro checks test signatures rather than
        // errors.
        assertFalse(UserStatus.iabStatus.requestError);
    }

    @Test
    public void onlyAPurchaseSignedWithTheKeyIsProUntilConsumed() throws Exception {
        String forged = purchaseJson("forged", 0);
        store.addPurchase(forged, sign(forged, newKey()));
        requestStatus();
        assertFalse(UserStatus.iabStatus.isPro);

        String bought = purchaseJson("bought", 0);
        store.addPurchase(bought, sign(bought, key));
        requestStatus();
        assertTrue(UserStatus.iabStatus.isPro);

        manager.consume();
        // Consuming is asynchronous; wait until the store has dropped the token before querying
        // again.
        await(() -> !store.owned.containsKey("bought"));
        requestStatus();
        assertFalse(UserStatus.iabStatus.isPro);
    }

    @Test
    public void onlyASuccessfulPurchaseRequeriesTheStatus() throws Exception {
        UserStatus.iabStatus = null;
        manager.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        // A bounded wait with no assert: ten rounds of real sleep and 100 ms of looper time give
        // any requery the chance to land, and the status must still be null.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(UserStatus.iabStatus);

        String bought = purchaseJson("bought", 0);
        // Code 0 is success; with a purchase signed by the key, this must trigger a status query.
        manager.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"),
                new Purchase(new com.android.billingclient.api.Purchase(bought, sign(bought, key))));
        awaitStatus();
    }
}
