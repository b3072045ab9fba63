package account;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import app.ils.IlsProvider;
import app.init.AppInitializer;
import app.init.PrefsStore;
import app.listeners.MessageListener;
import app.quadeza.QuadeZaAuth;
import callbacks.LoginCallback;
import ebook.EbookFacade;

import java.sql.Timestamp;

/**
 * The patron's login for the whole app. The login itself goes to the ILS back end through
 * IlsProvider and to the e-book back end through EbookFacade, or, when the payload configures an
 * auth provider, through its OpenID web flow.
 * Repeated failed logins lock the native login for a while; the count and the time of the last
 * failure are kept in PrefsStore, so the lock outlasts a restart.
 */
public class AccountSession {

    /**
     * How a patron logs in: with card and PIN in the app's own form, or in a web page that
     * redirects back with the result.
     */
    public enum AuthMode {
        REST_API_AUTH,
        WEB_FORM_AUTH,
        UNSUPPORTED
    }

    /**
     * Failed logins in a row that lock the login.
     */
    private static final int MAX_LOGIN_FAILURES = 5;

    /**
     * How long the login stays locked after the last of those failures.
     */
    private static final int LOCK_SECONDS = 5 * 60;

    /**
     * Held only in memory, so it is false after every restart until init's silent login succeeds
     * again.
     */
    private static boolean loggedIn = false;

    /**
     * The payload's authProvider; null when the patron logs in with the ILS alone.
     */
    private static JSONObject authProvider = null;

    /**
     * Starts the session when the app has its configuration: logs in again with the saved login
     * and tells the activity, which must be a LoginCallback, how that went.
     */
    public static void init(Activity activity) {
        // The activity is cast to LoginCallback, so an activity that does not implement it throws
        // ClassCastException here.
        login(activity);
    }

    /**
     * Keeps the payload's auth provider. Without one the ILS back end's login is used.
     */
    public static void configure(JSONObject provider) {
        // Passing null sends every later mode, URL and redirect check back to the ILS.
        authProvider = provider;
        if (provider != null) {
            QuadeZaAuth.setCredentials(provider);
        }
    }

    /**
     * True when the patron can log in at all, through an auth provider or the ILS.
     */
    public static boolean isEnabled() {
        return authProvider != null || IlsProvider.supportsAuthentication();
    }

    public static AuthMode getAuthMode() {
        if (authProvider != null) {
            return QuadeZaAuth.getAuthType();
        }
        return IlsProvider.getProviderType();
    }

    /**
     * The page the web-form login starts at.
     */
    public static String getLoginUrl() {
        if (authProvider != null) {
            return QuadeZaAuth.buildAuthUrl();
        }
        return IlsProvider.getWmsLoginUrl();
    }

    /**
     * True for the URL the login page redirects to when it is done.
     */
    public static boolean isRedirectUrl(String url) {
        if (authProvider != null) {
            return QuadeZaAuth.isRedirectUri(url);
        }
        return IlsProvider.isWmsRedirectUrl(url);
    }

    /**
     * Finishes a web-form login from the URL the login page redirected to.
     */
    public static void handleRedirect(String url, final LoginCallback listener) {
        if (authProvider != null) {
            // Any message from the provider is reported as a login error; only onComplete counts
            // as success.
            QuadeZaAuth.handleResponse(url, new MessageListener() {
                @Override
                public void onMessage(String result) {
                    listener.onLoginError(result);
                }

                @Override
                public void onComplete() {
                    // Marked before the listener runs, so the listener already sees isLoggedIn()
                    // as true.
                    markLoggedIn();
                    listener.onLoginSuccess();
                }
            });
        } else {
            IlsProvider.completeWmsLogin(url, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    markLoggedIn();
                    listener.onLoginSuccess();
                }

                @Override
                public void onLoginError(String faultString) {
                    listener.onLoginError(faultString);
                }
            });
        }
    }

    /**
     * Logs in with card and PIN: to the ILS, then to the e-book back end when the configuration
     * has one. A failure counts towards the lock and a success clears the count; the back ends
     * keep the login for the next start.
     */
    public static void login(final String username, final String password, final LoginCallback listener) {
        // Wraps every native-login outcome, whichever back end answers, so the lock count is kept
        // in one place.
        final LoginCallback result = new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                PrefsStore.setLoginFailureCount(0);
                markLoggedIn();
                listener.onLoginSuccess();
            }

            @Override
            public void onLoginError(String faultString) {
                // Each failure raises the count and moves the failure time forward, so the lock is
                // counted from the latest failure.
                PrefsStore.setLoginFailureCount(PrefsStore.getLoginFailureCount() + 1);
                PrefsStore.setLoginFailureTime(new Timestamp(System.currentTimeMillis()));
                listener.onLoginError(faultString);
            }
        };
        // The ILS is tried first, and the e-book back end gets the same card and PIN only after
        // the ILS accepts them. An ILS failure never reaches the e-book back end.
        if (usesIls()) {
            IlsProvider.authenticate(username, password, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (AppInitializer.getAppSettings().isEbookEnabled()) {
                        EbookFacade.loginToIls(username, password, result);
                    } else {
                        result.onLoginSuccess();
                    }
                }

                @Override
                public void onLoginError(String faultString) {
                    result.onLoginError(faultString);
                }
            });
        } else {
            EbookFacade.loginToIls(username, password, result);
        }
    }

    /**
     * Logs in again with the saved login, without asking the patron, and tells the context, which
     * must be a LoginCallback, how that went.
     */
    public static void login(Context context) {
        // Throws ClassCastException when the context is not a LoginCallback.
        final LoginCallback listener = (LoginCallback) context;
        final LoginCallback result = new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                markLoggedIn();
                listener.onLoginSuccess();
            }

            @Override
            public void onLoginError(String faultString) {
                // A failed silent login clears the session but, unlike the native login, does not
                // count towards the lock.
                loggedIn = false;
                listener.onLoginError(faultString);
            }
        };
        if (usesIls()) {
            IlsProvider.authenticateSaved(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (AppInitializer.getAppSettings().isEbookEnabled()) {
                        EbookFacade.loginWithStoredCredentials(result);
                    } else {
                        result.onLoginSuccess();
                    }
                }

                @Override
                public void onLoginError(String faultString) {
                    result.onLoginError(faultString);
                }
            });
        } else {
            EbookFacade.loginWithStoredCredentials(result);
        }
    }

    /**
     * True unless the configuration has an e-book back end and no ILS; with neither, the ILS
     * login answers that it is missing.
     */
    private static boolean usesIls() {
        // ILS on gives true. ILS off with e-book on gives false. Neither gives true.
        return AppInitializer.getAppSettings().isIlsEnabled() || !AppInitializer.getAppSettings().isEbookEnabled();
    }

    /**
     * True while the native login is locked after too many failures in a row. Once the lock has
     * run out the count starts again.
     */
    public static boolean isLoginDisabled() {
        // Below the limit the failure time is not read at all.
        if (PrefsStore.getLoginFailureCount() < MAX_LOGIN_FAILURES) {
            return false;
        }
        if (getRemainingLockSeconds() > 0) {
            return true;
        }
        // The lock has run out, so the next run of failures starts again from zero. Checking the
        // lock can therefore change the stored count.
        PrefsStore.setLoginFailureCount(0);
        return false;
    }

    /**
     * Whole seconds until the lock runs out, counted from the last failed login; 0 when it has.
     * Rounded down, as the login screen expects (it adds a minute to round its message up).
     */
    public static int getRemainingLockSeconds() {
        // E.g. a last failure 120000 ms ago leaves 300000 - 120000 = 180000 ms, shown as 180 s.
        long elapsed = System.currentTimeMillis() - PrefsStore.getLoginFailureTime().getTime();
        // The 1000L keeps the product in long arithmetic.
        long remaining = LOCK_SECONDS * 1000L - elapsed;
        if (remaining <= 0) {
            return 0;
        }
        // Rounds down: 59999 ms gives 59.
        return (int) (remaining / 1000);
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True while nobody is logged in.
     */
    public static boolean isGuest() {
        return !isLoggedIn();
    }

    /**
     * True when the configuration shows the patron's e-book checkouts.
     */
    public static boolean isCheckoutsEnabled() {
        return AppInitializer.getAppSettings().canShowEbookPatronCheckout();
    }

    /**
     * The web-form paths call this too, since their success does not pass through login().
     */
    public static void markLoggedIn() {
        loggedIn = true;
    }

    /**
     * Forgets the login state; the back end's session is left as it is.
     */
    public static void reset() {
        // Unlike signOut, this leaves the saved login and the failure count untouched.
        loggedIn = false;
    }

    /**
     * Logs out: the back ends' sessions and the saved login are dropped.
     */
    public static void signOut() {
        // Only the back ends enabled in the settings are logged out.
        if (AppInitializer.getAppSettings().isIlsEnabled()) {
            IlsProvider.logout();
        }
        if (AppInitializer.getAppSettings().isEbookEnabled()) {
            EbookFacade.clearSession();
        }
        // The local state is cleared last, after both back ends have been told.
        reset();
    }
}
