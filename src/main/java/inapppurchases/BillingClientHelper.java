/*
 * Connects to the Play Billing library and reports whether the user holds a purchased
 * subscription. init must run first. It builds the client and starts the connection. Once setup
 * succeeds, it fetches product details for the current id and schedules a purchase query.
 * requestIabStatus hands an IabStatusData to the host on the UI thread, and purchase updates also
 * route back into it. requestTheProduct fills currentSubscriptionProduct, which launchBillingFlow
 * and getSubscriptionPrice read. All state is static, so the process shares a single connection.
 */
package inapppurchases;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

import net.galdero.dev.magic_cinema_viewfinder_free.FullscreenActivity;
import net.galdero.dev.magic_cinema_viewfinder_free.UserStatus;
import net.galdero.magicuniversalviewfinder.R;

import org.json.JSONException;

public class BillingClientHelper {

    /**
     * Product id that is queried and matched; init sets it to the third of the three resource ids.
     */
    private static String currentPremiumSKU;
    private static InAppBillingManager.IabCallback host;
    static BillingClient billingClient;
    static PurchasesUpdatedListener purchasesUpdatedListener;
    private static String premium_features_SKU;
    private static String premium_features_SKU_02;
    private static String premium_features_SKU_03;
    /**
     * Null until a details response contains currentPremiumSKU; it keeps its last value when a
     * later query fails or finds no match.
     */
    private static ProductDetails currentSubscriptionProduct;

    public static void init(Context context) {
        // The context is cast to IabCallback here and to FullscreenActivity in the callbacks, so
        // it must be both.
        host = (InAppBillingManager.IabCallback) context;
        premium_features_SKU = context.getResources().getString(R.string.monthly_premium_features_product_ID);
        premium_features_SKU_02 = context.getResources().getString(R.string.monthly_premium_features_product_02_ID);
        premium_features_SKU_03 = context.getResources().getString(R.string.monthly_premium_features_product_03_ID);
        currentPremiumSKU = premium_features_SKU_03;

        // Any purchase update, successful or not, triggers a fresh purchase query instead of
        // reading the delivered list.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> list) {
                BillingClientHelper.requestIabStatus();
            }
        };
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    UserStatus.wasIabErrorInit = false;
                    // Details and status are requested only after a successful connection; the
                    // status query is posted 300 ms later on a panel view, so it starts from the
                    // UI thread.
                    BillingClientHelper.requestTheProduct();
                    ((FullscreenActivity)host).findViewById(R.id.upper_info_panel).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BillingClientHelper.requestIabStatus();
                        }
                    }, 300);
                } else {
                    // Only the flag records the failure; nothing retries here, so status and
                    // product details stay unavailable until init runs again.
                    UserStatus.wasIabErrorInit = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection is only logged; the client is not reconnected here.
                Log.d("fail", "connection");
            }
        });
    }

    /**
     * Starts the purchase flow for the offer whose id is freetrial. It returns silently if details
     * have not arrived yet or no offer has that id; with several matches the last one's token is
     * used.
     */
    public static void launchBillingFlow(Activity activity) throws JSONException {
        if (currentSubscriptionProduct == null)
            return;
        String offerToken = "";

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = currentSubscriptionProduct.getSubscriptionOfferDetails();
        for (ProductDetails.SubscriptionOfferDetails offerDetail : subscriptionOfferDetails) {
            if (offerDetail.getOfferId() != null && offerDetail.getOfferId().equals("freetrial")) {
                offerToken = offerDetail.getOfferToken();
            }
        }

        if (offerToken.equals(""))
            return;

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(currentSubscriptionProduct)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // Only launch failures are logged; the purchase outcome arrives later through
        // purchasesUpdatedListener, which re-queries status.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("INAPP", billingResult.getDebugMessage());
        }
    }

    /**
     * No-op before init and after onDestroy. A successful query sets isPro from
     * hasPurchasedSubscription. A failed one reports requestError with isPro false, so callers
     * must check requestError before reading false as not subscribed.
     */
    public static void requestIabStatus() {
        if (billingClient == null)
            return;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                Log.d("purch", "");
                IabStatusData isd = new IabStatusData();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    isd.requestError = false;
                    if (hasPurchasedSubscription(list))
                    {
                        isd.isPro = true;
                    }
                    else {
                        isd.isPro = false;
                    }
                } else {
                    isd.isPro = false;
                    isd.requestError = true;
                }
                ((FullscreenActivity)host).findViewById(R.id.upper_info_panel).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.onQueryFinished(isd);
                    }
                }, 100);
            }
        });
    }

    /**
     * True when some element is a Purchase in the PURCHASED state; null gives false, other types
     * are skipped and pending purchases do not count, so a list of one PENDING and one PURCHASED
     * returns true at the second.
     */
    private static boolean hasPurchasedSubscription(List<?> list) {
        if (list == null)
            return false;
        for (Object item : list) {
            if (item instanceof com.android.billingclient.api.Purchase
                    && ((com.android.billingclient.api.Purchase) item).getPurchaseState()
                    == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs billingClient from init. The answer arrives asynchronously, so a read of
     * currentSubscriptionProduct right after this call may still see null.
     */
    public static void requestTheProduct() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(currentPremiumSKU)
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails pd : productDetailsList) {
                                // Only the entry whose id equals the requested one is kept; a
                                // non-OK response or empty list leaves the previous value.
                                if (pd.getProductId().equals(currentPremiumSKU)) {
                                    currentSubscriptionProduct = pd;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Scans offers and their phases in library order and returns the first one-month phase's
     * formatted price, or n/a. For example, phases of a free first week then a monthly charge
     * return the monthly charge's text.
     */
    public static String getSubscriptionPrice() {
        if (currentSubscriptionProduct == null) {
            return "n/a";
        }
        Log.d("details", currentSubscriptionProduct.getDescription());
        for (ProductDetails.SubscriptionOfferDetails it : currentSubscriptionProduct.getSubscriptionOfferDetails()) {
            List<ProductDetails.PricingPhase> pricingPhases = it.getPricingPhases().getPricingPhaseList();
            for (ProductDetails.PricingPhase pricing : pricingPhases)
            {
                // P1M is the ISO 8601 period for one month; weekly or yearly phases are skipped.
                if (pricing.getBillingPeriod().equals("P1M")) {
                    return pricing.getFormattedPrice();
                }
            }
        }
        return "n/a";
    }

    /**
     * Clearing the client turns requestIabStatus into a no-op; init must run again before billing
     * is used.
     */
    public static void onDestroy() {
        if (billingClient != null)
            billingClient.endConnection();
        billingClient = null;
    }
}
