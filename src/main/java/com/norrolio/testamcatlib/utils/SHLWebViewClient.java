package com.norrolio.testamcatlib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Keeps the partner web flow inside the app's WebView; links of other schemes (mail, phone,
 * store) go to the apps that handle them.
 */
public class SHLWebViewClient extends WebViewClient {

    private final Activity activity;

    public SHLWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
            AMLog.e(e);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CommonUtils.saveLogIntoDB(activity.getApplicationContext(), "SHL web page loaded", " URL = " + url, "info", "", false, "");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        CommonUtils.saveLogIntoDB(activity.getApplicationContext(), "SHL web page error", " URL = " + request.getUrl(),
                "error", String.valueOf(error.getDescription()), false, "");
    }
}
