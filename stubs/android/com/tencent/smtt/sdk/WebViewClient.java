// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk): page callbacks, called back by the X5 WebView stand-in.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
