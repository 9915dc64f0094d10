/*
 * A WebView subclass with only the two standard constructors, so it can be created in code or
 * inflated from XML with attributes.
 */
package com.selvevik.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the web and Play search screens.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
