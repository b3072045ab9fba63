/*
 * Runs patron account work and catalog search against the library system through one shared
 * instance that serves as the ViewConfig for every request. Each public entry point stores its
 * callback in a static field, starts a request with that instance, and returns. onResponse later
 * switches on the request type, parses the Bundle and calls the stored listener. Listeners, search
 * state and page loaders are static and are overwritten on each call, so if a second call of the
 * same kind starts before the first answers, both responses go to the newer callback. Login runs
 * in two stages: password validation or email lookup first, then an account-info request that
 * installs the session the account methods read.
 */
package app.account5;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import account.AccountSession;

import app.config.ItemList;
import app.config.SearchResultsSource;
import app.ils.IlsProvider;

import auth.oauth.UserInfo;

import callbacks.AccountFeesCallback;
import callbacks.BibHoldingsCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.LoginCallback;
import callbacks.ReadingHistoryCallback;
import callbacks.RenewCallback;

import listeners.ItemsCallback;

import model.AccessTokenResult;
import model.BibPageLoader;
import model.BibSearchResults;
import model.CopyInfo;
import model.DescribedCodeResult;
import model.DueDateResult;
import model.EntryListResult;
import model.HoldListLoader;
import model.IndexSection;
import model.ItemListLoader;
import model.ItemLoader;
import model.LibraryCodeResult;
import model.LinkResult;
import model.LoanListLoader;
import model.SearchFilter;
import model.SearchRequestBuilder;
import model.StatusResult;
import model.UrlCredentials;

import request2.AccountFeesRequest;
import request2.AccountInfoRequest;
import request2.BibHoldingsRequest;
import request2.CheckoutsRequest;
import request2.HoldCancelRequest;
import request2.HoldRequest;
import request2.HoldsRequest;
import request2.IsbnSearchRequest;
import request2.ItemRenewRequest;
import request2.LibraryRequest;
import request2.PatronSearchRequest;
import request2.PatronValidateRequest;
import request2.ReadingHistoryRequest;
import request2.SearchTask;

import ui.ViewConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The AccountController class controls AccountSession data request, management and synchronization<p>
 */
public class AccountController implements ViewConfig {
    /**
     * There is one listener per request kind. Each is replaced by the next call of that kind and
     * read in onResponse.
     */
    private static LoginCallback loginListener;
    private static HoldCallback holdListener;
    private static HoldCancelCallback holdCancelListener;
    private static RenewCallback renewListener;
    private static AccountFeesCallback feesListener;
    private static ReadingHistoryCallback readingHistoryListener;
    private static BibHoldingsCallback bibHoldingsListener;
    private static ItemsOutCallback itemsOutListener;
    private static ItemsHeldCallback itemsHeldListener;
    private static IsbnRecordsCallback isbnListener;
    /**
     * Set only by loginWithCredentials(). ACCOUNT_INFO_REQUEST builds the session from them, and
     * performLogin(null) looks the patron up by username. loginWithProfile leaves them holding
     * whatever the last loginWithCredentials() set, or null.
     */
    private static String username;
    private static String password;
    /**
     * This single instance is the ViewConfig passed to every request, so all responses come
     * back through onResponse.
     */
    private static AccountController instance = new AccountController();
    /**
     * Null until loadProviderCredentials runs. placeHold and getDefaultBranchId read its default
     * branch id.
     */
    private static UrlCredentials providerCredentials = null;
    /**
     * A single builder shared by every search method. Each search changes its fields instead of
     * making a new builder, so paging and facets carry the earlier query along.
     */
    private static SearchRequestBuilder searchRequest = new SearchRequestBuilder();
    /**
     * The last search response that parsed. It is null until one does, and the paging and summary
     * methods read it without a null check.
     */
    private static BibSearchResults searchResults;
    /**
     * Rebuilt by getSearchFields(). selectFacet() indexes into it, so the facet list must be built
     * first.
     */
    private static List<Object> itemList = new ArrayList<>();
    /**
     * Applied facet selections, each a single-entry map from section id to the chosen value.
     * search and searchKeyword clear it.
     */
    private static List<Map<String, String>> selectedItems = new ArrayList<>();
    /**
     * Only stored and handed back, through setAuthListener and getAuthListener.
     */
    private static AccessTokenResult authListener;

    /**
     * Page loaders from the latest list responses. The next and previous methods page through them
     * in memory without sending a new request.
     */
    private static HoldListLoader itemsOut;
    private static LoanListLoader itemsHeld;
    private static BibPageLoader readingHistory;
    private static ItemListLoader accountFees;

    /*
     * Begin AccountController Properties
     **************************************************************************************************
     */
    /**
     * ILS account functions and whether each one is supported.
     */
    public static final Map<String, Boolean> ilsFeatures = Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
        // The LinkedHashMap keeps this insertion order, and the unmodifiable wrapper rejects
        // changes. Renewing all items and cancelling all holds are marked unsupported.
        put("ILS_HAS_SEARCH", Boolean.TRUE);
        put("ILS_HAS_AUTHENTICATE", Boolean.TRUE);
        put("ILS_HAS_PATRON_DETAILS", Boolean.TRUE);
        put("ILS_HAS_PATRON_HOLDS", Boolean.TRUE);
        put("ILS_HAS_PATRON_CHECKOUT", Boolean.TRUE);
        put("ILS_HAS_PATRON_FEES", Boolean.TRUE);
        put("ILS_HAS_PATRON_HISTORY", Boolean.TRUE);
        put("ILS_CAN_PATRON_HOLD", Boolean.TRUE);
        put("ILS_CAN_RENEW_ALL_OUT", Boolean.FALSE);
        put("ILS_CAN_CANCEL_ALL", Boolean.FALSE);
    }});

    /**
     * Always asks for page 1 of the current session's history.
     */
    public static void fetchReadingHistory(ReadingHistoryCallback callback) {
        readingHistoryListener = callback;
        new ReadingHistoryRequest(instance, getCurrentUser(), 1).fetch();
    }

    /**
     * Needs a loader from an earlier reading-history response. Without one, the callback gets an
     * error with an empty message and no request is made. Otherwise the loader supplies the page
     * number.
     */
    public static void readingHistoryNext(ReadingHistoryCallback callback) {
        if (readingHistory == null) {
            callback.onReadingHistoryError("");
            return;
        }
        readingHistoryListener = callback;
        new ReadingHistoryRequest(instance, getCurrentUser(), readingHistory.getNextPage()).fetch();
    }

    /**
     * Backward counterpart of readingHistoryNext, with the same empty-message error when no
     * history has loaded.
     */
    public static void readingHistoryPrevious(ReadingHistoryCallback callback) {
        if (readingHistory == null) {
            callback.onReadingHistoryError("");
            return;
        }
        readingHistoryListener = callback;
        new ReadingHistoryRequest(instance, getCurrentUser(), readingHistory.getPreviousPage()).fetch();
    }

    /**
     * Without an installed session, the call fails at once with the localized not-logged-in
     * message. A null or empty branch falls back to the provider's default branch, so
     * loadProviderCredentials must have run before that fallback.
     */
    public static void placeHold(HoldCallback callback, String bibId, String selectedLibrary) {
        if(getCurrentUser() == null ) {
            callback.onHoldError(
                StacksApp.getInstance().getResources().getString(
                    R.string.account_you_must_be_logged_in
                )
            );
            return;
        }
        String pickup = selectedLibrary;
        if (selectedLibrary == null || selectedLibrary.isEmpty()) {
            pickup = providerCredentials.getDefaultBranchId();
        }
        holdListener = callback;
        new HoldRequest(instance, bibId, pickup, HoldRequest.recordTypeCode, getCurrentUser().getId()).fetch();
    }


    /**
     * Looks the patron up by the profile's email. A non-empty link in the reply leads on to
     * performLogin(link).
     */
    public static void loginWithProfile(UserInfo user, LoginCallback callback) {
        loginListener = callback;
        new PatronSearchRequest(AccountController.instance, user.getEmail()).fetch();
    }

    public static void loadProviderCredentials(JSONObject jsonObject) {
        // A missing or non-object providerCredentials key makes optJSONObject pass null to
        // UrlCredentials.
        providerCredentials = new UrlCredentials(jsonObject.optJSONObject("providerCredentials"));
    }

    public static void renewItem(RenewCallback callback,  String itemOutId) {
        renewListener = callback;
        new ItemRenewRequest(instance, itemOutId).fetch();
    }


    /**
     * Clears all search parameters except query and retrieves search results
     * @param library the callback that receives the results
     */
    public static void search(final ItemsCallback library) {
        // The query is read before reset so that it survives while every other parameter is
        // cleared.
        String query = searchRequest.getQuery();
        searchRequest.reset();
        searchRequest.setQuery(query);
        searchRequest.setLibrary(library);
        runSearch();
        // Applied facets are cleared to match the filters that reset dropped.
        selectedItems.clear();
    }

    /**
     * Runs the search with current search parameters
     */
    public static void runSearch() {
        // Sends whatever the shared builder holds. The results reach the library callback stored
        // on it.
        new SearchTask(instance, searchRequest).fetch();
    }

    public static void selectFacet(int selected, int subSelected, ItemsCallback library) {
        // Indices refer to the list from getSearchFields(). An out-of-range index throws
        // IndexOutOfBoundsException.
        IndexSection section = (IndexSection) itemList.get(selected);
        SearchFilter item = section.getItems().get(subSelected);
        // Only a section named INDEX_TITLE changes the search index, but every selection is
        // recorded as a facet.
        if (section.getName().equals(IndexSection.INDEX_TITLE)) {
            searchRequest.setIndex(item.getIndex());
        }
        recordSelection(section, item);
        searchRequest.setLibrary(library);
        // Goes back to page 1, because the filtered result set is a different one.
        searchRequest.setPage(1);
        runSearch();
    }

    public static void submitSearch(String text, String searchBy, ItemsCallback library, int pageNumber) {
        // Discards every earlier parameter, including facet filters. searchKeyword passes a null
        // index.
        searchRequest.reset();
        searchRequest.setQuery(text);
        searchRequest.setIndex(searchBy);
        searchRequest.setPage(pageNumber);
        searchRequest.setLibrary(library);
        new SearchTask(instance, searchRequest).fetch();
    }

    public static void searchKeyword(String text, ItemsCallback library) {
        submitSearch(text, null, library, 1);
        // Facets are cleared because submitSearch has already reset their filters.
        selectedItems.clear();
    }

    /**
     * Builds a single-entry map of section id to chosen value, drops stored entries that hold a
     * value under the same id, then appends the new map. Example: with [{A=x}] and a new choice
     * A=y, the loop sees size 1, finds A at index 0 and removes it, and the list becomes [{A=y}].
     */
    private static void recordSelection(IndexSection section, SearchFilter field) {
        Map<String, String> val = new HashMap<>();
        val.put(section.getId(), field.getValue());

        for (int i = 0; i < selectedItems.size(); i++) {
            // Entries for other sections have no value under this id, so they are kept.
            if (selectedItems.get(i).get(section.getId()) == null)
                continue;
            selectedItems.remove(i);
        }
        selectedItems.add(val);
    }

    public static void setAuthListener(AccessTokenResult callback) {
        authListener = callback;
    }

    @Override
    public void onResponse(LibraryRequest request, Bundle bundle) {
        // A null bundle means a token fetch took the call's place; the request's retry answers.
        if (bundle == null) return;
        // Each case parses the bundle and reports to the listener stored for that kind. An
        // exception thrown while parsing or inside the listener is turned into that listener's
        // error.
        switch (request.getRequestType()) {
            case LOGIN_REQUEST:
                try {
                    LibraryCodeResult libraryResult = new LibraryCodeResult(bundle);
                    // A non-null code marks a failed validation. Otherwise the account-info lookup
                    // by the saved username follows.
                    if (libraryResult.getCode() != null) {
                        loginListener.onLoginError("Login Failed.");
                    }
                    else {
                        performLogin(null);
                    }
                }
                catch (Exception e) {
                    loginListener.onLoginError("Login Failed.");
                }
                break;
            case ACCOUNT_INFO_REQUEST:
                try {
                    // The session combines the response with the credentials saved by
                    // loginWithCredentials().
                    CopyInfo info = new CopyInfo(bundle, username, password);
                    IlsProvider.setSession(info);
                    loginListener.onLoginSuccess();
                }
                catch (Exception e) {
                    // Also reached when onLoginSuccess throws after setSession, so the session is
                    // removed in that case too.
                    IlsProvider.clearSession();
                    loginListener.onLoginError("Login Failed.");
                }
                break;
            case PATRON_EMAIL_SEARCH_REQUEST:
                try {
                    LinkResult linkResult = new LinkResult(bundle);
                    // An empty link counts as a failed login. A null link throws on isEmpty and
                    // also ends in the catch.
                    if (linkResult.getLink().isEmpty()) {
                        loginListener.onLoginError("Login Failed.");
                    } else {
                        performLogin(linkResult.getLink());
                    }
                } catch (Exception e) {
                    loginListener.onLoginError("Login Failed.");
                }
                break;
            case SEARCH_REQUEST:
                try {
                    // The query passed here comes from the shared builder, so it is the one the
                    // latest search sent.
                    searchResults = new BibSearchResults(bundle, searchRequest.getQuery());
                    // searchResults is assigned before this check, so the paging methods use the
                    // latest response. An empty list is reported through onNoResults, the same as a
                    // parse failure.
                    if(searchResults.getResults().size() == 0) {
                        searchRequest.getLibrary().onNoResults("");
                    } else
                        searchRequest.getLibrary().onItemsLoaded();
                } catch (Exception e) {
                    searchRequest.getLibrary().onNoResults("");
                }
                break;
            case BIB_HOLDINGS_REQUEST:
                try {
                    EntryListResult holdingsResult = new EntryListResult(bundle);
                    bibHoldingsListener.onBibHoldings(holdingsResult.getEntries());
                } catch (Exception e) {
                    bibHoldingsListener.onBibHoldingsError("");
                }
                break;
            case ISBNS_RECORDS_REQUEST:
                try {
                    new ItemLoader(bundle, isbnListener);
                } catch (Exception e) {
                    isbnListener.onIsbnRecordsError("");
                }
                break;
            case HOLD_REQUEST:
                try {
                    String unableToPlaceHold=StacksApp.getInstance().getResources()
                        .getString(R.string.account_unable_to_place_hold);

                    // A non-null code means the hold failed, and the user sees the localized
                    // unable-to-place message. A null code is reported through onHoldEmpty with an
                    // empty string.
                    DescribedCodeResult result = new DescribedCodeResult(bundle);
                    if(result.getCode() != null) {
                        holdListener.onHoldError(unableToPlaceHold);
                    } else {
                        holdListener.onHoldEmpty("");
                    }
                } catch (Exception e) {
                    // getMessage can return null, so the listener may get a null message.
                    holdListener.onHoldError(e.getMessage());
                }
                break;
            case ACCOUNT_FEES_REQUEST:
                try {
                    // The listener goes to the loader, and the loader is kept for fetchNextFees
                    // and fetchPreviousFees.
                    accountFees = new ItemListLoader(bundle, feesListener);
                } catch (Exception e) {
                    feesListener.onAccountFeesError("failed");
                }
                break;
            case HOLD_CANCEL_REQUEST:
                try {
                    // A non-null code reports failure, with the result's name as the message.
                    StatusResult result = new StatusResult(bundle);
                    if (result.getCode() != null) {
                        holdCancelListener.onHoldCancelError(result.getName());
                    } else {
                        holdCancelListener.onHoldCancelSuccess("");
                    }
                } catch (Exception e) {
                    holdCancelListener.onHoldCancelError(e.getMessage());
                }
                break;
            case READING_HISTORY_REQUEST:
                try {
                    // Kept so that readingHistoryNext and readingHistoryPrevious can take page
                    // numbers from it.
                    readingHistory = new BibPageLoader(bundle, readingHistoryListener);
                } catch (Exception e) {
                    readingHistoryListener.onReadingHistoryError("Unable to get the list of items.");
                }
                break;
            case ITEMS_HELD_REQUEST:
                try {
                    itemsHeld = new LoanListLoader(bundle, itemsHeldListener);
                } catch (Exception e) {
                    itemsHeldListener.onItemsHeldError("Unable to get the list of items.");
                }
                break;
            case ITEMS_OUT_REQUEST:
                try {
                    itemsOut = new HoldListLoader(bundle, itemsOutListener);
                } catch (Exception e) {
                    itemsOutListener.onItemsOutError("Unable to get the list of items.");
                }
                break;
            case ITEM_RENEW:
                try {
                    // Success reports the new due date. Any failure gives a fixed
                    // contact-your-library message.
                    DueDateResult dueDate = new DueDateResult(bundle);
                    renewListener.onRenewSuccess(dueDate.getDueDate());
                } catch (Exception e) {
                    renewListener.onRenewError("Contact your library for more information.");
                }

                break;
        }
    }

    /**
     * Saves the credentials in static fields before validating, because the account-info step and
     * the session built from it both read them later.
     */
    public static void loginWithCredentials(String username, String password, LoginCallback callback) {
        loginListener = callback;
        AccountController.username = username;
        AccountController.password = password;
        new PatronValidateRequest(AccountController.instance, username, password).validate();
    }

    public static void cancelHold(HoldCancelCallback callback, String itemHoldId) {
        holdCancelListener = callback;
        new HoldCancelRequest(instance, itemHoldId).fetch();
    }

    public static void fetchFees(AccountFeesCallback callback) {
        feesListener = callback;
        new AccountFeesRequest(instance, getCurrentUser()).fetch();
    }

    /**
     * Pages the stored loader in memory and reports the new page at once, without a request. If no
     * fees response has loaded yet, the callback gets an error with an empty message.
     */
    public static void fetchNextFees(AccountFeesCallback callback) {
        if (accountFees == null) {
            callback.onAccountFeesError("");
            return;
        }
        accountFees.nextPage();
        callback.onAccountFees(
                accountFees.getPageEntries(),
                accountFees.getPageStart(),
                accountFees.getPageEnd(),
                accountFees.getTotal()
        );
    }

    /**
     * Backward counterpart of fetchNextFees, with the same guard.
     */
    public static void fetchPreviousFees(AccountFeesCallback callback) {
        if (accountFees == null) {
            callback.onAccountFeesError("");
            return;
        }
        accountFees.previousPage();
        callback.onAccountFees(
                accountFees.getPageEntries(),
                accountFees.getPageStart(),
                accountFees.getPageEnd(),
                accountFees.getTotal()
        );
    }

    /**
     * Fixed to REST API mode, whatever the current state.
     */
    public static AccountSession.AuthMode getAuthMode() {
        return AccountSession.AuthMode.REST_API_AUTH;
    }

    public static UrlCredentials getProviderCredentials() {
        return providerCredentials;
    }

    /**
     * loadProviderCredentials must have run first, because providerCredentials is null before
     * that.
     */
    public static String getDefaultBranchId() {
        return providerCredentials.getDefaultBranchId();
    }

    public static void fetchBibHoldings(BibHoldingsCallback callback, String itemId) {
        bibHoldingsListener = callback;
        new BibHoldingsRequest(instance, itemId).fetch();
    }

    /**
     * Takes the next page number from the last response and reruns the search with query, index
     * and filters unchanged. A search response must have parsed first.
     */
    public static void loadNextPage(ItemsCallback library) {
        int nextPage = searchResults.getNextPage();
        searchRequest.setPage(nextPage);
        searchRequest.setLibrary(library);
        runSearch();
    }

    /**
     * The email path fetches account info by link. The password path (link null) fetches it by the
     * username saved in loginWithCredentials().
     */
    private static void performLogin(String link) {
        if (link != null) {
            new AccountInfoRequest(instance, link).fetch();
        }
        else {
            new AccountInfoRequest(AccountController.instance, null, AccountController.username).fetch();
        }
    }

    /**
     * Same as loadNextPage but uses the previous page number from the last response.
     */
    public static void loadPreviousPage(ItemsCallback library) {
        int previousPage = searchResults.getPreviousPage();
        searchRequest.setPage(previousPage);
        searchRequest.setLibrary(library);
        runSearch();
    }

    /**
     * The ISBN response is parsed by ItemLoader with this listener.
     */
    public static void searchIsbns(List<String> isbnIds, IsbnRecordsCallback callback) {
        isbnListener = callback;
        new IsbnSearchRequest(instance, isbnIds).fetch();
    }

    /**
     * Clears and rebuilds the list with a single IndexSection of every field label. It returns the
     * same list object that selectFacet() indexes.
     */
    public static List<Object> getSearchFields() {
        itemList.clear();
        // Labels come from SearchRequestBuilder.fieldLabels in that map's iteration order. Each
        // key becomes the filter value and each label its text.
        ItemList<SearchFilter> searchFields = new IndexSection();
        Map<String, String> labels = SearchRequestBuilder.fieldLabels;
        for (Map.Entry<String, String> field : labels.entrySet()){
            String value = field.getKey();
            String text = field.getValue();
            searchFields.addItem(new SearchFilter(value, text));
        }
        itemList.add(searchFields);
        return itemList;
    }

    public static SearchResultsSource getSearchResult() {
        return searchResults;
    }

    /**
     * Needs a parsed search response, because searchResults stays null until one arrives.
     */
    public static String getResultsSummary() {
        return searchResults.getResultsSummary();
    }

    /**
     * Returns the live list, so later searches and facet choices change what the caller holds.
     */
    public static List<Map<String, String>> getAppliedFacets() {
        return selectedItems;
    }

    public static AccessTokenResult getAuthListener() {
        return authListener;
    }

    /**
     * Casts the session to CopyInfo, the type ACCOUNT_INFO_REQUEST installs. placeHold treats a
     * null result as not logged in.
     */
    private static CopyInfo getCurrentUser() {
        return (CopyInfo) IlsProvider.getSession();
    }

    /**
     * Replaces the held-items listener and requests the list for the current session.
     */
    public static void fetchItemsHeld(ItemsHeldCallback callback) {
        itemsHeldListener = callback;
        new HoldsRequest(instance, getCurrentUser()).fetch();
    }

    /**
     * Steps the stored holds loader back a page and reports it at once. If no held-items response
     * has loaded yet, the callback gets an error with an empty message.
     */
    public static void fetchPreviousItemsHeld(ItemsHeldCallback callback) {
        if (itemsHeld == null) {
            callback.onItemsHeldError("");
            return;
        }
        itemsHeld.previousPage();
        callback.onItemsHeld(
                itemsHeld.getPageEntries(),
                itemsHeld.getPageStart(),
                itemsHeld.getPageEnd(),
                itemsHeld.getTotal()
        );
    }

    /**
     * Forward counterpart of fetchPreviousItemsHeld, with the same guard.
     */
    public static void fetchNextItemsHeld(ItemsHeldCallback callback) {
        if (itemsHeld == null) {
            callback.onItemsHeldError("");
            return;
        }
        itemsHeld.nextPage();
        callback.onItemsHeld(
                itemsHeld.getPageEntries(),
                itemsHeld.getPageStart(),
                itemsHeld.getPageEnd(),
                itemsHeld.getTotal()
        );
    }

    /**
     * Replaces the items-out listener and requests checkouts for the current session.
     */
    public static void fetchItemsOut(ItemsOutCallback callback) {
        itemsOutListener = callback;
        new CheckoutsRequest(instance, getCurrentUser()).fetch();
    }

    /**
     * Steps the stored checkout loader back a page and reports it at once. If no items-out
     * response has loaded yet, the callback gets an error with an empty message.
     */
    public static void fetchPreviousItemsOut(ItemsOutCallback callback) {
        if (itemsOut == null) {
            callback.onItemsOutError("");
            return;
        }
        itemsOut.previousPage();
        callback.onItemsOut(
                itemsOut.getPageEntries(),
                itemsOut.getPageStart(),
                itemsOut.getPageEnd(),
                itemsOut.getTotal()
        );
    }

    /**
     * Forward counterpart of fetchPreviousItemsOut, with the same guard.
     */
    public static void fetchNextItemsOut(ItemsOutCallback callback) {
        if (itemsOut == null) {
            callback.onItemsOutError("");
            return;
        }
        itemsOut.nextPage();
        callback.onItemsOut(
                itemsOut.getPageEntries(),
                itemsOut.getPageStart(),
                itemsOut.getPageEnd(),
                itemsOut.getTotal()
        );
    }
}
