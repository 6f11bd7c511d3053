/*
 * Shows the privacy policy in a dialog: a WebView loads the page, PrivacyWebViewClient keeps link
 * taps inside that view, and the OK button only closes the dialog.
 */
package com.welvano.vhsglitchretro;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class PrivacyButtonListener implements View.OnClickListener {
    private final CameraActivity activity;

    PrivacyButtonListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CameraActivity a = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        // A new WebView is made on every tap, so each dialog loads the page again.
        WebView wv = new WebView(a);
        wv.loadUrl("https://privacy-policy.example/privacy");
        wv.setWebViewClient(new PrivacyWebViewClient(a));
        builder.setView(wv);
        builder.setNegativeButton("OK", null);
        builder.show();
    }
}
