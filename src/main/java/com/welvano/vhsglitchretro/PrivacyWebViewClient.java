/*
 * Loads every link tapped in the policy WebView into that same view; returning true tells WebView
 * that the app handled the URL, so no other app opens it.
 */
package com.welvano.vhsglitchretro;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PrivacyWebViewClient extends WebViewClient {
    final CameraActivity activity;

    PrivacyWebViewClient(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
