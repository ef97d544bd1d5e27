package settings;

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
        if (progress < 100 && news.progressBar.getVisibility() == 8) {
            news.progressBar.setVisibility(0);
        }
        news.progressBar.setProgress(progress);
        if (progress == 100) {
            news.progressBar.setVisibility(8);
        }
    }
}
