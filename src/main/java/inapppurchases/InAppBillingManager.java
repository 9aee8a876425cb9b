/*
 * Tracks subscription status through IabHelper for an IabCallback host. The constructor reads
 * three product ids and marks the third as current and the first two as legacy. It then starts
 * asynchronous setup. requestIabStatus queries the inventory, and mGotInventoryListener turns the
 * answer into an IabStatusData posted to the host after 100 ms. A finished purchase re-queries.
 * onDestroy and reInit dispose the helper, and each callback checks mHelper for null, so results
 * arriving after disposal are dropped.
 */
package inapppurchases;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import net.galdero.magicuniversalviewfinder.R;

public class InAppBillingManager {
    // Debug tag, for logging
    static final String TAG = "InAppBillingManager";

    // The helper object
    public IabHelper mHelper;

    Context mContext;
    IabCallback host;

    // The item's SKU (as it will appear in the Google Play Developer Console)
    public String currentPremiumSKU;
    private String legacyPremiumSKU_01;
    private String legacyPremiumSKU_02;
    String no_ads_SKU;
    private String premium_features_SKU;
    private String premium_features_SKU_02;
    private String premium_features_SKU_03;

    /**
     * Inventory from the latest query, stored even when that query failed; consume reads it.
     */
    Inventory mInventory;
    private String base64EncodedPublicKey;

    /**
     * Single result callback, also used by BillingClientHelper; the host context must implement
     * it.
     */
    public interface IabCallback {
        void onQueryFinished(IabStatusData isd);
    }

    public InAppBillingManager(Context c, String base64EncodedPublicKey) {
        mContext = c;
        // A context that does not implement IabCallback fails here with ClassCastException.
        host = (IabCallback)mContext;

        this.base64EncodedPublicKey = base64EncodedPublicKey;
        premium_features_SKU = mContext.getResources().getString(R.string.monthly_premium_features_product_ID);
        premium_features_SKU_02 = mContext.getResources().getString(R.string.monthly_premium_features_product_02_ID);
        premium_features_SKU_03 = mContext.getResources().getString(R.string.monthly_premium_features_product_03_ID);

        currentPremiumSKU = premium_features_SKU_03;
        legacyPremiumSKU_01 = premium_features_SKU;
        legacyPremiumSKU_02 = premium_features_SKU_02;

        inAppBillingInit(this.base64EncodedPublicKey);
    }

    private void inAppBillingInit(String base64EncodedPublicKey) {

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Delayed no-op; the inventory is queried through requestIabStatus()
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                            }
                        },
                        250);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            IabStatusData isd = new IabStatusData();
            mInventory = inventory;
            if (result.isFailure())
            {
                isd.requestError = true;
            }
            else
            {
                isd.requestError = false;
                if (inventory != null)
                {
                    // Both parts must hold: any of the three ids owned, and a non-null purchase
                    // for the current id; an inventory with only a legacy id gives true and false,
                    // so isPro is false.
                    isd.isPro = isAnyPremiumSKUInInventory(inventory) && verifyDeveloperPayload(inventory.getPurchase(currentPremiumSKU));
                } else
                {
                    isd.requestError = true;
                    isd.isPro = false;
                }
            }
            // new Handler() binds to the looper of the thread running this listener, and the host
            // gets the result there 100 ms later.
            new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        host.onQueryFinished(isd);
                    }
                },
                100);
        }
    };
    // Callback for when a purchase is finished
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Log.d(TAG, "Error purchasing: " + result);
                        return;
                    }
                    purchase.getSku().contains(currentPremiumSKU);
                    // A successful purchase triggers a fresh inventory query, and the host learns
                    // the new status through mGotInventoryListener.
                    requestIabStatus();
                }
            };

    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }


    /**
     * Disposes the current helper and starts setup again with the key given to the constructor.
     */
    public void reInit() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        inAppBillingInit(base64EncodedPublicKey);
    }

    private boolean isAnyPremiumSKUInInventory(Inventory inventory) {
        Purchase currentSku = inventory.getPurchase(currentPremiumSKU);
        Purchase legacySku_01 = inventory.getPurchase(legacyPremiumSKU_01);
        Purchase legacySku_02 = inventory.getPurchase(legacyPremiumSKU_02);
        return currentSku != null || legacySku_01 != null || legacySku_02 != null;
    }


    /**
     * No-op once the helper is disposed; results arrive through mGotInventoryListener.
     */
    public void requestIabStatus() {
        if (mHelper != null)
        {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }

    }

    /**
     * Consumes the current id's purchase from the last stored inventory, with no completion
     * listener; does nothing until an inventory has been stored.
     */
    public void consume() {
        if (mInventory != null) {
            mHelper.consumeAsync(mInventory.getPurchase(currentPremiumSKU), null);
        }
    }

    /** Only checks that the purchase exists; the payload itself is not verified. */
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) return false;
        p.getDeveloperPayload();
        return true;
    }
}
