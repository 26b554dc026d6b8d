/*
 * Loads a URL into a WebView with JavaScript and DOM storage turned on. Before loading, it may
 * store a cookie for that URL. When a product list is passed, it also sends one analytics event
 * named after the screen. Back steps through the page history before it leaves the screen.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.utils.Analytics;

import org.json.JSONObject;

/**
 * Shows a web page in the app: extras "url", "screenName" (the title), and optionally "cookie"
 * (set for the url before loading) and the checkout's "products" and "totalPrice" (tracked).
 */
public class BrowserActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        String screenName = getIntent().getStringExtra("screenName");
        HomeActivity.setupToolbar(this, screenName == null ? "" : screenName);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        String cookie = getIntent().getStringExtra("cookie");
        if (cookie != null && cookie.length() > 0) {
            // Cookies are accepted and set before loadUrl so the first request for the URL carries
            // them.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setCookie(url, cookie);
        }

        String products = getIntent().getStringExtra("products");
        // Tracking depends only on products being present; a missing totalPrice is put as null,
        // which makes JSONObject drop that key.
        if (products != null) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("Products", products);
                eventData.put("Total Price", getIntent().getStringExtra("totalPrice"));
                eventData.put("App Name", AppConfig.appName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For a screen name of "Checkout" the event is "Checkout Opened"; a null screen name
            // gives "null Opened".
            Analytics.track(screenName + " Opened", eventData);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
