/*
 * Robolectric tests run RunawayIAP, the in-app purchase plugin, against the billing client.
 * Products are looked up in the client's static catalogue, payments leave purchases pending unless
 * the static paymentsTaken flag is set, and paid purchases stay listed until closed. storeWithGems
 * prepares a store by installing the store package, adding a gems product and asking for gems and
 * an unknown id. @After turns payments off again, because the flag outlives the test.
 */
package org.cocos2dx.plugin;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.galritra.Game;
import com.galritra.PlatformActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Hashtable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Game.NativePlatformActivity.class, Game.NativePluginWrapper.class})
public class RunawayIAPTest {

    private static Hashtable<String, String> product(String key, String value) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put(key, value);
        return table;
    }

    /** Test-only: the store takes the payment, as a paying user's would. */
    private static void storeTakesPayments(boolean taken) throws Exception {
        // paymentsTaken is private and static, so reflection opens it and sets it with a null
        // target.
        Field field = BillingClient.class.getDeclaredField("paymentsTaken");
        field.setAccessible(true);
        field.set(null, taken);
    }

    @After
    public void unpaidAgain() throws Exception {
        storeTakesPayments(false);
    }

    // The store package must be installed, because the billing client becomes ready only when it
    // finds it. Of the two ids asked for, only gems is in the catalogue, so the product list holds
    // exactly one entry.
    private static RunawayIAP storeWithGems() throws Exception {
        PlatformActivity activity = Game.launch();
        PackageInfo store = new PackageInfo();
        store.packageName = BillingClient.STORE_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(store);
        BillingClient.storeCatalogue.put("gems", new SkuDetails(
                "{\"productId\":\"gems\",\"title\":\"Gems\",\"price\":\"€1.99\",\"price_currency_code\":\"EUR\"}"));
        RunawayIAP iap = new RunawayIAP(activity);
        iap.getProducts(product("productIds", "gems,unknown"));
        Game.idle();
        return iap;
    }

    @Test
    public void productsComeFromTheStoreAndPaymentsStayUnpaid() throws Exception {
        storeWithGems();
        String products = Game.result("getProducts");
        assertTrue(products, products.startsWith("0 | getProducts success | "));
        JSONArray list = new JSONArray(products.substring("0 | getProducts success | ".length()));
        assertEquals(1, list.length());
        assertEquals("€1.99", list.getJSONObject(0).getString("price"));

        // This is a second plugin instance on the game context. With payments not taken, the
        // purchase comes back pending, so it is reported unpaid and the close finds nothing to
        // consume.
        RunawayIAP iap = new RunawayIAP(Game.context());
        iap.payForProduct(product("productId", "gems"));
        Game.idle();
        assertTrue(Game.result("payForProduct").startsWith("1 | payForProduct not paid | "));
        iap.closeTransaction(product("productId", "gems"));
        Game.idle();
        assertEquals("1 | No purchase to close | ", Game.result("closeTransaction"));
        iap.payForProduct(product("productId", "unknown"));
        Game.idle();
        assertEquals("1 | Product not found | ", Game.result("payForProduct"));
    }

    @Test
    public void aPaidPurchaseIsReportedListedUntilClosedAndClosed() throws Exception {
        RunawayIAP iap = storeWithGems();
        // Turned on after the catalogue query, so the gems purchase comes back paid, and its JSON
        // payload carries the productId and purchaseToken.
        storeTakesPayments(true);
        iap.payForProduct(product("productId", "gems"));
        Game.idle();
        String paid = Game.result("payForProduct");
        assertTrue(paid, paid.startsWith("0 | payForProduct success | "));
        JSONObject purchase = new JSONObject(paid.substring("0 | payForProduct success | ".length()));
        assertEquals("gems", purchase.getString("productId"));

        // The unconsumed list shows the token until closeTransaction consumes it, and no longer
        // after.
        iap.processUnConsumedPurchases();
        Game.idle();
        assertTrue(Game.result("processUnConsumedPurchases").contains(purchase.getString("purchaseToken")));

        iap.closeTransaction(product("productId", "gems"));
        Game.idle();
        assertEquals("0 | closeTransaction success | gems", Game.result("closeTransaction"));
        iap.processUnConsumedPurchases();
        Game.idle();
        assertFalse(Game.result("processUnConsumedPurchases").contains(purchase.getString("purchaseToken")));
    }

    @Test
    public void withoutTheStoreAppBillingIsUnavailable() throws Exception {
        PlatformActivity activity = Game.launch();
        shadowOf(activity.getPackageManager()).removePackage(BillingClient.STORE_PACKAGE);
        // A fresh process: no wrapper connected to the store yet.
        Field shared = RunawayWrapper.class.getDeclaredField("mAdapter");
        shared.setAccessible(true);
        shared.set(null, null);
        new RunawayIAP(activity).processUnConsumedPurchases();
        Game.idle();
        assertEquals("1 | The store is not installed | ", Game.result("processUnConsumedPurchases"));
    }
}
