/*
 * Opens a full-screen WebView on an asset file whose relative path arrives as an intent extra.
 */
package com.pridelio.maddj.ui.help;

import android.os.Bundle;
import android.webkit.WebView;

import com.pridelio.maddj.LoggingSupportActivity;

/**
 * Shows the help page from the assets that HelpActivity names in HELP_INDEX_EXTRA.
 */
public class HelpDetailActivity extends LoggingSupportActivity {

    public static final String HELP_INDEX_EXTRA = "com.pridelio.maddj.ui.help.HELP_INDEX_EXTRA";

    public HelpDetailActivity() {
        super();
        setSubClassName(HelpDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The extra is appended to the asset root, so a missing extra loads a path ending in
        // "null".
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra(HELP_INDEX_EXTRA));
    }
}
