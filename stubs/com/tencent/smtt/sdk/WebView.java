/*
 * Stand-in for the X5 web view: hands on to android.webkit.WebView, and calls the X5-style
 * WebViewClient from the platform's client.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Here the view is itself a platform WebView, while the X5 SDK's WebView extends FrameLayout and
 * wraps its own core view.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these two callbacks are forwarded to the X5 client, so its other callbacks are
        // never called here.
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }
}
