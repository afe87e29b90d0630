package com.norrolio.testamcatlib.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.utils.SHLWebViewClient;

/**
 * A page the partner web flow asks to open on its own (launchWebView of the "Android" bridge);
 * the URL comes in "SHL_WEB_VIEW_URL". Back goes back in the page history first.
 */
public class SHLWebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shl_web_view);
        webView = findViewById(R.id.shl_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new SHLWebViewClient(this));
        String url = getIntent().getStringExtra("SHL_WEB_VIEW_URL");
        AMLog.d("SHL web view url : " + url);
        if (url != null) {
            webView.loadUrl(url);
        }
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
