/*
 * Wraps a CacheWebView that fills this FrameLayout. It is built once in the constructor from the
 * given context and handed out by getDXHWebView.
 */
package com.evtelor.bt.az.qipa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ren.yale.android.cachewebviewlib.CacheWebView;

/**
 * The game's view: holds the WebView the game runs in.
 */
public class TestWebView extends FrameLayout {
    private final CacheWebView webView;

    public TestWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new CacheWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the same view every time, so settings made on it stay with the shown page.
     */
    public CacheWebView getDXHWebView() {
        return webView;
    }
}
