/*
 * Mirrors web page loading progress onto the news fragment's progress bar.
 */
package settings;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {
    public final NewsBlogFragment owner;

    public ProgressChromeClient(NewsBlogFragment news) {
        owner = news;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        NewsBlogFragment news = owner;
        // 8 is View.GONE; the bar reappears when a new load starts below 100 and hides again at
        // 100.
        if (progress < 100 && news.progressBar.getVisibility() == 8) {
            news.progressBar.setVisibility(View.VISIBLE);
        }
        news.progressBar.setProgress(progress);
        if (progress == 100) {
            news.progressBar.setVisibility(View.GONE);
        }
    }
}
