/*
 * Routes each library-system operation of the app to one of several static back-end handlers. The
 * handler is chosen by the provider id string that loadProvider reads from the auth properties.
 * Each public method is a switch on that id that forwards its arguments unchanged, so results come
 * back through the caller's callback or as the handler's return value. Two pieces of static state
 * are shared by all callers: the id, which selects the handler for every later call, and the
 * current patron session, which setSession, clearSession and logout replace. loadProvider must run
 * first, because most switches read the id without a null check.
 */
package app.ils;

import app.config.BaseRecord;
import app.config.SearchResultsSource;

import android.content.Context;

import app.init.AppInitializer;
import app.init.BranchLookup;
import app.init.PrefsStore;
import app.account2.AccountRequestHandler;
import app.ils2.IlsManager;
import app.search.model.RecordDetail;
import app.search2.SearchManager;
import app.account5.AccountController;
import app.auth3.SipAuthenticator;
import app.webaccount.WebFormAccountHandler;

import account.AccountManager;
import account.AccountSession;

import auth.oauth.UserInfo;

import callbacks.AccountFeesCallback;
import callbacks.BibHoldingsCallback;
import callbacks.DetailsCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.LoginCallback;
import callbacks.ReadingHistoryCallback;
import callbacks.RenewCallback;
import callbacks.SearchCallback;

import library.holds.BasePatron;

import listeners.ItemsCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static, so both fields are shared by all callers and no instance state is used.
 */
public class IlsProvider {

    /**
     * Set only by loadProvider. Until then it is null, which getProviderSettings, getProviderType,
     * authenticate, loginWithProfile and placeHold check for; the other switches throw
     * NullPointerException when switching on a null string.
     */
    private static String providerId;
    /**
     * Current patron session; null means no patron is logged in, which is what hasSession reports.
     */
    private static BasePatron session;

    // An instance is created when the class is loaded.
    static {
        new IlsProvider();
    }

    public static BasePatron getSession() {
        return session;
    }

    /**
     * True only when a feature map exists and maps ILS_HAS_AUTHENTICATE to true. The map value is
     * unboxed, so the map must contain that key or the call throws NullPointerException.
     */
    public static boolean supportsAuthentication() {
        Map<String, Boolean> providerSettings = getProviderSettings();
        return providerSettings != null && providerSettings.get("ILS_HAS_AUTHENTICATE");
    }

    public static boolean hasSession() {
        return getSession() != null;
    }

    /**
     * Replacing the session, including with null, also drops the search session through
     * SearchManager whenever the global flag in the app settings is enabled.
     */
    public static void setSession(BasePatron session) {
        IlsProvider.session = session;
        if (AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
            SearchManager.clearSearchSession();
        }
    }

    /**
     * Drops the patron session after the back end reported that it timed out. The saved login
     * stays, so the patron can log in again from the login screen.
     */
    public static void clearSession() {
        // Going through setSession drops the search session under the same flag as any session
        // change; AccountSession.reset then clears the account side, while PrefsStore is not
        // touched, unlike in logout.
        setSession(null);
        AccountSession.reset();
    }

    /**
     * Writes the field directly instead of calling setSession, then repeats setSession's
     * flag-guarded search reset itself after clearing the stored auth in PrefsStore.
     */
    public static void logout() {
        session = null;
        PrefsStore.clearAuth();
        if (AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
            SearchManager.clearSearchSession();
        }
        // Provider cleanup runs last, and only the web-form and imported AccountManager providers
        // have any. Because the session and stored auth are already cleared, a null id throws only
        // after those steps have run.
        switch (providerId) {
            case "wms":
                AccountSession.reset();
                break;
            case "sirsi":
                AccountManager.logout();
                break;
        }
    }

    /**
     * The id is stored before the switch, so it stays set even when no case matches. optString
     * gives a non-null string for a missing key, so later null checks pass and every switch falls
     * through. Each handler parses its own credentials from the same JSON object.
     */
    public static void loadProvider(JSONObject authProperties) {
        providerId = authProperties.optString("providerId");
        switch (providerId) {
            case "exlibris":
                // This is the fully qualified app.account.AccountManager, a different class from
                // the imported account.AccountManager used in the last case.
                app.account.AccountManager.loadProviderCredentials(authProperties);
                break;
            case "sierra":
                AccountController.loadProviderCredentials(authProperties);
                break;
            case "polaris":
                IlsManager.loadProviderCredentials(authProperties);
                break;
            case "wms":
                WebFormAccountHandler.parseCredentials(authProperties);
                break;
            case "koha":
                AccountRequestHandler.parseCredentials(authProperties);
                break;
            case "sip2":
                // SipAuthenticator has cases here and in getProviderSettings, getProviderType and
                // authenticate, but none in getDefaultBranchId, the search, paging or hold
                // methods.
                SipAuthenticator.parseProperties(authProperties);
                break;
            case "sirsi":
                AccountManager.loadCredentials(authProperties);
                break;
        }
    }

    /**
     * Each handler supplies its own getter; the SipAuthenticator provider has no case and gets
     * null, as does an unknown id.
     */
    public static String getDefaultBranchId() {
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getProviderKey();
            case "sierra":
                return AccountController.getDefaultBranchId();
            case "polaris":
                return IlsManager.getDefaultBranchId();
            case "wms":
                return WebFormAccountHandler.getDefaultBranchId();
            case "koha":
                return AccountRequestHandler.getProviderId();
            case "sirsi":
                return AccountManager.getDefaultBranchId();
        }
        return null;
    }

    /**
     * Returns the handler's static feature-map field itself, so callers hold the same map object
     * the handler does. Returns null before loadProvider has run.
     */
    public static Map<String, Boolean> getProviderSettings() {
        if (providerId == null) return null;
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.features;
            case "sierra":
                return AccountController.ilsFeatures;
            case "polaris":
                return IlsManager.ilsFeatures;
            case "wms":
                return WebFormAccountHandler.ilsFeatures;
            case "sip2":
                return SipAuthenticator.ILS_FEATURES;
            case "sirsi":
                return AccountManager.ilsFeatures;
            case "koha":
                return AccountRequestHandler.ilsFeatures;
        }
        return null;
    }

    /**
     * The only dispatch with a default branch: a null id and an unknown id both give UNSUPPORTED,
     * which lets authenticateSaved call it safely before any provider is loaded.
     */
    public static AccountSession.AuthMode getProviderType() {
        if (providerId == null) {
            return AccountSession.AuthMode.UNSUPPORTED;
        }
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getAuthMode();
            case "sierra":
                return AccountController.getAuthMode();
            case "polaris":
                return IlsManager.getAuthMode();
            case "wms":
                return WebFormAccountHandler.getAuthType();
            case "koha":
                return AccountRequestHandler.getAuthType();
            case "sip2":
                return SipAuthenticator.getAuthType();
            case "sirsi":
                return AccountManager.getLoginType();
            default:
                return AccountSession.AuthMode.UNSUPPORTED;
        }
    }

    /**
     * This and the next three search getters cover five providers; the AccountRequestHandler and
     * SipAuthenticator providers get null.
     */
    public static SearchResultsSource getSearchResults() {
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getSearchResults();
            case "sierra":
                return AccountController.getSearchResult();
            case "polaris":
                return IlsManager.getSearchResult();
            case "wms":
                return WebFormAccountHandler.getSearchResults();
            case "sirsi":
                return AccountManager.getSearchResult();
        }
        return null;
    }

    /**
     * The facet list is typed List<Object>, so its element type depends on the handler.
     */
    public static List<Object> getSearchFields() {
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getFacets();
            case "sierra":
                return AccountController.getSearchFields();
            case "polaris":
                return IlsManager.getFacetGroups();
            case "wms":
                return WebFormAccountHandler.getFacetCache();
            case "sirsi":
                return AccountManager.getFacets();
        }
        return null;
    }

    public static List<Map<String, String>> getAppliedFacets() {
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getAppliedFacets();
            case "sierra":
                return AccountController.getAppliedFacets();
            case "polaris":
                return IlsManager.getFacetSelections();
            case "wms":
                return WebFormAccountHandler.getSelectedFacets();
            case "sirsi":
                return AccountManager.getFilterSelections();
        }
        return null;
    }

    public static String getResultsTitle() {
        switch (providerId) {
            case "exlibris":
                return app.account.AccountManager.getResultsTitle();
            case "sierra":
                return AccountController.getResultsSummary();
            case "polaris":
                return IlsManager.getResultsSummary();
            case "wms":
                return WebFormAccountHandler.getResultsSummary();
            case "sirsi":
                return AccountManager.getResultsSummary();
        }
        return null;
    }

    /**
     * Null for every provider except the web-form one, whose login goes through this URL and
     * completeWmsLogin, while authenticate only reports an error for it.
     */
    public static String getWmsLoginUrl() {
        switch (providerId) {
            case "wms":
                return WebFormAccountHandler.getAuthUrl();
        }
        return null;
    }

    /**
     * The credentials are saved once the dispatch call returns, and the save does not depend on
     * the login outcome, so a failed login still stores them. Only the web-form case skips saving.
     * An id that matches no case also stores them, without ever calling loginCallback.
     */
    public static void authenticate(String username, String password, LoginCallback loginCallback) {
        if (providerId == null) {
            loginCallback.onLoginError("ILS missing");
            return;
        }
        // Boxed, but only ever assigned true or false, so unboxing it in the if cannot throw.
        Boolean saveCredentials = true;
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.login(username, password, loginCallback);
                break;
            case "sierra":
                AccountController.loginWithCredentials(username, password, loginCallback);
                break;
            case "polaris":
                IlsManager.login(username, password, loginCallback);
                break;
            case "wms":
                loginCallback.onLoginError("WMS uses web authentication");
                saveCredentials = false;
                break;
            case "sip2":
                SipAuthenticator.login(username, password, loginCallback);
                break;
            case "koha":
                AccountRequestHandler.login(username, password, loginCallback);
                break;
            case "sirsi":
                AccountManager.login(username, password, loginCallback);
                break;
        }
        // Example: username u and password p with the SipAuthenticator provider start
        // SipAuthenticator.login, then save u and p. With the web-form provider, loginCallback
        // gets its error at once and nothing is saved.
        if (saveCredentials) {
            PrefsStore.saveCredentials(username, password);
        }
    }

    /**
     * Does nothing unless the id is the web-form one; the url is handed unchanged to
     * WebFormAccountHandler to finish the login.
     */
    public static void completeWmsLogin(String url, LoginCallback loginCallback) {
        switch (providerId) {
            case "wms":
                WebFormAccountHandler.completeLogin(url, loginCallback);
                break;
        }
    }

    /**
     * False for every other provider, so callers can test any URL without checking the provider
     * first.
     */
    public static boolean isWmsRedirectUrl(String url) {
        switch (providerId) {
            case "wms":
                return WebFormAccountHandler.isAuthCallback(url);
        }
        return false;
    }

    /**
     * Forwards the page size and facet index unchanged; the imported AccountManager calls this
     * applyFilter. Providers without search support ignore the call, and configCallback is never
     * called.
     */
    public static void selectFacet(int pageSize, int index, ItemsCallback configCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.selectFacet(pageSize, index, configCallback);
                break;
            case "wms":
                WebFormAccountHandler.selectFacet(pageSize, index, configCallback);
                break;
            case "sirsi":
                AccountManager.applyFilter(pageSize, index, configCallback);
                break;
            case "exlibris":
                app.account.AccountManager.selectFacet(pageSize, index, configCallback);
                break;
            case "sierra":
                AccountController.selectFacet(pageSize, index, configCallback);
                break;
        }
    }

    /**
     * Picks how to replay a stored login by auth mode rather than by id. With no provider loaded,
     * getProviderType gives UNSUPPORTED, so the credentials branch runs and authenticate reports
     * "ILS missing".
     */
    public static void authenticateSaved(LoginCallback loginCallback) {
        if (getProviderType().equals(AccountSession.AuthMode.WEB_FORM_AUTH)) {
            // The saved auth URL is replayed through completeWmsLogin, which acts only for the
            // web-form id, so any other provider reporting WEB_FORM_AUTH gets no callback.
            if (PrefsStore.getAuthUrl() != null) {
                completeWmsLogin(PrefsStore.getAuthUrl(), loginCallback);
            } else {
                loginCallback.onLoginError("No user credentials saved.");
            }
        } else {
            String username = PrefsStore.getUserId();
            String password = PrefsStore.getPassword();
            if (username != null && password != null) {
                // Going back through authenticate means the same pair is written to PrefsStore
                // again.
                authenticate(username, password, loginCallback);
            } else {
                loginCallback.onLoginError("No user credentials saved.");
            }
        }
    }

    public static void loginWithProfile(UserInfo savedProfile, LoginCallback loginCallback) {
        if (providerId == null) {
            loginCallback.onLoginError("ILS " + " missing");
            return;
        }
        // Profile login exists only for the imported AccountManager and AccountController
        // providers. The five ids listed here get "Not Implemented", and an unknown id gets no
        // callback at all.
        if (providerId.equals("polaris") ||
                providerId.equals("exlibris") ||
                providerId.equals("sip2") ||
                providerId.equals("koha") ||
                providerId.equals("wms")) {
            loginCallback.onLoginError("Not Implemented");
        } else if (providerId.equals("sirsi")) {
            AccountManager.loginWithCredentials(savedProfile, loginCallback);
        } else if (providerId.equals("sierra")) {
            AccountController.loginWithProfile(savedProfile, loginCallback);
        }
    }

    /**
     * Previous page of the fee list. No page number passes through this class, so the paging
     * position is kept outside it; all six providers except SipAuthenticator's have a case.
     */
    public static void fetchPreviousFees(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchPreviousFees(callback);
                break;
            case "sierra":
                AccountController.fetchPreviousFees(callback);
                break;
            case "polaris":
                IlsManager.feesPreviousPage(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousFees(callback);
                break;
            case "koha":
                AccountRequestHandler.deliverPreviousFees(callback);
                break;
            case "sirsi":
                AccountManager.accountFeesPrevious(callback);
                break;
        }
    }

    /**
     * First page of fees; fetchNextFees and fetchPreviousFees page through the same list, using
     * the same six providers.
     */
    public static void fetchAccountFees(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchFees(callback);
                break;
            case "sierra":
                AccountController.fetchFees(callback);
                break;
            case "polaris":
                IlsManager.loadFees(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadAccountFees(callback);
                break;
            case "koha":
                AccountRequestHandler.loadFees(callback);
                break;
            case "sirsi":
                AccountManager.fetchAccountFees(callback);
                break;
        }
    }

    /**
     * Dispatches to previous-page held-items calls. fetchNextItemsHeld is the matching next-page
     * call, and fetchItemsHeld loads the first page.
     */
    public static void fetchPreviousItemsHeld(ItemsHeldCallback heldCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.showPreviousHeldPage(heldCallback);
                break;
            case "sierra":
                AccountController.fetchPreviousItemsHeld(heldCallback);
                break;
            case "polaris":
                IlsManager.heldPreviousPage(heldCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousHeldItems(heldCallback);
                break;
            case "koha":
                AccountRequestHandler.deliverPreviousItemsHeld(heldCallback);
                break;
            case "sirsi":
                AccountManager.itemsHeldPrevious(heldCallback);
                break;
        }
    }

    /**
     * First page of held items, covered by the same six providers as the fee calls.
     */
    public static void fetchItemsHeld(ItemsHeldCallback callback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchItemsHeld(callback);
                break;
            case "sierra":
                AccountController.fetchItemsHeld(callback);
                break;
            case "polaris":
                IlsManager.loadItemsHeld(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadHeldItems(callback);
                break;
            case "koha":
                AccountRequestHandler.loadItemsHeld(callback);
                break;
            case "sirsi":
                AccountManager.fetchItemsHeld(callback);
                break;
        }
    }

    public static void fetchNextItemsHeld(ItemsHeldCallback heldCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.showNextHeldPage(heldCallback);
                break;
            case "sierra":
                AccountController.fetchNextItemsHeld(heldCallback);
                break;
            case "polaris":
                IlsManager.heldNextPage(heldCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextHeldItems(heldCallback);
                break;
            case "koha":
                AccountRequestHandler.deliverNextItemsHeld(heldCallback);
                break;
            case "sirsi":
                AccountManager.itemsHeldNext(heldCallback);
                break;
        }
    }

    /**
     * The next-page search call. searchPreviousPage is the previous-page call and resetSearch loads
     * the first page.
     */
    public static void searchNextPage(ItemsCallback searchCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.loadNextPage(searchCallback);
                break;
            case "sierra":
                AccountController.loadNextPage(searchCallback);
                break;
            case "polaris":
                IlsManager.searchNextPage(searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchNextPage(searchCallback);
                break;
            case "sirsi":
                AccountManager.searchNextPage(searchCallback);
                break;
        }
    }

    public static void searchPreviousPage(ItemsCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.loadPreviousPage(itemsCallback);
                break;
            case "sierra":
                AccountController.loadPreviousPage(itemsCallback);
                break;
            case "polaris":
                IlsManager.searchPreviousPage(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchPreviousPage(itemsCallback);
                break;
            case "sirsi":
                AccountManager.searchPreviousPage(itemsCallback);
                break;
        }
    }

    /**
     * First page of the items-out list; fetchNextItemsOut and fetchPreviousItemsOut page through
     * it, again with no page argument.
     */
    public static void fetchItemsOut(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchItemsOut(itemsCallback);
                break;
            case "sierra":
                AccountController.fetchItemsOut(itemsCallback);
                break;
            case "polaris":
                IlsManager.loadItemsOut(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadOutItems(itemsCallback);
                break;
            case "koha":
                AccountRequestHandler.loadItemsOut(itemsCallback);
                break;
            case "sirsi":
                AccountManager.fetchItemsOutList(itemsCallback);
                break;
        }
    }

    public static void fetchPreviousItemsOut(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchPreviousItemsOut(itemsCallback);
                break;
            case "sierra":
                AccountController.fetchPreviousItemsOut(itemsCallback);
                break;
            case "polaris":
                IlsManager.loadPreviousItemsOut(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousOutItems(itemsCallback);
                break;
            case "koha":
                AccountRequestHandler.loadPreviousItemsOut(itemsCallback);
                break;
            case "sirsi":
                AccountManager.itemsOutPrevious(itemsCallback);
                break;
        }
    }

    public static void fetchNextItemsOut(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchNextItemsOut(itemsCallback);
                break;
            case "sierra":
                AccountController.fetchNextItemsOut(itemsCallback);
                break;
            case "polaris":
                IlsManager.loadNextItemsOut(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextOutItems(itemsCallback);
                break;
            case "koha":
                AccountRequestHandler.loadNextItemsOut(itemsCallback);
                break;
            case "sirsi":
                AccountManager.itemsOutNext(itemsCallback);
                break;
        }
    }

    /**
     * Next page of fees; handler method names differ per provider, so each case must be matched by
     * name, not pattern.
     */
    public static void fetchNextFees(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.fetchNextFees(callback);
                break;
            case "sierra":
                AccountController.fetchNextFees(callback);
                break;
            case "polaris":
                IlsManager.feesNextPage(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextFees(callback);
                break;
            case "koha":
                AccountRequestHandler.deliverNextFees(callback);
                break;
            case "sirsi":
                AccountManager.accountFeesNext(callback);
                break;
        }
    }

    /**
     * Renews one item by id; with the SipAuthenticator provider no case matches and renewCallback
     * is never called.
     */
    public static void renewItem(RenewCallback renewCallback, String itemId) {
        switch (providerId) {
            case "exlibris":
                app.account.AccountManager.renewItem(renewCallback, itemId);
                break;
            case "sierra":
                AccountController.renewItem(renewCallback, itemId);
                break;
            case "polaris":
                IlsManager.renewItem(renewCallback, itemId);
                break;
            case "wms":
                WebFormAccountHandler.renewItem(renewCallback, itemId);
                break;
            case "koha":
                AccountRequestHandler.renewItem(renewCallback, itemId);
                break;
            case "sirsi":
                AccountManager.renewItem(renewCallback, itemId);
                break;
        }
    }

    /**
     * Loads the first page of reading history. fetchNextReadingHistory and
     * fetchPreviousReadingHistory page through it.
     */
    public static void fetchReadingHistory(ReadingHistoryCallback historyCallback) {
        // Only three providers handle reading history; all others return without calling
        // historyCallback.
        switch (providerId) {
            case "polaris":
                IlsManager.loadReadingHistory(historyCallback);
                break;
            case "sierra":
                AccountController.fetchReadingHistory(historyCallback);
                break;
            case "sirsi":
                AccountManager.fetchReadingHistory(historyCallback);
                break;
        }
    }

    public static void fetchNextReadingHistory(ReadingHistoryCallback callback) {
        switch (providerId) {
            case "sierra":
                AccountController.readingHistoryNext(callback);
                break;
            case "polaris":
                IlsManager.loadHistoryNext(callback);
                break;
            case "sirsi":
                AccountManager.readingHistoryNext(callback);
                break;
        }
    }

    public static void fetchPreviousReadingHistory(ReadingHistoryCallback callback) {
        switch (providerId) {
            case "sierra":
                AccountController.readingHistoryPrevious(callback);
                break;
            case "polaris":
                IlsManager.loadHistoryPrevious(callback);
                break;
            case "sirsi":
                AccountManager.readingHistoryPrevious(callback);
                break;
        }
    }

    /**
     * Only IlsManager supports this. It reports through a SearchCallback rather than a hold
     * callback, and every other provider leaves searchCallback uncalled.
     */
    public static void cancelAllHolds(SearchCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.cancelAllHolds(searchCallback);
                break;
        }
    }

    /**
     * Cancels the hold with the given id.
     */
    public static void cancelHold(HoldCancelCallback holdsCallback, String holdId) {
        // Six providers handle this; with the SipAuthenticator id, holdsCallback is never called.
        switch (providerId) {
            case "polaris":
                IlsManager.cancelHold(holdsCallback, holdId);
                break;
            case "koha":
                AccountRequestHandler.cancelHold(holdsCallback, holdId);
                break;
            case "exlibris":
                app.account.AccountManager.cancelHold(holdsCallback, holdId);
                break;
            case "sierra":
                AccountController.cancelHold(holdsCallback, holdId);
                break;
            case "wms":
                WebFormAccountHandler.cancelHold(holdsCallback, holdId);
                break;
            case "sirsi":
                AccountManager.cancelHold(holdsCallback, holdId);
                break;
        }
    }

    /**
     * Sorted search for the imported AccountManager only. It compares with equals, so a null id
     * throws NullPointerException and any other id does nothing.
     */
    public static void fetchSirsiItem(String sorting, String order, ItemsCallback itemsCallback) {
        if (providerId.equals("sirsi")) {
            AccountManager.searchWithSort(sorting, order, itemsCallback);
        }
    }

    /**
     * The ISBN list is passed unchanged to five providers; the others never call
     * isbnRecordsCallback.
     */
    public static void fetchIsbnRecords(List<String> isbns, IsbnRecordsCallback isbnRecordsCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.loadIsbnRecords(isbns, isbnRecordsCallback);
                break;
            case "exlibris":
                app.account.AccountManager.searchIsbns(isbns, isbnRecordsCallback);
                break;
            case "sierra":
                AccountController.searchIsbns(isbns, isbnRecordsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadIsbnRecords(isbns, isbnRecordsCallback);
                break;
            case "sirsi":
                AccountManager.fetchIsbnRecords(isbns, isbnRecordsCallback);
                break;
        }
    }

    /**
     * Throws if fromRecord is null, because its id is read before the provider switch. A discovery
     * record is looked up by its short AN, the id that placeHold places the hold on.
     */
    public static void fetchBibHoldings(BibHoldingsCallback createCallback, BaseRecord fromRecord) {
        // A linkable record must be a RecordDetail, or the cast throws ClassCastException. Unlike
        // placeHold, a null short AN is not rejected here and reaches the handler as is.
        String itemId = fromRecord.isLinkable()
                ? ((RecordDetail) fromRecord).getShortAn() : fromRecord.getRecordId();
        switch (providerId) {
            case "polaris":
                IlsManager.loadBibHoldings(createCallback, itemId);
                break;
            case "sierra":
                AccountController.fetchBibHoldings(createCallback, itemId);
                break;
            case "exlibris":
                // This provider's method is named ignoreResponse, yet it still receives the
                // callback and the id.
                app.account.AccountManager.ignoreResponse(createCallback, itemId);
                break;
            case "wms":
                WebFormAccountHandler.loadBibHoldings(createCallback, itemId);
                break;
            case "sirsi":
                AccountManager.fetchBibHoldings(createCallback, itemId);
                break;
        }
    }

    public static void notSupported(RenewCallback renewCallback, String itemId) {
        renewCallback.onRenewError("Not supported");
    }

    /**
     * Handler names differ per provider (reloadSearch, search, searchFirstPage), but each case
     * starts the search again from its first page.
     */
    public static void resetSearch(ItemsCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.reloadSearch(searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.resetSearch(searchCallback);
                break;
            case "sierra":
                AccountController.search(searchCallback);
                break;
            case "exlibris":
                app.account.AccountManager.search(searchCallback);
                break;
            case "sirsi":
                AccountManager.searchFirstPage(searchCallback);
                break;
        }
    }

    /**
     * Only IlsManager and WebFormAccountHandler renew everything at once; other providers leave
     * interfaceCallback uncalled.
     */
    public static void renewAllItems(DetailsCallback interfaceCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.renewAllItems(interfaceCallback);
                break;
            case "wms":
                WebFormAccountHandler.renewAllItems(interfaceCallback);
                break;
        }
    }

    /**
     * The query is passed unchanged to each handler's new-search call; the AccountRequestHandler
     * and SipAuthenticator providers ignore it.
     */
    public static void searchQuery(String query, ItemsCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                IlsManager.searchFresh(query, searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchNewQuery(query, searchCallback);
                break;
            case "sierra":
                AccountController.searchKeyword(query, searchCallback);
                break;
            case "exlibris":
                app.account.AccountManager.searchKeyword(query, searchCallback);
                break;
            case "sirsi":
                AccountManager.searchWithQuery(query, searchCallback);
                break;
        }
    }

    public static void placeHold(HoldCallback placeHoldCallback, BaseRecord holdingData, Context context) {
        // The id is checked before the record is read, so a missing provider is reported even for
        // a record with no usable id.
        if (providerId == null) {
            placeHoldCallback.onHoldError("Ils provider missing.");
            return;
        }
        String recordId;
        // Linkable records are held by their short AN. When a RecordDetail has none, the hold is
        // refused with an error before any handler is called.
        if (holdingData.isLinkable()) {
            recordId = ((RecordDetail) holdingData).getShortAn();
            if (recordId == null) {
                placeHoldCallback.onHoldError("This item is not available.");
                return;
            }
        } else {
            recordId = holdingData.getRecordId();
        }
        // The selected account's branch id is passed as barCode; with no selected account,
        // handlers get null. Example: a non-linkable record with id R1 and no selected account
        // sends R1 and null to the handler.
        String barCode = null;
        if (BranchLookup.hasSelectedAccount()) {
            barCode = BranchLookup.getSelectedAccount().getBranchId();
        }
        // The SipAuthenticator provider has no case, so placeHoldCallback is never called for it.
        switch (providerId) {
            case "polaris":
                // Only IlsManager also receives the Android Context.
                IlsManager.requestHold(placeHoldCallback, recordId, barCode, context);
                break;
            case "koha":
                AccountRequestHandler.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "exlibris":
                app.account.AccountManager.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "sierra":
                AccountController.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "wms":
                WebFormAccountHandler.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "sirsi":
                AccountManager.holdItem(placeHoldCallback, recordId, barCode);
                break;
        }
    }
}
