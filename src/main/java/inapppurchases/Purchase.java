/*
 * Wraps a Play Billing purchase; getSku reads only its first product id and throws if the list is
 * empty.
 */
package inapppurchases;

public class Purchase {
    com.android.billingclient.api.Purchase mPurchase;

    Purchase(com.android.billingclient.api.Purchase purchase) { mPurchase = purchase; }

    public String getSku() { return mPurchase.getProducts().get(0); }
    public String getDeveloperPayload() { return mPurchase.getDeveloperPayload(); }
    public String getToken() { return mPurchase.getPurchaseToken(); }
}
