// Stand-in for the Facebook SDK's AppEventsLogger: it keeps the activation and the purchases it is handed.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static Application activatedApplication;
    /** One entry per logged purchase: amount, then currency. */
    public static final List<Object[]> purchases = new ArrayList<Object[]>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApplication = application;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        purchases.add(new Object[]{purchaseAmount, currency});
    }
}
