/*
 * Shows a news feed page in a web view: newsLoader's name is loaded as the address and its
 * feedTitle becomes the title, and a back press first walks the web view's history.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.admin.BaseFragment2;
import app.device.NewsFeed;
import app.dialog.NewsWebViewClient;

import com.fenbevik.fenbevik.R;

public class NewsBlogFragment extends BaseFragment2 {

	public ProgressBar progressBar;
	public NewsFeed newsLoader;
	public WebView webView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layoutId = R.layout.fragment_settings1_news_blog;
		super.onCreateView(inflater, container, savedInstanceState);
		// newsLoader must be assigned before the view is created, since both its feedTitle and its
		// name are read during creation.
		applyTitle(newsLoader.feedTitle);
	
		progressBar = (ProgressBar) findViewById2(R.id.progressBar);
		webView = (WebView) findViewById2(R.id.fragment_settings1_news_blog_web_view);
		
		webView.loadUrl(newsLoader.name);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new NewsWebViewClient(this, 1));
		webView.setWebChromeClient(new ProgressChromeClient(this));

		return rootView;
	}
	
	/**
	 * Returns true once it has stepped back one page, and false when there is no earlier page,
	 * which leaves the press to the caller.
	 */
	@Override
	public final boolean canSave() {	
		
		// capture back button press inside webview
		if(webView.canGoBack()){
			webView.goBack();
			return true;
		}
		else 
			return false;
	}
}
