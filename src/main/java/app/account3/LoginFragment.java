/*
 * Login dialog that offers either a web form in a WebView or native username and password fields
 * with barcode scanning, depending on AccountSession's auth mode. Factory methods set an optional
 * LoginCallback and at most one flow flag, and onLoginSuccess uses that flag to choose which
 * callback method to call before dismissing. Native login checks the fields, then the lockout, and
 * then passes the credentials to AccountSession.login. The web path passes redirect URLs to
 * AccountSession.handleRedirect. Both paths report back through onLoginSuccess or onLoginError.
 * Without a callback the cancel buttons are hidden, and success navigates the host MainActivity
 * instead of reporting to a caller.
 */
package app.account3;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.init.ThemeHolder;

import account.AccountSession;

import util.PageMath;

import callbacks.ScanListener;

public class LoginFragment extends DialogFragment implements ScanListener, callbacks.LoginCallback {

    private WebView webLoginView;

    private ProgressBar progressBar;

    ImageView logoImageView;

    EditText userField;
    EditText passwordField;
    Button loginSubmitButton;
    Button loginCancelButton;
    Button webCancelButton;
    Button loginScanButton;

    String username;
    String password;

    /**
     * Null when built through newInstance or the empty constructor; that hides both cancel buttons
     * and sends onLoginSuccess down its navigation branch.
     */
    LoginCallback callback;
    /**
     * Each factory sets at most one of these flags. onLoginSuccess tests them in this order and,
     * if none is set, calls no callback method but still dismisses when a callback exists.
     */
    boolean primaryFlow = false;
    boolean secondaryFlow = false;
    boolean tertiaryFlow = false;
    boolean scanFlow = false;


    /**
     * The factories put nothing into the arguments, so an instance the framework rebuilds starts
     * with a null callback and all flow flags false.
     */
    public LoginFragment() {
    }

    public static LoginFragment newInstanceForPrimary(LoginCallback callback) {
        LoginFragment fragment = new LoginFragment();
        fragment.primaryFlow = true;
        fragment.callback = callback;
        return fragment;
    }

    public static LoginFragment newInstanceForSecondary(LoginCallback callback) {
        LoginFragment fragment = new LoginFragment();
        fragment.secondaryFlow = true;
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Wires the native form; onCreateView calls it only when the auth mode is not WEB_FORM_AUTH.
     */
    private void setupNativeLayout(View view) {
        userField = (EditText) view.findViewById(R.id.user_field);
        passwordField = (EditText) view.findViewById(R.id.password_field);
        loginSubmitButton = (Button) view.findViewById(R.id.login_submit_button);
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        loginCancelButton = (Button) view.findViewById(R.id.login_cancel_button);
        loginCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses only when a caller supplied a callback; in the other case the
                // button is made invisible just below.
                if(callback != null) {
                    AnalyticsEvents.trackLogin("Cancel");
                    dismiss();
                }
            }
        });
        if(callback == null) {
            loginCancelButton.setVisibility(View.INVISIBLE);
        }

        loginScanButton = (Button) view.findViewById(R.id.login_scan_button);
        loginScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBarcodeScan();
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebLogin(View view) {
        // sets up the web view for login
        webLoginView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webLoginView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // When AccountSession has no login URL, nothing is loaded and the web view stays empty.
        String loginUrl = AccountSession.getLoginUrl();
        if(loginUrl != null) {
            webLoginView.loadUrl(loginUrl);
        }
        webLoginView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onWebPageFinished();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onWebPageStarted();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Redirect URLs are not loaded; AccountSession receives them with this fragment as
                // the LoginCallback and reports the outcome through onLoginSuccess or
                // onLoginError. Every other URL loads in this same WebView, and returning true
                // marks the navigation as handled here.
                if(AccountSession.isRedirectUrl(url)) {
                    AccountSession.handleRedirect(url, LoginFragment.this);
                }
                else {
                    view.loadUrl(url);
                }

                return true;
            }
        });

        webLoginView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are acted on; returning false leaves the event to default
                // handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                WebView webView = (WebView) v;

                switch (keyCode) {
                    // Back steps through the web page's own history while it can and consumes the
                    // key; otherwise the key falls through to default handling.
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        break;
                }

                return false;
            }
        });

        webCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    AnalyticsEvents.trackLogin("Cancel");
                    dismiss();
                }
            }
        });
        if(callback == null) {
            webCancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses onWebPageStarted, revealing the page once it has finished loading.
     */
    private void onWebPageFinished() {
        progressBar.setVisibility(View.GONE);
        webLoginView.setAlpha(1.0f);
    }

    /**
     * The WebView is made fully transparent while a page loads, so only the progress bar shows
     * until onWebPageFinished.
     */
    private void onWebPageStarted() {
        progressBar.setVisibility(View.VISIBLE);
        webLoginView.setAlpha(0.0f);
    }

    private void attemptLogin() {
        // Blank or whitespace-only values stop with a message; the trim is used only for this
        // check, and the untrimmed text is what gets sent.
        username = userField.getText().toString();
        password = passwordField.getText().toString();

        // some fields missing, don't login.
        if (username == null || username.trim().isEmpty()) {
            String message = getContext().getString(R.string.LOGIN_NO_USER_MSG_DETAIL);
            ((MainActivity) getActivity()).showMessageDialog("", message);
            return;
        } else if (password == null || password.trim().isEmpty()) {
            String message = getContext().getString(R.string.LOGIN_NO_PIN_MSG_DETAIL);
            ((MainActivity) getActivity()).showMessageDialog("", message);
            return;
        }

        // The remaining lock time is cut to whole minutes, and one is added in the plural message.
        // For example, 150 seconds gives 2 and the message shows 3, while anything under 120
        // seconds gives the singular minute message.
        if (AccountSession.isLoginDisabled()) {
            int totalSeconds = AccountSession.getRemainingLockSeconds();
            String msgTitle = getContext().getString(R.string.LOGIN_DISABLED_MSG_TITLE);
            String msgDetail;
            int minutes = totalSeconds / 60;
            if (minutes <= 1) {
                msgDetail = getContext().getString(R.string.LOGIN_DISABLED_MSG_DETAIL_MINUTE);
            } else {
                msgDetail = String.format(getContext().getString(R.string.LOGIN_DISABLED_MSG_DETAIL_MINUTES), minutes + 1);
            }
            ((MainActivity) getActivity()).showMessageDialog(msgTitle, msgDetail);
            return;
        } else {
            // hide the soft keyboard
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the username field's window token before the request
            // starts.
            keyboard.hideSoftInputFromWindow(userField.getWindowToken(), 0);

            AnalyticsEvents.trackLogin("Login");
            progressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until onLoginSuccess or onLoginError hides it.
            AccountSession.login(username, password, this);
        }
    }

    /**
     * No callback and no flow flag, so a successful login navigates within MainActivity instead of
     * reporting to a caller.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public static LoginFragment newInstanceWithCallback(LoginCallback callback) {
        LoginFragment fragment = new LoginFragment();
        fragment.tertiaryFlow = true;
        fragment.callback = callback;
        return fragment;
    }

    public static LoginFragment newInstanceForScan(LoginCallback callback) {
        LoginFragment fragment = new LoginFragment();
        fragment.scanFlow = true;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onBarcodeScanned(String username, boolean autoLogin) {
        if(autoLogin) {
            if (PageMath.isValidBarcode(username)) {
                username = PageMath.extractBarcode(username);
            }

            userField.setText(username);
        }
    }

    /**
     * The caller's callback; onLoginSuccess calls one of these methods, chosen by the factory that
     * created the fragment.
     */
    public interface LoginCallback {
        void onScanAuthenticated();
        void onSecondaryAuthenticated();
        void onPrimaryAuthenticated();
        void onTertiaryAuthenticated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("Login");
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        webLoginView = (WebView) view.findViewById(R.id.web_login_web_view);
        webCancelButton = (Button) view.findViewById(R.id.web_cancel_button);
        webLoginView.getSettings().setLoadWithOverviewMode(true);
        webLoginView.getSettings().setUseWideViewPort(true);
        progressBar = (ProgressBar) view.findViewById(R.id.web_login_progress_bar);
        logoImageView = (ImageView) view.findViewById(R.id.logoImageView);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.native_login_layout);
        // WEB_FORM_AUTH shows the WebView and hides the native form. Every other mode shows the
        // native form and hides the web cancel button, which belongs to the web layout.
        if(AccountSession.getAuthMode().equals(AccountSession.AuthMode.WEB_FORM_AUTH)) {
            layout.setVisibility(View.GONE);
            webLoginView.setVisibility(View.VISIBLE);
            setupWebLogin(view);
        } else {
            layout.setVisibility(View.VISIBLE);
            webLoginView.setVisibility(View.GONE);
            setupNativeLayout(view);
            webCancelButton.setVisibility(View.GONE);
        }

        // When the global flag is on, the theme's header bitmap is shown as the logo. Otherwise
        // the logo is invisible but keeps its space in the layout.
        if(AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
            logoImageView.setVisibility(View.VISIBLE);
            // use the theme's bitmap for the drawable
            logoImageView.setImageBitmap(ThemeHolder.getTheme().getHeaderBitmap());
        } else {
            logoImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onLoginError(String message) {
        progressBar.setVisibility(View.GONE);
        // The progress bar is hidden before the context check, so a detached fragment still clears
        // it. The message argument is ignored in favour of generic failure text.
        if(getContext() == null) {
            return;
        }
        String msgTitle = getContext().getString(R.string.LOGIN_FAIL_MSG_TITLE);
        String msgDetail = getContext().getString(R.string.LOGIN_FAIL_MSG_DETAIL);
        ((MainActivity) getActivity()).showMessageDialog(msgTitle, msgDetail);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            // Stretches the dialog window to full screen. getDialog is null when the fragment is
            // embedded as a regular fragment, and then the layout is left alone.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onLoginSuccess() {
        // With the global flag on, the toolbar is shown; otherwise the navigation drawer is
        // refreshed, presumably to reflect the signed-in state.
        if(AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
            ((MainActivity)getActivity()).showToolbar();
        } else {
            ((MainActivity)getActivity()).refreshNavigationDrawer();
        }
        progressBar.setVisibility(View.GONE);
        if(callback != null) {
            if(primaryFlow) {
                callback.onPrimaryAuthenticated();
            } else if(secondaryFlow) {
                callback.onSecondaryAuthenticated();
            } else if (tertiaryFlow){
                callback.onTertiaryAuthenticated();
            } else if (scanFlow) {
                callback.onScanAuthenticated();
            }
            dismiss();
        } else {
            // push to the account page.
            if (AppInitializer.getAppSettings().canUseIlsAccountFeatures()) {
                AccountTabsFragment fragment = new AccountTabsFragment();
                ((MainActivity) getActivity()).replaceFragment(fragment, true);
            } else {
                ((MainActivity)getActivity()).selectNavigationItem(0);
                Toast toast = Toast.makeText(getContext(), R.string.LOGIN_SUCCESS_MSG, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * The scanner is given this fragment as its listener, so the result comes back through
     * onBarcodeScanned.
     */
    private void startBarcodeScan() {
        AnalyticsEvents.trackLogin("Scan Barcode");
        ((MainActivity)getActivity()).startScanner(this, true);
    }
}
