/*
 * Wraps one BillingClient for the Iab listener interfaces: startSetup connects it,
 * queryInventoryAsync reads owned subscriptions and keeps those whose signature verifies against
 * the base64 RSA key, and consumeAsync consumes a purchase by its token. Each BillingResult
 * becomes an IabResult through result(), and each listener is run through mHandler on the main
 * looper. Queries and consumes use the same client, so they rely on startSetup having connected
 * it; dispose ends that connection.
 */
package inapppurchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Legacy in-app-billing helper; talks to the billing service through the Play Billing client. */
public class IabHelper {
    static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    BillingClient mBillingClient;
    String mSignatureBase64;
    /**
     * Handler on the main looper, so every listener below runs on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
        // Purchase updates pushed by the client are only logged and reach no listener.
        mBillingClient = BillingClient.newBuilder(ctx)
                .setListener((billingResult, purchases) -> Log.d(TAG, "Purchases updated: " + billingResult.getResponseCode()))
                .enablePendingPurchases()
                .build();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup still reaches the listener, as an IabResult with a non-OK code.
                mHandler.post(() -> listener.onIabSetupFinished(result(billingResult)));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; the setup listener is not called again.
                Log.d(TAG, "Billing service disconnected.");
            }
        });
    }

    /**
     * Only subscriptions are queried, so one-time products never reach the Inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            Inventory inv = new Inventory();
            for (com.android.billingclient.api.Purchase p : purchases) {
                // An unverified purchase is left out, yet the overall result still comes from
                // billingResult, so the listener can see success with fewer purchases.
                if (verifyPurchase(p.getOriginalJson(), p.getSignature())) {
                    inv.addPurchase(new Purchase(p));
                } else {
                    Log.d(TAG, "Purchase signature verification FAILED for " + p.getProducts());
                }
            }
            mHandler.post(() -> listener.onQueryInventoryFinished(result(billingResult), inv));
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build();
        mBillingClient.consumeAsync(params, (billingResult, token) -> {
            // A null listener still consumes; the outcome is just not reported.
            if (listener != null) {
                mHandler.post(() -> listener.onConsumeFinished(purchase, result(billingResult)));
            }
        });
    }

    public void dispose() {
        mBillingClient.endConnection();
    }

    /**
     * True only when the SHA1withRSA signature over signedData verifies under the stored key; any
     * exception, such as a key or signature that does not decode, is logged and gives false, so a
     * bad key rejects every purchase instead of throwing.
     */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    static IabResult result(BillingResult billingResult) {
        return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
    }
}
