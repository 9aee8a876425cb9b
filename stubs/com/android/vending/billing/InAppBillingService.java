/*
 * A stand-in, not the Play Store: the in-app billing service of the Play Store (package
 * com.android.vending) that the real Play Billing client binds to. Billing services are not
 * rebuilt here. It answers only the calls this app's client makes: billing is supported; product
 * details come from its catalogue and owned purchases from its store, both empty until a test
 * adds to them, so a user here is unpaid; a purchase flow buys nothing and answers USER_CANCELED;
 * consuming removes the owned purchase.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Binder {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    /** Product details, as JSON, by product id. */
    public final Map<String, String> catalogue = new LinkedHashMap<>();
    /** Owned purchases by purchase token: product id, purchase JSON, signature. */
    public final Map<String, String[]> owned = new ConcurrentHashMap<>();
    /** The extras of the last purchase flow asked for. */
    public Bundle lastPurchaseFlow;

    public void addPurchase(String json, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        owned.put(purchase.getString("purchaseToken"), new String[] {purchase.getString("productId"), json, signature});
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        data.readInt(); // API version
        data.readString(); // package name
        reply.writeNoException();
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        switch (code) {
            case 1: // isBillingSupported(type)
                reply.writeInt(OK);
                return true;
            // Every owned purchase comes back in one answer whatever type is asked; the Play Store
            // lists only purchases of the requested type and may page them with a continuation
            // token.
            case 11: // getPurchases(type, continuationToken, extras)
                ArrayList<String> products = new ArrayList<>(), purchases = new ArrayList<>(), signatures = new ArrayList<>();
                for (String[] p : owned.values()) {
                    products.add(p[0]);
                    purchases.add(p[1]);
                    signatures.add(p[2]);
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", products);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                break;
            case 901: // getProductDetails(type, {ITEM_ID_LIST}, extras)
                data.readString();
                ArrayList<String> details = new ArrayList<>();
                for (String id : readBundle(data).getStringArrayList("ITEM_ID_LIST")) {
                    if (catalogue.containsKey(id)) details.add(catalogue.get(id));
                }
                answer.putStringArrayList("DETAILS_LIST", details);
                break;
            case 8: // getBuyIntent(product id, type, developer payload, extras)
                data.readString();
                data.readString();
                data.readString();
                lastPurchaseFlow = readBundle(data);
                // Always USER_CANCELED and no buy intent; the Play Store answers OK with a buy
                // intent the user then completes.
                answer.putInt("RESPONSE_CODE", USER_CANCELED);
                break;
            case 12: // consumePurchase(purchase token, extras)
                if (owned.remove(data.readString()) == null) answer.putInt("RESPONSE_CODE", ITEM_NOT_OWNED);
                break;
            default:
                return false;
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}
