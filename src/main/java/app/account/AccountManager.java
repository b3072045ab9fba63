/*
 * Starts library catalog and patron-account requests and sends each parsed reply to the caller's
 * callback. Each public call saves the caller's callback in a static field and loads a request
 * whose listener is the one shared instance. onResult switches on the request type, parses the
 * Bundle, and calls the saved callback. Search, facet, paging and ISBN calls all change one shared
 * SearchQuery. Login takes two requests: login, then account info, whose parsed user becomes the
 * session. Fee, hold and loan pages move through cached lists without new requests.
 */
package app.account;

import android.os.Bundle;

import callback2.ResultCallback;

import app.request.AccountFeesRequest;
import app.request.AccountInfoRequest;
import app.request.BaseRequest;
import app.request.CancelHoldRequest;
import app.request.HoldRequest;
import app.request.IsbnsRecordsRequest;
import app.request.ItemsHeldRequest;
import app.request.ItemsOutRequest;
import app.request.LoginRequest;
import app.request.RenewRequest;
import app.request.SearchRequest;

import app.library.data.DueDateResponse;
import app.library.data.ErrorResponse;
import app.library.data.Facet;
import app.library.data.FacetValue;
import app.library.data.FeeList;
import app.library.data.LibraryConfig;
import app.library.data.LoanList;
import app.library.data.RequestList;
import app.library.data.SearchQuery;
import app.library.data.SearchResults;
import app.library.data.ServiceErrorResponse;
import app.library.data.StatusResponse;
import app.library.data.UserInfo;

import callbacks.AccountFeesCallback;
import callbacks.BibHoldingsCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.LoginCallback;
import callbacks.RenewCallback;

import app.ils.IlsProvider;
import account.AccountSession;
import listeners.ItemsCallback;
import app.config.SearchResultsSource;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountManager implements ResultCallback {
    /**
     * Each field holds the callback from the latest call of its kind. A second call before the
     * first reply replaces it, so the reply goes to the newer caller.
     */
    private static LoginCallback loginCallback;
    private static RenewCallback renewCallback;
    private static ItemsHeldCallback itemsHeldCallback;
    private static ItemsOutCallback itemsOutCallback;
    private static HoldCallback holdCallback;
    private static HoldCancelCallback holdCancelCallback;
    private static IsbnRecordsCallback isbnCallback;
    private static AccountFeesCallback feesCallback;

    /**
     * These fields stay null until a reply of that kind is parsed. The page-navigation methods
     * read them and report an empty-string error while they are null.
     */
    private static FeeList accountFees;
    private static RequestList itemsHeld;
    private static LoanList itemsOut;
    /**
     * This is the latest catalog search reply. getFacets, paging and getResultsTitle read it.
     */
    private static SearchResults searchResults;

    /**
     * This single instance is the ResultCallback for every request, so all replies pass through
     * onResult.
     */
    private static AccountManager listener = new AccountManager();
    /**
     * This field stays null until loadProviderCredentials runs. getProviderKey and the placeHold
     * fallback read it directly.
     */
    private static LibraryConfig providerCredentials = null;
    private static SearchQuery searchQuery = new SearchQuery();

    /**
     * getFacets rebuilds this list. selectFacet's facetPosition indexes into the list as last
     * built.
     */
    private static List<Object> facets = new ArrayList<>();
    /**
     * Each entry is a one-key map from facet name to chosen display value. recordFacet keeps at
     * most one entry per name.
     */
    private static List<Map<String, String>> appliedFacets = new ArrayList<>();

    /**
     * The login step saves these. The account-info step then uses the username, and the parsed
     * UserInfo gets the password.
     */
    private static String username;
    private static String password;

    /**
     * LinkedHashMap keeps the flags in insertion order, and the unmodifiable wrapper blocks
     * changes. The double-brace block fills an anonymous subclass once, when the class loads.
     */
    public static final Map<String,Boolean> features =
            Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
               put("ILS_HAS_SEARCH", true);
               put("ILS_HAS_AUTHENTICATE", true);
               put("ILS_HAS_PATRON_DETAILS", true);
               put("ILS_HAS_PATRON_HOLDS", true);
               put("ILS_HAS_PATRON_CHECKOUT", true);
               put("ILS_HAS_PATRON_FEES", true);
               put("ILS_HAS_PATRON_HISTORY", false);
               put("ILS_CAN_PATRON_HOLD", true);
               put("ILS_CAN_RENEW_ALL_OUT", false);
               put("ILS_CAN_CANCEL_ALL", false);
            }});

    /**
     * optJSONObject returns null when the key is missing or is not an object, and that null goes
     * to LibraryConfig.
     */
    public static void loadProviderCredentials(JSONObject siteApp) {
        providerCredentials = new LibraryConfig(siteApp.optJSONObject("providerCredentials"));
    }

    /**
     * This method returns REST_API_AUTH for every caller.
     */
    public static AccountSession.AuthMode getAuthMode() {
        return AccountSession.AuthMode.REST_API_AUTH;
    }

    public static LibraryConfig getProviderCredentials() {
        return providerCredentials;
    }

    /**
     * loadProviderCredentials must run first, because the default branch id comes from the stored
     * credentials.
     */
    public static String getProviderKey() {
        return getProviderCredentials().getDefaultBranchId();
    }

    /**
     * The shared session is cast to UserInfo. Callers treat null as logged out.
     */
    private static UserInfo getAccountSession() {
        return (UserInfo) IlsProvider.getSession();
    }


    public static void ignoreResponse(BibHoldingsCallback ignoredCallback, String ignoredResponse) {}

    /**
     * Only the text survives the reset. Sort, field and page come from reset, and the new scope
     * gets the reply.
     */
    public static void search(ItemsCallback scope) {
        String originalSearchTerms = searchQuery.getText();
        searchQuery.reset();
        // keep the current search terms across the reset
        searchQuery.setText(originalSearchTerms);
        searchQuery.setScope(scope);
        runSearch();
        appliedFacets.clear();
    }

    public static void runSearch() {
        new SearchRequest(listener, searchQuery).load();
    }

    /**
     * Both positions refer to the list from the last getFacets call: position 0 is keyword, 1 is
     * sort, and response facets follow. For example, (1, 2) sets the sort key to the display value
     * of sort option 2. A facet that is neither keyword, sort nor from the response is only
     * recorded. The page returns to 1 so the refined search starts at the first page.
     */
    public static void selectFacet(int facetPosition, int itemPosition, ItemsCallback scope) {
        Facet facet = (Facet) facets.get(facetPosition);
        FacetValue value = facet.getItems().get(itemPosition);
        boolean keyword = facet.getId().equals(Facet.FacetCategory.KEYWORD.getValue()) ? true : false;
        boolean sort = facet.getId().equals(Facet.FacetCategory.SORT.getValue()) ? true : false;

        // Field and sort keys are the display labels, as the query maps them to the API codes.
        if (keyword) {
            searchQuery.setSearchField(value.getDisplayValue());
        } else if (sort) {
            searchQuery.setSortKey(value.getDisplayValue());
        } else if (facet.isFromResponse()) {
            searchQuery.addFacet(facet.getId(), value.getValue());
        }

        recordFacet(facet, value);
        searchQuery.setScope(scope);
        searchQuery.setPage(1);
        runSearch();
    }

    /**
     * The query is fully reset before each setter runs, so nothing from the previous search
     * carries over. Null sort or field values are passed on as given.
     */
    public static void searchWith(String searchTerms, String sort, String field, ItemsCallback scope, int page) {
        searchQuery.reset();
        searchQuery.setText(searchTerms);
        searchQuery.setSortKey(sort);
        searchQuery.setSearchField(field);
        searchQuery.setPage(page);
        searchQuery.setScope(scope);
        new SearchRequest(listener, searchQuery).load();
    }

    /**
     * This is a fresh search on page 1 with no sort or field. It forgets every applied facet.
     */
    public static void searchKeyword(String searchTerms, ItemsCallback scope) {
        searchWith(searchTerms, null, null, scope, 1);
        appliedFacets.clear();
    }

    // The last selected value for a facet field replaces any earlier one.
    private static void recordFacet(Facet facet, FacetValue value) {
        Map<String,String> newParam = new HashMap<>();
        newParam.put(facet.getName(), value.getDisplayValue());
        // Each call leaves at most one entry per name, so this loop finds at most one match.
        // Removing by index inside the loop therefore cannot skip a second match.
        for (int i = 0; i < appliedFacets.size(); i++) {
            String paramKey = appliedFacets.get(i).get(facet.getName());
            if (paramKey != null) {
                appliedFacets.remove(i);
            }
        }
        appliedFacets.add(newParam);
    }

    /**
     * A prior search reply must exist, since searchResults supplies the page number. Text, field,
     * sort and facets stay as they are in the shared query.
     */
    public static void loadNextPage(ItemsCallback scope) {
        int page = searchResults.nextPage();
        searchQuery.setPage(page);
        searchQuery.setScope(scope);
        runSearch();
    }

    public static void loadPreviousPage(ItemsCallback scope) {
        int page = searchResults.previousPage();
        searchQuery.setPage(page);
        searchQuery.setScope(scope);
        runSearch();
    }

    /**
     * The credentials are saved here because the account-info request sent after a successful
     * login needs them.
     */
    public static void login(String user, String pass, LoginCallback callback) {
        loginCallback = callback;
        username = user;
        password = pass;
        new LoginRequest(listener, user, pass).login();
    }

    /**
     * onResult calls this once the login reply reports success.
     */
    private static void requestAccountInfo() {
        new AccountInfoRequest(listener, username).load();
    }

    /**
     * ISBNs are joined with " OR ". For example, ["A","B","C"] becomes "A OR B OR C", and an empty
     * list gives empty text. This replaces the shared query, so the previous catalog search is
     * lost. No scope is set, and the reply goes to isbnCallback.
     */
    public static void searchIsbns(List<String> isbns, IsbnRecordsCallback callback) {
        isbnCallback = callback;

        StringBuilder query = new StringBuilder();
        boolean first = true;
        for (String isbn : isbns) {
            if (first) {
                query.append(isbn);
                first = false;
            } else {
                query.append(" OR ");
                query.append(isbn);
            }
        }
        String searchTerms = query.toString();
        searchQuery.reset();
        searchQuery.setText(searchTerms);
        // The ISBN search field name comes from a string resource.
        String field = StacksApp.getInstance().getResources().getString(R.string.sf_field_isbn);
        searchQuery.setSearchField(field);
        new IsbnsRecordsRequest(listener, searchQuery).load();
    }

    /**
     * Keyword and sort facets always come first, followed by the facets of the latest search
     * reply, if there is one. The same shared list object is returned each time, so a later call
     * changes what earlier callers hold.
     */
    public static List<Object> getFacets() {
        facets.clear();
        Facet keywordFacet = Facet.forCategory(Facet.FacetCategory.KEYWORD);
        Facet sortFacet = Facet.forCategory(Facet.FacetCategory.SORT);
        facets.add(keywordFacet);
        facets.add(sortFacet);
        if (searchResults != null) {
            facets.addAll(searchResults.getFacets());
        }
        return facets;
    }

    public static SearchResultsSource getSearchResults() {
        return searchResults;
    }

    /**
     * This needs a search reply already stored in searchResults.
     */
    public static String getResultsTitle() {
        return searchResults.getResultsSummary();
    }

    /**
     * This returns the live list, so later searches and facet selections change it.
     */
    public static List<Map<String, String>> getAppliedFacets() {
        return appliedFacets;
    }

    /**
     * When logged out, the error is reported at once and the saved callback stays as it was.
     */
    public static void fetchFees(AccountFeesCallback callback) {
        if (getAccountSession() == null) {
            callback.onAccountFeesError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
            return;
        }
        feesCallback = callback;
        new AccountFeesRequest(listener, getAccountSession()).load();
    }

    /**
     * This pages through the cached fee list without a request. An empty-string error means no fee
     * reply has been cached yet.
     */
    public static void fetchPreviousFees(AccountFeesCallback callback) {
        if (accountFees == null) {
            callback.onAccountFeesError("");
            return;
        }
        accountFees.moveToPreviousPage();
        callback.onAccountFees(accountFees.getPageItems(), accountFees.getWindowStart(), accountFees.getWindowEnd(), accountFees.getCount());
    }

    public static void fetchNextFees(AccountFeesCallback callback) {
        if (accountFees == null) {
            callback.onAccountFeesError("");
            return;
        }
        accountFees.moveToNextPage();
        callback.onAccountFees(accountFees.getPageItems(), accountFees.getWindowStart(), accountFees.getWindowEnd(), accountFees.getCount());
    }

    /**
     * The request is keyed by the session's user id.
     */
    public static void fetchItemsHeld(ItemsHeldCallback callback) {
        if (getAccountSession() == null) {
            callback.onItemsHeldError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
            return;
        }
        itemsHeldCallback = callback;
        new ItemsHeldRequest(listener, getAccountSession().getUserId()).load();
    }

    /**
     * Hold paging works on the list cached by the last held-items reply.
     */
    public static void showPreviousHeldPage(ItemsHeldCallback callback) {
        if (itemsHeld == null) {
            callback.onItemsHeldError("");
            return;
        }
        itemsHeld.moveToPreviousPage();
        callback.onItemsHeld(itemsHeld.getPageItems(), itemsHeld.getWindowStart(), itemsHeld.getWindowEnd(), itemsHeld.getCount());

    }

    public static void showNextHeldPage(ItemsHeldCallback callback) {
        if (itemsHeld == null) {
            callback.onItemsHeldError("");
            return;
        }
        itemsHeld.moveToNextPage();
        callback.onItemsHeld(itemsHeld.getPageItems(), itemsHeld.getWindowStart(), itemsHeld.getWindowEnd(), itemsHeld.getCount());
    }

    /**
     * There is no logged-out check here, and the user id is read straight from the session, so an
     * active session is needed.
     */
    public static void cancelHold(HoldCancelCallback callback, String requestId) {
        holdCancelCallback = callback;
        String userId = getAccountSession().getUserId();
        new CancelHoldRequest(listener, userId, requestId).load();
    }

    /**
     * This follows the same pattern as fetchItemsHeld, but for current loans.
     */
    public static void fetchItemsOut(ItemsOutCallback callback) {
        if (getAccountSession() == null) {
            callback.onItemsOutError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
            return;
        }
        itemsOutCallback = callback;
        new ItemsOutRequest(listener, getAccountSession().getUserId()).load();
    }

    public static void fetchPreviousItemsOut(ItemsOutCallback callback) {
        if (itemsOut == null) {
            callback.onItemsOutError("");
            return;
        }
        itemsOut.moveToPreviousPage();
        callback.onItemsOut(itemsOut.getPageItems(), itemsOut.getWindowStart(), itemsOut.getWindowEnd(), itemsOut.getCount());
    }

    public static void fetchNextItemsOut(ItemsOutCallback callback) {
        if (itemsOut == null) {
            callback.onItemsOutError("");
            return;
        }
        itemsOut.moveToNextPage();
        callback.onItemsOut(itemsOut.getPageItems(), itemsOut.getWindowStart(), itemsOut.getWindowEnd(), itemsOut.getCount());
    }

    /**
     * The 4th HoldRequest argument is passed as null.
     */
    public static void placeHold(HoldCallback callback, String bibClientId, String pickupLib) {
        if (getAccountSession() == null) {
            callback.onHoldError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
            return;
        }
        // A null or empty pickup location falls back to the configured default branch.
        if (pickupLib == null || pickupLib.isEmpty()) {
            pickupLib = providerCredentials.getDefaultBranchId();
        }
        holdCallback = callback;
        new HoldRequest(listener, getAccountSession().getUserId(), bibClientId, null, pickupLib).load();
    }

    /**
     * The user id comes from the session, and loanId names the loan to renew.
     */
    public static void renewItem(RenewCallback callback, String loanId) {
        if (getAccountSession() == null) {
            callback.onRenewError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
            return;
        }
        renewCallback = callback;
        new RenewRequest(listener, getAccountSession().getUserId(), loanId).load();
    }

    /**
     * In each handled case, parse exceptions are caught and sent to that kind's error callback
     * instead of propagating.
     */
    @Override
    public void onResult(BaseRequest request, Bundle data) {
        switch (request.getType()) {
            case SEARCH_REQUEST:
                try {
                    // The reply is stored even when empty, so getFacets and paging see the newest
                    // results. Its summary is built from the query text.
                    searchResults = new SearchResults(data, searchQuery.getText());
                    if (searchResults.getResults().size() == 0) {
                        searchQuery.getScope().onNoResults("");
                    } else {
                        searchQuery.getScope().onItemsLoaded();
                    }
                } catch (Exception e) {
                    searchQuery.getScope().onNoResults("");
                }
                break;
            case LOGIN_REQUEST:
                try {
                    StatusResponse statusResponse = new StatusResponse(data);
                    // A failed status gives a fixed message. On success, any earlier session is
                    // cleared and the account-info step starts, and onLoginSuccess waits for that
                    // step.
                    if (statusResponse.getFailed()) {
                        loginCallback.onLoginError("Login Failed.");
                    } else {
                        IlsProvider.clearSession();
                        requestAccountInfo();
                    }
                } catch (Exception e) {
                    loginCallback.onLoginError(e.getMessage());
                }
                break;
            case ACCOUNT_INFO_REQUEST:
                try {
                    // The session is set before onLoginSuccess so the callback already sees the
                    // user as logged in.
                    UserInfo user = new UserInfo(data, password);
                    IlsProvider.setSession(user);
                    loginCallback.onLoginSuccess();
                } catch (Exception e) {
                    loginCallback.onLoginError(e.getMessage());
                }
                break;
            case ISBNS_RECORDS_REQUEST:
                try {
                    // ISBN results stay local and never replace searchResults. An empty result is
                    // reported as an error with an empty message.
                    SearchResults results = new SearchResults(data, searchQuery.getText());
                    if (results.getResults().size() == 0) {
                        isbnCallback.onIsbnRecordsError("");
                    } else {
                        isbnCallback.onIsbnRecords(results.getResults());
                    }
                } catch (Exception e) {
                    isbnCallback.onIsbnRecordsError("");
                }
                break;
            case ACCOUNT_FEES_REQUEST:
                try {
                    // The list is cached before the failure check, so the paging methods see even
                    // a failed reply.
                    accountFees = new FeeList(data);
                    if (accountFees.getFailed()) {
                        feesCallback.onAccountFeesError(accountFees.getErrorMessage());
                    } else {
                        feesCallback.onAccountFees(accountFees.getPageItems(), accountFees.getWindowStart(), accountFees.getWindowEnd(), accountFees.getCount());
                    }
                } catch (Exception e) {
                    feesCallback.onAccountFeesError("failed");
                }
                break;
            case ITEMS_HELD_REQUEST:
                try {
                    // Only a parse exception counts as failure here, because no failed flag is
                    // checked.
                    itemsHeld = new RequestList(data);
                    itemsHeldCallback.onItemsHeld(itemsHeld.getPageItems(), itemsHeld.getWindowStart(), itemsHeld.getWindowEnd(), itemsHeld.getCount());
                } catch (Exception e) {
                    itemsHeldCallback.onItemsHeldError("failed");
                }
                break;
            case ITEMS_OUT_REQUEST:
                try {
                    itemsOut = new LoanList(data);
                    itemsOutCallback.onItemsOut(itemsOut.getPageItems(), itemsOut.getWindowStart(), itemsOut.getWindowEnd(), itemsOut.getCount());
                } catch (Exception e) {
                    itemsOutCallback.onItemsOutError("failed");
                }
                break;
            case HOLD_CANCEL_REQUEST:
                try {
                    ErrorResponse response = new ErrorResponse(data);
                    if (response.getFailed()) {
                        holdCancelCallback.onHoldCancelError(response.getErrorMessage());
                    } else {
                        holdCancelCallback.onHoldCancelSuccess("");
                    }
                } catch (Exception e) {
                    holdCancelCallback.onHoldCancelError(e.getMessage());
                }
                break;
            case HOLD_REQUEST:
                try {
                    // A failed reply with an empty message falls back to the generic resource
                    // text. Success is reported through onHoldEmpty with an empty string.
                    ServiceErrorResponse response = new ServiceErrorResponse(data);
                    if (response.getFailed()) {
                        String genericMessage = StacksApp.getInstance().getResources().getString(R.string.account_unable_to_place_hold);
                        if (response.getErrorMessage().isEmpty()) {
                            holdCallback.onHoldError(genericMessage);
                        } else {
                            holdCallback.onHoldError(response.getErrorMessage());
                        }
                    } else {
                        holdCallback.onHoldEmpty("");
                    }
                } catch (Exception e) {
                    String genericMessage = StacksApp.getInstance().getResources().getString(R.string.account_unable_to_place_hold);
                    holdCallback.onHoldError(genericMessage);
                }
                break;
            case ITEM_RENEW:
                try {
                    // On success the new due date from the reply is passed on. A parse exception
                    // gives a fixed English message.
                    DueDateResponse response = new DueDateResponse(data);
                    if (response.getFailed()) {
                        renewCallback.onRenewError(response.getErrorMessage());
                    } else {
                        renewCallback.onRenewSuccess(response.getDueDate());
                    }
                } catch (Exception e) {
                    String genericMessage = "Unable to renew item. Please contact your library.";
                    renewCallback.onRenewError(genericMessage);
                }
                break;
            // Other request types are ignored.
            default:
                break;
        }
    }

}
