/*
 * Builds a small HTML page that loads a remote script and calls it with the record's ISBN and the
 * provider credentials from RelatedService, then shows the page in a WebView. When the record has
 * no ISBN, a label says so, but the page is still built and loaded. The progress bar is shown once
 * the load has started. The WebViewClient hides it when the page finishes or when an HTTP, network
 * or SSL error is reported.
 */
package app.citations;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.BaseRecord;
import app.init.AnalyticsEvents;
import com.stacksdiscovery.jplib.R;
import app.related.RelatedService;

public class NovelistFragment extends Fragment {
    private BaseRecord record;

    /**
     * With the no-argument constructor the record stays null, and onCreateView then treats it like
     * a record without an ISBN.
     */
    public NovelistFragment(BaseRecord record) {
        this.record = record;
    }

    public NovelistFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("Novelist");

        final View view = inflater.inflate(R.layout.fragment_record_novelist, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.novelist_progress);
        TextView noISBNTextView = view.findViewById(R.id.noISBNTextView);
        // A null record and an empty ISBN lead to the same result: the no-ISBN label is shown.
        String recordISBN = record == null ? null : record.getIsbn();
        if (recordISBN == null || recordISBN.isEmpty()) {
            noISBNTextView.setVisibility(View.VISIBLE);
            noISBNTextView.setText(R.string.RECORD_TAB_NOVELIST_NO_RECORDS);
        }
        else{
            noISBNTextView.setVisibility(View.GONE);
        }

        // Both values come from the same RelatedService credentials and are placed unescaped in
        // the script's string arguments.
        String ClientIdentifier = RelatedService.getProviderCredentials().getUser();
        String AuthInfo = RelatedService.getProviderCredentials().getPassword();

        // The ISBN goes into an HTML attribute and a script string, so it is escaped first
        String escapedISBN = recordISBN == null ? null : TextUtils.htmlEncode(recordISBN.replace("\\", "\\\\"));

        // The script's host can be pointed elsewhere (a test server) with the stacks.novelist.url
        // property.
        String scriptBase = System.getProperty("stacks.novelist.url", "https://imageserver.ebscohost.com");
        // Java string concatenation writes a null escapedISBN as the text "null", so a record
        // without an ISBN still produces a page that calls the script. The same escaped ISBN fills
        // the div attribute and two of the script's fields.
        String html = "<html><head><script type=\"text/javascript\" src=\"" + scriptBase + "/novelistselect/ns2init.js\"> </script></head>" +
                "<body><div data-novelist-novelistselect=\"" + escapedISBN + "\"></div>" +
                "<script type=\"text/javascript\">" +
                "        novSelect.loadContentForQuery({ ClientIdentifier: '" +
                escapedISBN + "', ISBN: '" +
                escapedISBN + "',version: '2.3'}, '" +
                ClientIdentifier + "','" +
                AuthInfo + "',function (d) {});</script></body></html>";

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript must be enabled, or neither the loaded script nor the inline call will run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden here on success; the error callbacks below hide it on
                // failure.
                progressBar.setVisibility(View.GONE);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The decision is left to WebViewClient's default, so no link loading is
                // redirected here.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base class decides how the SSL error is handled; this override only updates
                // the progress bar.
                super.onReceivedSslError(view, handler, error);
                progressBar.setVisibility(View.GONE);
            }


        });

        // WebView callbacks arrive later on the main thread. Showing the progress bar right after
        // the load starts therefore still happens before onPageFinished can hide it.
        webView.loadDataWithBaseURL("http://catalog.example",html,  "text/html; charset=utf-8","UTF-8", null);
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }
}
