/*
 * Shows the page whose address arrives as the fragment argument "url" in a WebView with JavaScript
 * and DOM storage on, hiding the view behind a progress bar until loading completes. onCreateView
 * reads the argument, wires the views and starts loading; the web client keeps followed links
 * inside the view, the key listener routes Back through the page history, and the menu's done
 * action reloads or pops the fragment back stack.
 */
package app.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.stacksdiscovery.jplib.R;

public class WebPageFragment extends Fragment  {
	private ProgressBar progressBar;
	private String url;
	private WebView webView;
	

	/**
	 * With no url argument nothing loads and the progress state is not entered.
	 */
	private void loadPage() {
		if (this.url != null) {
			webView.loadUrl(url);
			showProgress();
		}
	}
	
	
	private void showPage() {
		progressBar.setVisibility(View.GONE);
		webView.setAlpha(1);
	}
	
	
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		// Alpha 0 hides the page content while, unlike GONE, keeping the WebView in the layout.
		webView.setAlpha(0);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.webview, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle state) {
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		if (args != null) {
			url = args.getString("url");
		}
		
		View l = inflater.inflate(R.layout.fragment_web_view, container, false);
		
		progressBar = (ProgressBar) l.findViewById(R.id.web_page_progress_bar);
		webView = (WebView) l.findViewById(R.id.web_page_web_view);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		loadPage();
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire before progress reaches 100, so the page is revealed
                // only once loading is complete.
                if(view.getProgress() == 100){
                    showPage();
                }
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads followed links in this WebView rather than handing them to another app,
				// and shows the bar again; alpha is not reset here, so the current page stays
				// visible under the bar.
				view.loadUrl(url);
				progressBar.setVisibility(View.VISIBLE);
				return true;
			}
		});
		
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Back is consumed, and only when there is history; otherwise
                // returning false lets the activity handle Back as usual.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) v;

                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            if(webView.canGoBack()){
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }});
   
		return l;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_done_with_webview) {
			// reload when nothing is on the back stack, otherwise go back
			if (getParentFragmentManager().getBackStackEntryCount() == 0) {
				loadPage();		
			}
			else {
				getParentFragmentManager().popBackStack();
			}
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
