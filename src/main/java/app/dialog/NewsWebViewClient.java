/*
 * Both shouldOverrideUrlLoading overloads lead to openExternally, whose result tells the WebView
 * whether to skip loading. false lets http and https pages load in place. owner and kind are
 * stored but never read here.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the news pages (kind 1: the news blog): web links open inside the web view,
 * other links (mail, phone, store) are handed to the app that handles them.
 */
public final class NewsWebViewClient extends WebViewClient {
    public final Object owner;
    public final int kind;

    public NewsWebViewClient(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openExternally(view, request.getUrl());
    }

    /**
     * String overload, used by older Android versions that do not call the request-based one.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openExternally(view, Uri.parse(url));
    }

    /** Returns whether the link was handed to another app instead of loading in the web view. */
    public boolean openExternally(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        // A URI without a scheme, such as a relative link, has a null scheme, fails both tests and
        // is handed to another app.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // If no app handles the link, the trace is printed but true is still returned, so the web
        // view never tries to load a non-web link.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
