// Stand-in for the Play Billing Library's client: the store here takes no payment, so every purchase stays unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final String STORE_PACKAGE = "com.android.vending";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's catalogue: the products it sells, by id. */
    public static final Map<String, SkuDetails> storeCatalogue = new LinkedHashMap<String, SkuDetails>();
    /** The purchases the store holds for this user and app, not yet consumed. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    /** No payment goes through here. */
    private static boolean paymentsTaken = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike the Play Billing Library, whose build() throws
         * IllegalArgumentException when no listener was set or pending purchases were not enabled;
         * enablePendingPurchases is likewise ignored here.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects to the store app; without one on the device, billing is unavailable. */
    public void startConnection(final BillingClientStateListener stateListener) {
        boolean storeInstalled;
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            storeInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            storeInstalled = false;
        }
        ready = storeInstalled;
        final BillingResult result = storeInstalled ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "The store is not installed");
        main.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            if (storeCatalogue.containsKey(sku)) {
                found.add(storeCatalogue.get(sku));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** The store's purchase screen: the purchase it answers with is paid only if the payment was taken. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Not connected");
        }
        if (params.skuDetails == null || !storeCatalogue.containsKey(params.skuDetails.getSku())) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Not in the catalogue");
        }
        // No purchase screen is shown here, unlike the real library, and nothing waits for the
        // user. The purchase is created and reported on the next main-looper turn.
        final Purchase purchase = new Purchase(params.skuDetails.getSku(), "GPA." + UUID.randomUUID(),
                UUID.randomUUID().toString(), paymentsTaken ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING);
        owned.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : new ArrayList<Purchase>(owned)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }
}
