/*
 * Inflates a WebView and a spinner, loads the page URL held in content, and tears the WebView down
 * when the view goes away. content has to be set before onCreateView runs.
 */
package welvevel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.fenbevik.fenbevik.R;

/**
 * One page of the external intercom setup slider: shows the page's instructions, which the cloud
 * serves as a web page at {@link #content}.
 */
public class SliderPageFragment extends Fragment {

    /** URL of the page. */
    public String content;

    public WebView webView;
    public ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_external_intercom_slider_page, container, false);
        webView = (WebView) view.findViewById(R.id.fragment_admin_external_intercom_slider_page_wv);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_admin_external_intercom_slider_page_pb);
        // JavaScript is switched on for every page this WebView loads, including linked pages.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the instructions stay in the page instead of opening a browser; the
        // spinner shows until a page has finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for each page loaded, followed links included; hiding a
                // spinner that is already gone does no harm.
                progressBar.setVisibility(View.GONE);
            }
        });
        // With no URL, the WebView stays empty and the spinner is hidden at once, so it never
        // spins without end.
        if (content != null) {
            webView.loadUrl(content);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // webView is null if the view was never made or was already torn down. Stopping before
        // destroy ends any load in flight, and clearing the field keeps later code from using a
        // destroyed WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
