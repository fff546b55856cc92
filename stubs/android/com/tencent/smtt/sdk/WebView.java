// Stand-in for the Tencent X5 web SDK (com.tencent.smtt.sdk): a FrameLayout holding one
// android.webkit.WebView, passing calls on to it and calling the X5 clients back with this view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView inner;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inner = new android.webkit.WebView(context);
        addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        settings = new WebSettings(inner.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        inner.loadUrl(url);
    }

    public void reload() {
        inner.reload();
    }

    public boolean canGoBack() {
        return inner.canGoBack();
    }

    public void goBack() {
        inner.goBack();
    }

    public void stopLoading() {
        inner.stopLoading();
    }

    public int getWebScrollY() {
        return inner.getScrollY();
    }

    public void onPause() {
        inner.onPause();
    }

    public void onResume() {
        inner.onResume();
    }

    // Touches go to the inner view, so its listener is the one that sees them.
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        inner.setOnTouchListener(listener);
    }

    // Android's newer callbacks hand on to these older ones by default.
    @SuppressWarnings("deprecation")
    public void setWebViewClient(final WebViewClient client) {
        // Only these three page callbacks reach the X5 client here. X5's own WebViewClient also
        // gets others, such as onPageStarted, which are dropped.
        inner.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                                        String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Likewise only the title and progress callbacks are passed on, not the rest of X5's
     * WebChromeClient.
     */
    public void setWebChromeClient(final WebChromeClient client) {
        inner.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        });
    }
}
