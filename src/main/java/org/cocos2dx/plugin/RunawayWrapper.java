/*
 * Billing bridge for the in-app purchase plugin, kept as one lazily created shared instance. Every
 * store call goes through whenConnected, which builds the BillingClient on first use and connects
 * it if needed before running the work. getProducts fills the products map that payForProduct
 * needs, and purchase updates fill the purchases map that closeTransaction needs; closeTransaction
 * removes an entry once it is consumed, and processUnConsumedPurchases refills the map from the
 * store. Results reach the game asynchronously through PluginWrapper.onResult, with the IAP
 * reference as the plugin.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galritra.PlatformActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton over the store's billing library. Products are asked for by "productIds"
 * (comma-separated), bought and closed by "productId"; each outcome goes to the IAP plugin through
 * PluginWrapper.onResult under the name of the method that asked for it.
 */
public class RunawayWrapper implements InterfaceLifeCycle, PurchasesUpdatedListener {

    protected static final String TAG = "RunawayWrapper";
    /**
     * Created on the first getSharedWrapper call and reused by every later one.
     */
    private static RunawayWrapper mAdapter = null;
    /**
     * Static, so results from any wrapper name whichever RunawayIAP was set last; while it is
     * null, onResult sends no plugin name.
     */
    private static RunawayIAP iapRef = null;
    /**
     * Set by setPluginContext; whenConnected builds the billing client from it, so it must be set
     * before any store request.
     */
    private Context context = null;
    private boolean debug = false;
    private BillingClient billingClient = null;
    /**
     * SkuDetails keyed by product id, filled from getProducts responses and read by payForProduct;
     * entries are replaced on a repeat id and never removed.
     */
    private final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
    /**
     * Purchased items keyed by product id, so a later purchase of the same id replaces the earlier
     * one; entries are added by onPurchasesUpdated and processUnConsumedPurchases and removed
     * after a successful consume.
     */
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    protected RunawayWrapper() {
    }

    public static RunawayWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new RunawayWrapper();
        }
        return mAdapter;
    }

    /**
     * While a context is held, later calls change nothing, so the lifecycle registration is not
     * repeated.
     */
    public void setPluginContext(Context pContext) {
        if (context == null) {
            context = pContext;
            PluginLifeCycleListeners.registerPlugin(this);
        }
    }

    public void setIAPRef(RunawayIAP ref) {
        iapRef = ref;
    }

    /**
     * Every outcome passes through here, so each one is tagged with the current IAP reference.
     */
    private static void result(int code, String action, String msg, String data) {
        PluginWrapper.onResult(iapRef, code, action, msg, data);
    }

    /**
     * Runs the work once the store is connected; a failed connection is reported under action.
     */
    private void whenConnected(final String action, final Runnable work) {
        // The client is built with this object as its purchases listener, so purchase outcomes
        // arrive in onPurchasesUpdated rather than at the launch call.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        // Already connected: the work runs at once on the calling thread.
        if (billingClient.isReady()) {
            work.run();
            return;
        }
        // Otherwise the work waits for the setup callback and runs only if setup returns OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    work.run();
                } else {
                    // A failed setup drops the work and reports FAILED under the caller's action,
                    // with the store's debug message.
                    result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, action, billingResult.getDebugMessage(), "");
                }
            }

            // A lost connection is not reported; the next request finds isReady() false and
            // connects again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * One purchase as the game receives it, used both for purchase updates and for
     * processUnConsumedPurchases.
     */
    private static JSONObject purchaseJson(Purchase purchase) throws JSONException {
        return new JSONObject().put("productId", purchase.getSku()).put("orderId", purchase.getOrderId())
                .put("purchaseToken", purchase.getPurchaseToken());
    }

    public void getProducts(Hashtable<String, String> productInfo) {
        // "a,b" becomes [a, b]. Spaces are kept, so "a, b" asks for " b". A missing key becomes
        // the text "null" through String.valueOf, and that text is sent as an id.
        final List<String> ids = Arrays.asList(String.valueOf(productInfo.get("productIds")).split(","));
        whenConnected("getProducts", new Runnable() {
            public void run() {
                billingClient.querySkuDetailsAsync(
                        SkuDetailsParams.newBuilder().setSkusList(ids).setType(BillingClient.SkuType.INAPP).build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // A non-OK response ends here with nothing cached.
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "getProducts", billingResult.getDebugMessage(), "");
                                    return;
                                }
                                JSONArray list = new JSONArray();
                                // Every returned product is cached for payForProduct even when its
                                // JSON fails to parse; such a product is only left out of the list
                                // sent to the game.
                                for (SkuDetails details : skuDetailsList) {
                                    products.put(details.getSku(), details);
                                    try {
                                        list.put(new JSONObject(details.getOriginalJson()));
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Bad product details", e);
                                    }
                                }
                                // SUCCEED is sent even when the store returns no products, with
                                // "[]" as data.
                                result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "getProducts", "getProducts success", list.toString());
                            }
                        });
            }
        });
    }

    public void payForProduct(Hashtable<String, String> productInfo) {
        // Only products seen in an earlier getProducts response can be bought; any other id fails
        // at once without a store call.
        final SkuDetails details = products.get(productInfo.get("productId"));
        if (details == null) {
            result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "payForProduct", "Product not found", "");
            return;
        }
        whenConnected("payForProduct", new Runnable() {
            public void run() {
                // The flow needs the current activity from the lifecycle listeners. A successful
                // launch reports nothing here, because the outcome arrives later in
                // onPurchasesUpdated.
                BillingResult launched = billingClient.launchBillingFlow(PluginLifeCycleListeners.getActivity(),
                        BillingFlowParams.newBuilder().setSkuDetails(details).build());
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "payForProduct", launched.getDebugMessage(), "");
                }
            }
        });
    }

    /**
     * Billing client callback for purchase updates; every outcome is reported under the
     * payForProduct action.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        int code = billingResult.getResponseCode();
        // A user cancel gets its own CANCELLED code instead of FAILED.
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_CANCELLED, "payForProduct", "payForProduct cancelled", "");
        } else if (code != BillingClient.BillingResponseCode.OK || purchaseList == null) {
            result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "payForProduct", billingResult.getDebugMessage(), "");
        } else {
            // Each purchase gets its own result. Only PURCHASED ones are stored for
            // closeTransaction, and other states, such as pending, are reported as FAILED with
            // their details.
            for (Purchase purchase : purchaseList) {
                try {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchases.put(purchase.getSku(), purchase);
                        result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "payForProduct", "payForProduct success",
                                purchaseJson(purchase).toString());
                    } else {
                        result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "payForProduct", "payForProduct not paid",
                                purchaseJson(purchase).toString());
                    }
                } catch (JSONException e) {
                    // This purchase gets no result, though a PURCHASED one has already been stored
                    // above.
                    Log.e(TAG, "Bad purchase", e);
                }
            }
        }
    }

    public void closeTransaction(Hashtable<String, String> productInfo) {
        // Only purchases recorded in this process can be closed; an unknown id fails without a
        // store call.
        final Purchase purchase = purchases.get(productInfo.get("productId"));
        if (purchase == null) {
            result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "closeTransaction", "No purchase to close", "");
            return;
        }
        whenConnected("closeTransaction", new Runnable() {
            public void run() {
                // Consumes by purchase token; on success the entry is removed, so a second close
                // of the same id fails as not found.
                billingClient.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    purchases.remove(purchase.getSku());
                                    // The product id is the data of both outcomes, so the game can
                                    // match the reply to its request.
                                    result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "closeTransaction", "closeTransaction success", purchase.getSku());
                                } else {
                                    result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_FAILED, "closeTransaction", billingResult.getDebugMessage(), purchase.getSku());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Asks the store for owned one-time purchases and reports the PURCHASED ones, also storing
     * them so closeTransaction can consume them.
     */
    public void processUnConsumedPurchases() {
        whenConnected("processUnConsumedPurchases", new Runnable() {
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        // SUCCEED is sent whatever the response code, with "[]" when no purchase
                        // is in the PURCHASED state.
                        JSONArray list = new JSONArray();
                        for (Purchase purchase : purchaseList) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchases.put(purchase.getSku(), purchase);
                                try {
                                    list.put(purchaseJson(purchase));
                                } catch (JSONException e) {
                                    Log.e(TAG, "Bad purchase", e);
                                }
                            }
                        }
                        result(PlatformActivity.RUNAWAY_PLUGIN_RESULT_SUCCEED, "processUnConsumedPurchases",
                                "processUnConsumedPurchases success", list.toString());
                    }
                });
            }
        });
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public String getSDKVersion() {
        return "4.0.0";
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    /**
     * The lifecycle callbacks this object is registered for in setPluginContext are all no-ops.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }
}
