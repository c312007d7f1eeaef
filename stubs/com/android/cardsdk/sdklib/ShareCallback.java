/*
 * Stand-in for the card SDK's callback of its share.
 */
package com.android.cardsdk.sdklib;

public interface ShareCallback {
    void onShareResult(boolean started);
}
