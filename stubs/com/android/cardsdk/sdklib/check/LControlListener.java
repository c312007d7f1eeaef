/*
 * Stand-in for the card SDK's check listener: the check result, and a passed re-check.
 */
package com.android.cardsdk.sdklib.check;

public interface LControlListener {
    void callback(boolean result);

    void reCheckOK();
}
