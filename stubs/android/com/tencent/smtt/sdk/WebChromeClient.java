// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk): title and progress callbacks, called back by the X5 WebView stand-in.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
