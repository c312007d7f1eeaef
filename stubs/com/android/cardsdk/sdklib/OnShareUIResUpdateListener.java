/*
 * Stand-in for the card SDK's listener for changes of its share UI config.
 */
package com.android.cardsdk.sdklib;

public interface OnShareUIResUpdateListener {
    void onResourceConfigUpdate(String config);
}
