/*
 * Stand-in for the card SDK's listener for its action strings.
 */
package com.android.cardsdk.sdklib;

public interface ActionListener {
    void onAction(String action);
}
