/*
 * Stand-in for the card SDK's share targets: the system chooser, or one app by package.
 */
package com.android.cardsdk.sdklib;

public enum ShareOption {
    SYSTEM(null),
    WHATSAPP("com.whatsapp"),
    FACEBOOK("com.facebook.katana");

    public final String packageName;

    ShareOption(String packageName) {
        this.packageName = packageName;
    }
}
