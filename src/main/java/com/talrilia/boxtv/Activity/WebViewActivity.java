package com.talrilia.boxtv.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the portal saved under default_server_url/url. The page plays a film through the
 * "Android" JavaScript interface.
 */
public class WebViewActivity extends Activity {

    public static Boolean isFromVodPlay = false;
    WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.addJavascriptInterface(this, "Android");
        setContentView(webview);
    }

    @JavascriptInterface
    public void playVod(String url) {
        VODPlayActivity.vod_url = url;
        startActivity(new Intent(this, VODPlayActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the player keeps the page where it was.
        if (isFromVodPlay) {
            isFromVodPlay = false;
        } else {
            webview.loadUrl(getSharedPreferences("default_server_url", MODE_PRIVATE).getString("url", ""));
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            // The settings screen then shows the server list instead of opening the portal again.
            ServerPortalSettingsActivity.isFromWebView = true;
            startActivity(new Intent(this, ServerPortalSettingsActivity.class));
            finish();
        }
    }
}
