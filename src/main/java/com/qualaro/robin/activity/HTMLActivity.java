/*
 * Renders an HTML string passed in the intent in a WebView with JavaScript on, under a title that
 * falls back to an empty string.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crafterscorner.R;

/**
 * Shows the HTML text of the "html" extra under the "title" extra.
 */
public class HTMLActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("title");
        HomeActivity.setupToolbar(this, title == null ? "" : title);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // With a null base URL, relative links and resources in the HTML have no page to resolve
        // against; the text is read as UTF-8.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
    }
}
