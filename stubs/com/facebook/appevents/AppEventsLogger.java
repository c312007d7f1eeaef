/*
 * Stand-in for the Facebook SDK's app events logger: keeps the purchases logged, as
 * "amount currency".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> sPurchases = new ArrayList<String>();

    /**
     * Does nothing here, whereas the Facebook SDK starts app activation logging.
     */
    public static void activateApp(Application application) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        synchronized (sPurchases) {
            sPurchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
        }
    }

    public static List<String> getLoggedPurchases() {
        synchronized (sPurchases) {
            return new ArrayList<String>(sPurchases);
        }
    }
}
