package app.ils;

import app.config.BaseRecord;
import app.config.SearchResultsSource;

import android.content.Context;

import app.credentials.CredentialStore;
import app.exlibris.ExlibrisAccountManager;
import app.init.AppInitializer;
import app.init.BranchLookup;
import app.init.PrefsStore;
import app.items.ItemsCallback;
import app.koha.KohaAccountRequestHandler;
import app.polaris.ShadowPacManager;
import app.search.model.RecordDetail;
import app.search2.SearchManager;
import app.session.AccountSession;
import app.sierra.SierraAccountManager;
import app.sip2.Sip2Manager;
import app.sirsi.SirsiAccountManager;
import app.webaccount.WebFormAccountHandler;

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

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static facade that routes every account, search and hold call to the manager for the ILS named
 * by providerId. Each provider is served only by its own switch case, so a provider missing from a
 * case is silently skipped or gets null back. Most switches throw NullPointerException if
 * loadProvider has not run, because switching on a null String fails.
 */
public class IlsProvider {

    /**
     * Set only by loadProvider. It stays null until then, and it becomes the empty string when
     * authProperties has no "providerId", which matches no case.
     */
    private static String providerId;
    private static BasePatron session;

    // An instance is created when the class is loaded.
    static {
        // Nothing keeps the instance. Its only effect is to run class initialization, which
        // touches the static fields alone.
        new IlsProvider();
    }

    public static BasePatron getSession() {
        return session;
    }

    public static boolean supportsAuthentication() {
        Map<String, Boolean> providerSettings = getProviderSettings();
        // get() returns a Boolean that is unboxed here, so a settings map without
        // "ILS_HAS_AUTHENTICATE" throws NullPointerException instead of returning false.
        return providerSettings != null && providerSettings.get("ILS_HAS_AUTHENTICATE");
    }

    public static boolean hasSession() {
        return getSession() != null;
    }

    /**
     * Replaces the patron session and, when search reset is enabled, drops the search filter
     * listener so results from the previous patron are not carried over.
     */
    public static void setSession(BasePatron session) {
        IlsProvider.session = session;
        if (AppInitializer.getAppSettings().isSearchResetEnabled()) {
            SearchManager.clearFilterListener();
        }
    }

    /**
     * Clears the session and saved credentials before the provider-specific teardown. Those first
     * steps therefore still happen even if the switch below throws because providerId is null.
     */
    public static void logout() {
        session = null;
        PrefsStore.clearCredentials();
        if (AppInitializer.getAppSettings().isSearchResetEnabled()) {
            SearchManager.clearFilterListener();
        }
        // Only "wms" and "sirsi" keep their own login state to reset. The other providers need
        // nothing beyond the cleared session and credentials.
        switch (providerId) {
            case "wms":
                AccountSession.reset();
                break;
            case "sirsi":
                SirsiAccountManager.logout();
                break;
        }
    }

    /**
     * Must run before any other call here. It records the provider and hands the same JSON to that
     * provider's manager so the manager can read its credentials. An unknown id is stored but
     * configures nothing.
     */
    public static void loadProvider(JSONObject authProperties) {
        providerId = authProperties.optString("providerId");
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.loadProviderCredentials(authProperties);
                break;
            case "sierra":
                SierraAccountManager.loadProviderCredentials(authProperties);
                break;
            case "polaris":
                ShadowPacManager.loadProviderCredentials(authProperties);
                break;
            case "wms":
                WebFormAccountHandler.parseCredentials(authProperties);
                break;
            case "koha":
                KohaAccountRequestHandler.parseCredentials(authProperties);
                break;
            case "sip2":
                Sip2Manager.parseProperties(authProperties);
                break;
            case "sirsi":
                SirsiAccountManager.loadCredentials(authProperties);
                break;
        }
    }

    public static String getProviderLabel() {
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getProviderKey();
            case "sierra":
                return SierraAccountManager.getProviderName();
            case "polaris":
                return ShadowPacManager.getProviderKey();
            case "wms":
                return WebFormAccountHandler.getProviderId();
            case "koha":
                return KohaAccountRequestHandler.getProviderId();
            case "sirsi":
                return SirsiAccountManager.getUserName();
        }
        return null;
    }

    /**
     * Returns null both before loadProvider has run and for an unknown id, so callers must check
     * for null. The "sip2" case reads a constant map, while the other providers expose a field.
     */
    public static Map<String, Boolean> getProviderSettings() {
        if (providerId == null) return null;
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.features;
            case "sierra":
                return SierraAccountManager.ilsFeatures;
            case "polaris":
                return ShadowPacManager.ilsFeatures;
            case "wms":
                return WebFormAccountHandler.ilsFeatures;
            case "sip2":
                return Sip2Manager.ILS_FEATURES;
            case "sirsi":
                return SirsiAccountManager.ilsFeatures;
            case "koha":
                return KohaAccountRequestHandler.ilsFeatures;
        }
        return null;
    }

    /**
     * The only dispatcher that never returns null. A missing or unknown provider maps to
     * UNSUPPORTED, so authenticateSaved can call equals on the result safely.
     */
    public static AccountSession.AuthMode getProviderType() {
        if (providerId == null) {
            return AccountSession.AuthMode.UNSUPPORTED;
        }
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getAuthMode();
            case "sierra":
                return SierraAccountManager.getAuthMode();
            case "polaris":
                return ShadowPacManager.getAuthMode();
            case "wms":
                return WebFormAccountHandler.getAuthType();
            case "koha":
                return KohaAccountRequestHandler.getAuthType();
            case "sip2":
                return Sip2Manager.getAuthType();
            case "sirsi":
                return SirsiAccountManager.getLoginType();
            default:
                return AccountSession.AuthMode.UNSUPPORTED;
        }
    }

    public static SearchResultsSource getLibraryInfo() {
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getSearchResults();
            case "sierra":
                return SierraAccountManager.getSearchResult();
            case "polaris":
                return ShadowPacManager.getSearchResult();
            case "wms":
                return WebFormAccountHandler.getSearchResults();
            case "sirsi":
                return SirsiAccountManager.getSearchResult();
        }
        return null;
    }

    public static List<Object> getSearchFields() {
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getFacets();
            case "sierra":
                return SierraAccountManager.getSearchFields();
            case "polaris":
                return ShadowPacManager.getFacetGroups();
            case "wms":
                return WebFormAccountHandler.getFacetCache();
            case "sirsi":
                return SirsiAccountManager.getFacets();
        }
        return null;
    }

    public static List<Map<String, String>> getProviderSettingsList() {
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getAppliedFacets();
            case "sierra":
                return SierraAccountManager.getAppliedFacets();
            case "polaris":
                return ShadowPacManager.getFacetSelections();
            case "wms":
                return WebFormAccountHandler.getSelectedFacets();
            case "sirsi":
                return SirsiAccountManager.getFilterSelections();
        }
        return null;
    }

    /**
     * Despite its name, for "polaris", "wms" and "sirsi" this returns whatever String those
     * managers give back, such as a count, a token or a query.
     */
    public static String getLibraryName() {
        switch (providerId) {
            case "exlibris":
                return ExlibrisAccountManager.getResultsTitle();
            case "sierra":
                return SierraAccountManager.getLibraryName();
            case "polaris":
                return ShadowPacManager.getSearchCount();
            case "wms":
                return WebFormAccountHandler.getSearchToken();
            case "sirsi":
                return SirsiAccountManager.getSearchQuery();
        }
        return null;
    }

    public static String getWmsToken() {
        switch (providerId) {
            case "wms":
                return WebFormAccountHandler.getProviderToken();
        }
        return null;
    }

    /**
     * The saved credentials are updated right after the login call is dispatched, not after it
     * succeeds. They are skipped only for "wms", which logs in through a web flow. An unknown id
     * also reaches the credential update even though no login was sent.
     */
    public static void authenticate(String username, String password, LoginCallback loginCallback) {
        if (providerId == null) {
            loginCallback.onLoginError("ILS missing");
            return;
        }
        // A boxed Boolean set to true. It is cleared only in the "wms" case.
        Boolean onFinish = true;
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.login(username, password, loginCallback);
                break;
            case "sierra":
                SierraAccountManager.loginWithCredentials(username, password, loginCallback);
                break;
            case "polaris":
                ShadowPacManager.login(username, password, loginCallback);
                break;
            case "wms":
                loginCallback.onLoginError("WMS uses web authentication");
                onFinish = false;
                break;
            case "sip2":
                Sip2Manager.login(username, password, loginCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.login(username, password, loginCallback);
                break;
            case "sirsi":
                SirsiAccountManager.login(username, password, loginCallback);
                break;
        }
        if (onFinish) {
            CredentialStore.updateAuthSession(username, password);
        }
    }

    /**
     * Finishes a web-form login using the redirect URL. Any provider other than "wms" does nothing
     * and never calls the callback.
     */
    public static void verifyWmsUser(String url, LoginCallback loginCallback) {
        switch (providerId) {
            case "wms":
                WebFormAccountHandler.completeLogin(url, loginCallback);
                break;
        }
    }

    /**
     * Tells whether a URL is the web-auth callback. It is always false unless the provider is
     * "wms".
     */
    public static boolean verifyWmsItem(String url) {
        switch (providerId) {
            case "wms":
                return WebFormAccountHandler.isAuthCallback(url);
        }
        return false;
    }

    public static void setLibraryResult(int pageSize, int index, ItemsCallback configCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.selectFacet(pageSize, index, configCallback);
                break;
            case "wms":
                WebFormAccountHandler.selectFacet(pageSize, index, configCallback);
                break;
            case "sirsi":
                SirsiAccountManager.applyFilter(pageSize, index, configCallback);
                break;
            case "exlibris":
                ExlibrisAccountManager.selectFacet(pageSize, index, configCallback);
                break;
            case "sierra":
                SierraAccountManager.selectFacet(pageSize, index, configCallback);
                break;
        }
    }

    /**
     * Logs in again from stored data. Web-form providers replay the saved auth URL, while the
     * others replay the saved user id and password, which goes through authenticate and so
     * rewrites the stored credentials.
     */
    public static void authenticateSaved(LoginCallback loginCallback) {
        if (getProviderType().equals(AccountSession.AuthMode.WEB_FORM_AUTH)) {
            if (PrefsStore.getAuthUrl() != null) {
                verifyWmsUser(PrefsStore.getAuthUrl(), loginCallback);
            } else {
                loginCallback.onLoginError("No user credentials saved.");
            }
        } else {
            String username = PrefsStore.getUserId();
            String password = PrefsStore.getPassword();
            if (username != null && password != null) {
                authenticate(username, password, loginCallback);
            } else {
                loginCallback.onLoginError("No user credentials saved.");
            }
        }
    }

    /**
     * Only "sirsi" and "sierra" can log in from a saved OAuth profile. Any other unlisted id gets
     * no callback at all.
     */
    public static void checkAvailability(UserInfo savedProfile, LoginCallback loginCallback) {
        if (providerId == null) {
            // The string concatenation yields "ILS  missing" with two spaces.
            loginCallback.onLoginError("ILS " + " missing");
            return;
        }
        if (providerId.equals("polaris") ||
                providerId.equals("exlibris") ||
                providerId.equals("sip2") ||
                providerId.equals("koha") ||
                providerId.equals("wms")) {
            loginCallback.onLoginError("Not Implemented");
        } else if (providerId.equals("sirsi")) {
            SirsiAccountManager.loginWithCredentials(savedProfile, loginCallback);
        } else if (providerId.equals("sierra")) {
            SierraAccountManager.loginWithProfile(savedProfile, loginCallback);
        }
    }

    /**
     * For every provider this dispatches to a previous-page fees call, not to loans.
     */
    public static void fetchLoans(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.showFees(callback);
                break;
            case "sierra":
                SierraAccountManager.fetchPreviousFees(callback);
                break;
            case "polaris":
                ShadowPacManager.feesPreviousPage(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousFees(callback);
                break;
            case "koha":
                KohaAccountRequestHandler.deliverFees(callback);
                break;
            case "sirsi":
                SirsiAccountManager.accountFeesPrevious(callback);
                break;
        }
    }

    public static void fetchAccountFees(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.fetchFees(callback);
                break;
            case "sierra":
                SierraAccountManager.fetchFees(callback);
                break;
            case "polaris":
                ShadowPacManager.loadFees(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadAccountFees(callback);
                break;
            case "koha":
                KohaAccountRequestHandler.loadFees(callback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchAccountFees(callback);
                break;
        }
    }

    /**
     * Dispatches to previous-page held-items calls. fetchHistory is the matching next-page call,
     * and fetchCheckouts loads the first page.
     */
    public static void fetchRenewals(ItemsHeldCallback heldCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.showPreviousHeldPage(heldCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchPreviousItemsHeld(heldCallback);
                break;
            case "polaris":
                ShadowPacManager.heldPreviousPage(heldCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousHeldItems(heldCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.deliverItemsHeld(heldCallback);
                break;
            case "sirsi":
                SirsiAccountManager.itemsHeldPrevious(heldCallback);
                break;
        }
    }

    public static void fetchCheckouts(ItemsHeldCallback callback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.fetchItemsHeld(callback);
                break;
            case "sierra":
                SierraAccountManager.fetchItemsHeld(callback);
                break;
            case "polaris":
                ShadowPacManager.loadItemsHeld(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadHeldItems(callback);
                break;
            case "koha":
                KohaAccountRequestHandler.loadItemsHeld(callback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchItemsHeld(callback);
                break;
        }
    }

    public static void fetchHistory(ItemsHeldCallback heldCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.showNextHeldPage(heldCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchNextItemsHeld(heldCallback);
                break;
            case "polaris":
                ShadowPacManager.heldNextPage(heldCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextHeldItems(heldCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.deliverItemsHeldAndSync(heldCallback);
                break;
            case "sirsi":
                SirsiAccountManager.itemsHeldNext(heldCallback);
                break;
        }
    }

    /**
     * The next-page search call. fetchTransactions is the previous-page call and fetchPatron loads
     * the first page.
     */
    public static void fetchLocations(ItemsCallback searchCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.loadNextPage(searchCallback);
                break;
            case "sierra":
                SierraAccountManager.loadNextPage(searchCallback);
                break;
            case "polaris":
                ShadowPacManager.searchNextPage(searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchWithOffset(searchCallback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchSearchHistoryNext(searchCallback);
                break;
        }
    }

    public static void fetchTransactions(ItemsCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.loadPreviousPage(itemsCallback);
                break;
            case "sierra":
                SierraAccountManager.loadPreviousPage(itemsCallback);
                break;
            case "polaris":
                ShadowPacManager.searchPreviousPage(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchWithPageSize(itemsCallback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchSearchHistoryPrevious(itemsCallback);
                break;
        }
    }

    public static void fetchAccountCredits(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.fetchItemsOut(itemsCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchItemsOut(itemsCallback);
                break;
            case "polaris":
                ShadowPacManager.loadRenewable(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadOutItems(itemsCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.loadItemsOut(itemsCallback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchItemsOutList(itemsCallback);
                break;
        }
    }

    public static void fetchPreviousAccountCredits(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.fetchPreviousItemsOut(itemsCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchPreviousItemsOut(itemsCallback);
                break;
            case "polaris":
                ShadowPacManager.loadPreviousRenewable(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadPreviousOutItems(itemsCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.loadPreviousItemsOut(itemsCallback);
                break;
            case "sirsi":
                SirsiAccountManager.itemsOutPrevious(itemsCallback);
                break;
        }
    }

    public static void fetchNextAccountCredits(ItemsOutCallback itemsCallback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.fetchNextItemsOut(itemsCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchNextItemsOut(itemsCallback);
                break;
            case "polaris":
                ShadowPacManager.loadNextRenewable(itemsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextOutItems(itemsCallback);
                break;
            case "koha":
                KohaAccountRequestHandler.loadNextItemsOut(itemsCallback);
                break;
            case "sirsi":
                SirsiAccountManager.itemsOutNext(itemsCallback);
                break;
        }
    }

    /**
     * The next-page fees call for most providers, but for "exlibris" it calls payFees.
     */
    public static void fetchRequests(AccountFeesCallback callback) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.payFees(callback);
                break;
            case "sierra":
                SierraAccountManager.fetchNextFees(callback);
                break;
            case "polaris":
                ShadowPacManager.feesNextPage(callback);
                break;
            case "wms":
                WebFormAccountHandler.loadNextFees(callback);
                break;
            case "koha":
                KohaAccountRequestHandler.deliverFeesAndSync(callback);
                break;
            case "sirsi":
                SirsiAccountManager.accountFeesNext(callback);
                break;
        }
    }

    /**
     * Renews the item with the given id. "sip2" is not routed and gets no callback.
     */
    public static void fetchRecord(RenewCallback renewCallback, String itemId) {
        switch (providerId) {
            case "exlibris":
                ExlibrisAccountManager.renewItem(renewCallback, itemId);
                break;
            case "sierra":
                SierraAccountManager.renewItem(renewCallback, itemId);
                break;
            case "polaris":
                ShadowPacManager.renewItem(renewCallback, itemId);
                break;
            case "wms":
                WebFormAccountHandler.renewItem(renewCallback, itemId);
                break;
            case "koha":
                KohaAccountRequestHandler.renewItem(renewCallback, itemId);
                break;
            case "sirsi":
                SirsiAccountManager.renewItem(renewCallback, itemId);
                break;
        }
    }

    /**
     * Loads the first page of reading history. placeHolds and updateHolds page through it, but
     * their "polaris" targets are swapped relative to "sierra" and "sirsi".
     */
    public static void cancelHolds(ReadingHistoryCallback historyCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadReadingHistory(historyCallback);
                break;
            case "sierra":
                SierraAccountManager.fetchReadingHistory(historyCallback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchReadingHistory(historyCallback);
                break;
        }
    }

    public static void placeHolds(ReadingHistoryCallback callback) {
        switch (providerId) {
            case "sierra":
                SierraAccountManager.readingHistoryPrevious(callback);
                break;
            case "polaris":
                ShadowPacManager.loadHistoryNext(callback);
                break;
            case "sirsi":
                SirsiAccountManager.readingHistoryPrevious(callback);
                break;
        }
    }

    public static void updateHolds(ReadingHistoryCallback callback) {
        switch (providerId) {
            case "sierra":
                SierraAccountManager.readingHistoryNext(callback);
                break;
            case "polaris":
                ShadowPacManager.loadHistoryPrevious(callback);
                break;
            case "sirsi":
                SirsiAccountManager.readingHistoryNext(callback);
                break;
        }
    }

    public static void fetchPolarisData(SearchCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadCheckouts(searchCallback);
                break;
        }
    }

    /**
     * Cancels the hold at the given position, except for "polaris", where loadHolds is called.
     */
    public static void fetchHolds(HoldCancelCallback holdsCallback, String position) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadHolds(holdsCallback, position);
                break;
            case "koha":
                KohaAccountRequestHandler.cancelHold(holdsCallback, position);
                break;
            case "exlibris":
                ExlibrisAccountManager.cancelHold(holdsCallback, position);
                break;
            case "sierra":
                SierraAccountManager.cancelHold(holdsCallback, position);
                break;
            case "wms":
                WebFormAccountHandler.cancelHold(holdsCallback, position);
                break;
            case "sirsi":
                SirsiAccountManager.cancelHold(holdsCallback, position);
                break;
        }
    }

    public static void fetchSirsiItem(String sorting, String order, ItemsCallback itemsCallback) {
        if (providerId.equals("sirsi")) {
            SirsiAccountManager.searchWithSort(sorting, order, itemsCallback);
        }
    }

    public static void fetchDetailsList(List<String> isbns, IsbnRecordsCallback isbnRecordsCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadIsbnRecords(isbns, isbnRecordsCallback);
                break;
            case "exlibris":
                ExlibrisAccountManager.searchIsbns(isbns, isbnRecordsCallback);
                break;
            case "sierra":
                SierraAccountManager.searchIsbns(isbns, isbnRecordsCallback);
                break;
            case "wms":
                WebFormAccountHandler.loadIsbnRecords(isbns, isbnRecordsCallback);
                break;
            case "sirsi":
                SirsiAccountManager.fetchIsbnRecords(isbns, isbnRecordsCallback);
                break;
        }
    }

    /**
     * Throws if fromRecord is null, because getRecordId is read before the provider switch.
     */
    public static void fetchContact(BibHoldingsCallback createCallback, BaseRecord fromRecord) {
        String itemId = fromRecord.getRecordId();
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadBibHoldings(createCallback, itemId);
                break;
            case "sierra":
                SierraAccountManager.fetchBibHoldings(createCallback, itemId);
                break;
            case "exlibris":
                ExlibrisAccountManager.ignoreResponse(createCallback, itemId);
                break;
            case "wms":
                WebFormAccountHandler.loadBibHoldings(createCallback, itemId);
                break;
            case "sirsi":
                SirsiAccountManager.fetchBibHoldings(createCallback, itemId);
                break;
        }
    }

    /**
     * Always reports an error to the callback, whatever the provider is.
     */
    public static void notSupported(RenewCallback renewCallback, String itemId) {
        renewCallback.onRenewError("Not supported");
    }

    public static void fetchPatron(ItemsCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.reloadSearch(searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.resetSearch(searchCallback);
                break;
            case "sierra":
                SierraAccountManager.search(searchCallback);
                break;
            case "exlibris":
                ExlibrisAccountManager.search(searchCallback);
                break;
            case "sirsi":
                SirsiAccountManager.searchFirstPage(searchCallback);
                break;
        }
    }

    /**
     * For "wms" this dispatches to renewAllItems, not to an account-details load.
     */
    public static void fetchAccountInfo(DetailsCallback interfaceCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.loadAccount(interfaceCallback);
                break;
            case "wms":
                WebFormAccountHandler.renewAllItems(interfaceCallback);
                break;
        }
    }

    public static void searchQuery(String query, ItemsCallback searchCallback) {
        switch (providerId) {
            case "polaris":
                ShadowPacManager.searchFresh(query, searchCallback);
                break;
            case "wms":
                WebFormAccountHandler.searchNewQuery(query, searchCallback);
                break;
            case "sierra":
                SierraAccountManager.searchKeyword(query, searchCallback);
                break;
            case "exlibris":
                ExlibrisAccountManager.searchKeyword(query, searchCallback);
                break;
            case "sirsi":
                SirsiAccountManager.searchWithQuery(query, searchCallback);
                break;
        }
    }

    /**
     * A linkable record must be a RecordDetail, because the cast throws otherwise. Its short id is
     * used for the hold, and a null id ends with an error. If a branch is selected, its code is
     * sent as barCode; otherwise barCode stays null.
     */
    public static void sendItemRequest(HoldCallback placeHoldCallback, BaseRecord holdingData, Context context) {
        if (providerId == null) {
            placeHoldCallback.onHoldError("Ils provider missing.");
            return;
        }
        String cardNumber;
        String recordId;
        if (holdingData.isLinkable()) {
            recordId = ((RecordDetail) holdingData).getShortAn();
            if (recordId == null) {
                placeHoldCallback.onHoldError("This item is not available.");
                return;
            }
        } else {
            recordId = holdingData.getRecordId();
        }
        String barCode = null;
        if (!BranchLookup.isUnset()) {
            cardNumber = BranchLookup.getSelected().getCode();
            barCode = cardNumber;
        }
        switch (providerId) {
            case "polaris":
                ShadowPacManager.requestHold(placeHoldCallback, recordId, barCode, context);
                break;
            case "koha":
                KohaAccountRequestHandler.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "exlibris":
                ExlibrisAccountManager.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "sierra":
                SierraAccountManager.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "wms":
                WebFormAccountHandler.placeHold(placeHoldCallback, recordId, barCode);
                break;
            case "sirsi":
                SirsiAccountManager.holdItem(placeHoldCallback, recordId, barCode);
                break;
        }
    }
}
