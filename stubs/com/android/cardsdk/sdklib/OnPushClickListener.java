/*
 * Stand-in for the card SDK's listener for clicks on its pushes.
 */
package com.android.cardsdk.sdklib;

public interface OnPushClickListener {
    void onPushClicked(String deepLink);
}
