/*
 * Forwards in-app purchase calls from the plugin interface to the shared RunawayWrapper. The
 * constructor fetches the shared wrapper, gives it the context and passes this object to it with
 * setIAPRef. Product queries, payment, processing of unconsumed purchases, closing transactions,
 * debug mode and version strings go straight through. getBalance, cancelTransaction and
 * configDeveloperInfo do nothing.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

public class RunawayIAP implements InterfaceIAP {

    protected static final String TAG = "RunawayIAP";
    private RunawayWrapper runawayWrapper = null;

    public RunawayIAP(Context context) {
        // The context is handed over before setIAPRef, so the wrapper has it by the time it
        // receives this object.
        runawayWrapper = RunawayWrapper.getSharedWrapper();
        runawayWrapper.setPluginContext(context);
        runawayWrapper.setIAPRef(this);
    }

    @Override
    public void getProducts(Hashtable<String, String> productInfo) {
        runawayWrapper.getProducts(productInfo);
    }

    public void payForProduct(Hashtable<String, String> profileInfo) {
        runawayWrapper.payForProduct(profileInfo);
    }

    public void processUnConsumedPurchases() {
        runawayWrapper.processUnConsumedPurchases();
    }

    public void getBalance() {

    }

    public void closeTransaction(Hashtable<String, String> productInfo) {
        runawayWrapper.closeTransaction(productInfo);
    }

    public void cancelTransaction(Hashtable<String, String> productInfo) {

    }

    public void setDebugMode(boolean debug) {
        runawayWrapper.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return runawayWrapper.getSDKVersion();
    }

    public String getPluginVersion() {
        return runawayWrapper.getPluginVersion();
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

    }
}
