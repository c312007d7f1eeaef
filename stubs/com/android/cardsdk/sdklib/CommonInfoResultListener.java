/*
 * Stand-in for the card SDK's listener for its common info.
 */
package com.android.cardsdk.sdklib;

import org.json.JSONObject;

public interface CommonInfoResultListener {
    void getCommonInfoResult(JSONObject info);
}
