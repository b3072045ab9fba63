/*
 * Drives catalogue search with facet filters, ISBN lookups, item holdings and the patron account
 * (fees, loans, holds, renewals and hold cancels) through request objects that report back to the
 * single shared instance. Public methods store their callback and any query state in static
 * fields, then send a request. handleResponse parses each reply by request type, caches search
 * results and the fee, loan and hold pages, and calls the stored callback. Paging methods build
 * new requests from the page numbers of those cached pages. Login runs through a web form:
 * isAuthCallback spots the redirect and completeLogin turns it into the session.
 */
package app.webaccount;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.catalog3.AccessToken;
import app.catalog3.CancelResponse;
import app.catalog3.FinesPage;
import app.catalog3.HoldingsList;
import app.catalog3.LoanStatus;
import app.catalog3.RenewAllResponse;
import app.catalog3.RenewResponse;
import app.catalog3.RequestItemResponse;
import app.catalog3.RequestsPage;
import app.catalog3.AuthConfig;
import app.catalog3.SearchOption;
import app.catalog3.SearchRequest;
import app.catalog3.SearchResults;
import app.catalog3.SearchTerm;

import app.ils.IlsProvider;
import app.init.MessageFormatter;
import app.init.PrefsStore;
import app.config.SearchResultsSource;
import listeners.ItemsCallback;
import account.AccountSession;

import app.alritec.AccountFeesRequest;
import app.alritec.CancelHoldRequest;
import app.alritec.HoldingsRequest;
import app.alritec.IsbnRecordsRequest;
import app.alritec.ItemsHeldRequest;
import app.alritec.ItemsOutRequest;
import app.alritec.PlaceHoldRequest;
import app.alritec.RenewAllRequest;
import app.alritec.RenewItemRequest;
import app.alritec.AlriTecRequest;
import app.alritec.AlriTecSearchRequest;
import app.worldcatapi.ResponseListener;

import callbacks.AccountFeesCallback;
import callbacks.BibHoldingsCallback;
import callbacks.DetailsCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.LoginCallback;
import callbacks.RenewCallback;

import org.json.JSONObject;

/**
 * One callback per kind is held at a time, so a response goes to whichever callback was stored
 * last for its kind.
 */
public class WebFormAccountHandler implements ResponseListener {
	
	private static ItemsCallback searchListener;
	private static ItemsOutCallback itemsOutListener;
	private static HoldCancelCallback holdCancelListener;
	private static AccountFeesCallback feesListener;
	private static DetailsCallback itemRenewAllListener;
	private static RenewCallback itemRenewListener;
	private static WebFormAccountHandler instance = new WebFormAccountHandler();
	private static IsbnRecordsCallback isbnsListener;
	private static ItemsHeldCallback itemsHeldListener;
	private static HoldCallback holdListener;
	private static BibHoldingsCallback bibHoldingsListener;
	public static AccessToken credentials;
	
	/**
	 * Facet groups, cast to SearchRequest by selectFacet; getFacetCache seeds it with a default
	 * group when it is empty.
	 */
	private static List<Object> facetCache = new ArrayList<Object>();
	
	/**
	 * Last parsed hold page; its previous and next page numbers feed the paging requests, and null
	 * means no page has loaded yet.
	 */
	private static RequestsPage itemsHeld;
	
	/**
	 * Set by each search response; searchNextPage, searchPreviousPage and getResultsSummary read
	 * it, so a search must have answered first.
	 */
	private static SearchResults searchResults;
	
	private static LoanStatus itemsOut;
	private static FinesPage fees;
	/**
	 * The filter here and the query below belong to the last search and are reused by paging and
	 * resetSearch.
	 */
	private static String searchFilter;
	
	/**
	 * Set by parseCredentials and read by getAuthUrl, isAuthCallback, loadBibHoldings,
	 * getDefaultBranchId, and by placeHold for an empty pickup location.
	 */
	private static AuthConfig providerCredentials = null;
	
	private static String searchQuery;
	
	/**
	 * One single-entry map per facet group, from group name to selected value, kept to one entry
	 * per name by replaceFacet.
	 */
	private static List<Map<String, String>> selectedFacets = new ArrayList<Map<String, String>>();
	
	/**
	 * Read-only, insertion-ordered feature flags; this provider turns on search and renew-all and
	 * leaves history and cancel-all off.
	 */
	public static final Map<String, Boolean> ilsFeatures = Collections
			.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
				put("ILS_HAS_SEARCH", Boolean.TRUE);
				put("ILS_HAS_AUTHENTICATE", Boolean.TRUE);
				put("ILS_HAS_PATRON_DETAILS", Boolean.TRUE);
				put("ILS_HAS_PATRON_HOLDS", Boolean.TRUE);
				put("ILS_HAS_PATRON_CHECKOUT", Boolean.TRUE);
				put("ILS_HAS_PATRON_FEES", Boolean.TRUE);
				put("ILS_HAS_PATRON_HISTORY", Boolean.FALSE);
				put("ILS_CAN_PATRON_HOLD", Boolean.TRUE);
				put("ILS_CAN_RENEW_ALL_OUT", Boolean.TRUE);
				put("ILS_CAN_CANCEL_ALL", Boolean.FALSE);
	}});
	
	public static void parseCredentials(JSONObject credentials) {
		WebFormAccountHandler.providerCredentials =
				new AuthConfig(credentials.optJSONObject("providerCredentials"));
	}
	
	/**
	 * When at least one item renewed, the reply is reported as progress with success and problem
	 * counts; otherwise it is reported as a failure message built from the problems.
	 */
	public static void renewAllItems(DetailsCallback callback) {
		WebFormAccountHandler.itemRenewAllListener = callback;
		RenewAllRequest request =
				new RenewAllRequest(instance,
						(SearchOption) IlsProvider.getSession());
		request.sendRequest();
	}
	
	public static void renewItem(RenewCallback callback, String itemId) {
		WebFormAccountHandler.itemRenewListener = callback;
		RenewItemRequest renewItemRequest =
				new RenewItemRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemId);
		renewItemRequest.sendUpdate();
	}
	
	/**
	 * Drops every selected facet and reruns the stored query from page 1 with no filter.
	 */
	public static void resetSearch(ItemsCallback callback) {
		selectedFacets.clear();
		search(searchQuery, null, callback, 1);
	}
	
	/**
	 * Both indexes point into the cached facet groups and their items, so getFacetCache must have
	 * filled the cache; the selection is recorded before any search is sent.
	 */
	public static void selectFacet(int groupIndex, int termIndex, ItemsCallback callback) {
		SearchRequest facetGroup =
				(SearchRequest) facetCache.get(groupIndex);
		SearchTerm term =
				facetGroup.getItems().get(termIndex);
		replaceFacet(facetGroup, term);
		// Only the default group starts a new search, filtered by the term's query; any other
		// group is reported as no results.
		if (facetGroup.getId().equals(SearchRequest.defaultIndex)) {
			search(searchQuery, term.getQuery(), callback, 1);
		} else {
			callback.onNoResults("");
		}
	}
	
	/**
	 * Records the query, filter and callback before sending, so paging and facet changes can reuse
	 * them and the response can find the callback.
	 */
	public static void search(String query, String filter, ItemsCallback callback, int page) {
		WebFormAccountHandler.searchQuery = query;
		WebFormAccountHandler.searchFilter = filter;
		WebFormAccountHandler.searchListener = callback;
		AlriTecSearchRequest request =
				new AlriTecSearchRequest(instance,
						query, filter, page);
		request.sendSearch();
	}
	
	public static void searchNewQuery(String query, ItemsCallback callback) {
		search(query, null, callback, 1);
		selectedFacets.clear();
	}
	
	// Keeps only the latest selected term for each facet index
	private static void replaceFacet(SearchRequest facetGroup, SearchTerm term) {
		// Example: with [{Format=Book}] and a new Format=DVD term, the old entry is removed and
		// the list becomes [{Format=DVD}]; entries for other groups stay.
		Map<String, String> selectedTerm =
				new HashMap<String, String>();
		selectedTerm.put(facetGroup.getName(), term.getValue());
		for (int i = 0; i < selectedFacets.size(); i++) {
			if (selectedFacets.get(i)
					.get(facetGroup.getName()) != null) {
				selectedFacets.remove(i);
			}
		}
		selectedFacets.add(selectedTerm);
	}
	
	public static void cancelHold(HoldCancelCallback callback, String requestId) {
		WebFormAccountHandler.holdCancelListener = callback;
		CancelHoldRequest cancelHoldRequest =
				new CancelHoldRequest(instance,
						(SearchOption) IlsProvider.getSession(), requestId);
		cancelHoldRequest.sendCancelRequest();
	}
	
	/**
	 * Always asks for page 1; the response replaces the cached fee page that the previous and next
	 * methods use.
	 */
	public static void loadAccountFees(AccountFeesCallback callback) {
		feesListener = callback;
		AccountFeesRequest feesRequest =
				new AccountFeesRequest(instance,
						(SearchOption) IlsProvider.getSession(), 1);
		feesRequest.sendPageRequest();
	}
	
	/**
	 * Needs a fee page already loaded, otherwise it reports an error with an empty message; the
	 * page number it asks for comes from that cached page.
	 */
	public static void loadPreviousFees(AccountFeesCallback callback) {
		if (fees == null) {
			callback.onAccountFeesError("");
			return;
		}
		feesListener = callback;
		AccountFeesRequest feesRequest =
				new AccountFeesRequest(instance,
						(SearchOption) IlsProvider.getSession(), fees.getPrevPage());
		feesRequest.sendPageRequest();
	}
	
	public static void loadNextFees(AccountFeesCallback callback) {
		if (fees == null) {
			callback.onAccountFeesError("");
			return;
		}
		feesListener = callback;
		AccountFeesRequest feesRequest =
				new AccountFeesRequest(instance,
						(SearchOption) IlsProvider.getSession(), fees.getNextPage());
		feesRequest.sendPageRequest();
	}
	
	public static AccountSession.AuthMode getAuthType() {
		return AccountSession.AuthMode.WEB_FORM_AUTH;
	}
	
	public static AuthConfig getProviderCredentials() {
		return providerCredentials;
	}
	
	public static String getDefaultBranchId() {
		return providerCredentials.getDefaultBranchId();
	}
	
	/**
	 * Sends the bib id together with the provider's auth institution id, so credentials must be
	 * parsed first.
	 */
	public static void loadBibHoldings(BibHoldingsCallback callback, String bibId) {
		WebFormAccountHandler.bibHoldingsListener = callback;
		HoldingsRequest holdingsRequest =
				new HoldingsRequest(instance,
						(SearchOption) IlsProvider.getSession(), bibId, providerCredentials.getAuthInstId());
		holdingsRequest.loadAvailability();
	}
	
	/**
	 * Reuses the stored query and filter with the next page number from the last results.
	 */
	public static void searchNextPage(ItemsCallback callback) {
		int page = searchResults.getNextPage();
		search(searchQuery,
				searchFilter,
				callback,
				page);
	}
	
	public static void searchPreviousPage(ItemsCallback callback) {
		int page = searchResults.getPrevPage();
		search(searchQuery,
				searchFilter,
				callback,
				page);
	}
	
	/**
	 * Example: ["a", "b", "c"] yields a, separator, b, separator, c, with no separator at either
	 * end; one ISBN is sent as it is, and an empty list sends an empty string.
	 */
	public static void loadIsbnRecords(List<String> isbns, IsbnRecordsCallback callback) {
		WebFormAccountHandler.isbnsListener =  callback;
		// Joins the ISBNs into a single quoted "or" query
		String isbnString = "";
		boolean first = true;
		for (String isbn : isbns) {
			if (first) {
				isbnString = isbn;
				first = false;
			} else {
				isbnString = isbnString +"%22+or+%22"+ isbn;
			}
		}
		IsbnRecordsRequest isbnRecordsRequest =
				new IsbnRecordsRequest(instance, isbnString);
		isbnRecordsRequest.sendSearch();
	}
	
	/**
	 * When the cache is empty, a default facet group is created and added, so index 0 exists after
	 * the first call.
	 */
	public static List<Object> getFacetCache() {
		if (facetCache != null
				&& facetCache.size() > 0) {
			return facetCache;
		}
		SearchRequest facetGroup = SearchRequest.createDefault();
		facetCache.add(facetGroup);
		return facetCache;
	}
	
	public static SearchResultsSource getSearchResults() {
		return searchResults;
	}
	
	public static String getResultsSummary() {
		return searchResults.getSummaryText();
	}
	
	public static List<Map<String, String>> getSelectedFacets() {
		return selectedFacets;
	}
	
	/**
	 * Same paging scheme as fees: the first load asks for page 1, and the previous and next calls
	 * need a cached page.
	 */
	public static void loadHeldItems(ItemsHeldCallback callback) {
		WebFormAccountHandler.itemsHeldListener = callback;
		ItemsHeldRequest itemsHeldRequest =
				new ItemsHeldRequest(instance,
						(SearchOption) IlsProvider.getSession(), 1);
		itemsHeldRequest.sendPageRequest();
	}
	
	public static void loadPreviousHeldItems(ItemsHeldCallback callback) {
		if (itemsHeld == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeldListener = callback;
		ItemsHeldRequest itemsHeldRequest =
				new ItemsHeldRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemsHeld.getPrevPage());
		itemsHeldRequest.sendPageRequest();
	}
	
	public static void loadNextHeldItems(ItemsHeldCallback callback) {
		if (itemsHeld == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeldListener = callback;
		ItemsHeldRequest itemsHeldRequest =
				new ItemsHeldRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemsHeld.getNextPage());
		itemsHeldRequest.sendPageRequest();
	}
	
	/**
	 * Loans page the same way as held items and fees.
	 */
	public static void loadOutItems(ItemsOutCallback callback) {
		itemsOutListener = callback;
		ItemsOutRequest itemsOutRequest =
				new ItemsOutRequest(instance,
						(SearchOption) IlsProvider.getSession(), 1);
		itemsOutRequest.sendPageRequest();
	}
	
	public static void loadPreviousOutItems(ItemsOutCallback callback) {
		if (itemsOut == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOutListener = callback;
		ItemsOutRequest itemsOutRequest =
				new ItemsOutRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemsOut.getPrevPage());
		itemsOutRequest.sendPageRequest();
	}
	
	public static void loadNextOutItems(ItemsOutCallback callback) {
		if (itemsOut == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOutListener = callback;
		ItemsOutRequest itemsOutRequest =
				new ItemsOutRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemsOut.getNextPage());
		itemsOutRequest.sendPageRequest();
	}
	
	/**
	 * Builds the login URL from the parsed provider settings.
	 */
	public static String getAuthUrl() {
		return providerCredentials.buildAuthUrl();
	}
	
	/**
	 * Without a session it reports the must-be-logged-in string resource as a hold error and sends
	 * nothing; an empty pickup location falls back to the default branch.
	 */
	public static void placeHold(HoldCallback callback, String itemId, String pickupLocation) {
		if (IlsProvider.getSession() == null) {
			callback.onHoldError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
			return;
		}
		if (pickupLocation == null || pickupLocation.isEmpty()) {
			pickupLocation = providerCredentials.getDefaultBranchId();
		}
		WebFormAccountHandler.holdListener = callback;
		PlaceHoldRequest holdRequest =
				new PlaceHoldRequest(instance,
						(SearchOption) IlsProvider.getSession(), itemId, pickupLocation);
		holdRequest.submit();
	}
	
	/**
	 * True only when the URL starts with the redirect URL and contains an ampersand anywhere.
	 * Example: with redirect "r", "r#a=1&b=2" passes but "r#a=1" fails.
	 */
	public static boolean isAuthCallback(String url) {
		return (url.indexOf(providerCredentials.getRedirectUrl()) == 0) && url.contains("&");
	}
	
	// Reads the session identifiers from the parameters in the URL fragment
	public static void completeLogin(String url, LoginCallback callback) {
		if (url == null) {
			callback.onLoginError("unable to login.");
			return;
		}
		// Only the piece between the first and any second '#' is parsed.
		String[] urlPieces = url.split("#");
		// A URL without a fragment part is reported as a login error.
		if (urlPieces.length < 2) {
			callback.onLoginError("unable to login.");
			return;
		}
		String intermediateUrl = urlPieces[1];
		String[] queryPieces = intermediateUrl.split("&");
		Map<String, String> queryMap = new HashMap<String, String>();
		// Example: "access_token=t&principalID=p&flag" maps access_token to t, principalID to p
		// and flag to ""; "key=" also maps to "", and in "k=a=b" the value is a.
		for (String pair : queryPieces) {
			if (pair.contains("=")) {
				String[] parts = pair.split("=");
				queryMap.put(parts[0], parts.length > 1 ? parts[1] : "");
			} else {
				queryMap.put(pair, "");
			}
		}
		// Any access_token key that is present passes, even with an empty value; principalID and
		// principalIDNS may be absent and are then passed as null.
		if (queryMap.get("access_token") != null) {
			try {
				SearchOption session =
						new SearchOption(queryMap.get("principalID"), queryMap.get("principalIDNS"));
				IlsProvider.setSession(session);
				// The URL is saved only after the session has been set.
				PrefsStore.setAuthUrl(url);
				callback.onLoginSuccess();
				return;
			} catch (Exception e) { }
		}
		// Reached on a missing token or an exception; the two earlier URL errors return before
		// this point without clearing.
		PrefsStore.clearAuth();
		callback.onLoginError("unable to login.");
	}	
	
	@Override
	public void handleResponse(AlriTecRequest request, Bundle response) {
		// Request types with no case here return without any callback.
		switch(request.getRequestType()) {
			case SEARCH_REQUEST: {
				try {
					// The results are cached even when empty; a parse failure keeps the previous
					// results and reports no results.
					searchResults = new SearchResults(response, searchQuery);
					// An empty result list reports only the error.
					if (searchResults.getResults().size() == 0) {
						searchListener.onNoResults("");
						return;
					}
					searchListener.onItemsLoaded();
				} catch (Exception e) {
					searchListener.onNoResults("");
				}
				break;
			}
			case BIB_HOLDINGS_REQUEST: {
				try {
					// A parse failure reports the detail fail string resource instead of an empty
					// message.
					HoldingsList holdings = new HoldingsList(response);
					bibHoldingsListener.onBibHoldings(holdings.getHoldings());
				} catch (Exception e) {
					String failMessage = StacksApp.getInstance().getResources().getString(R.string.SEARCH_FAIL_MSG_DETAIL);
					bibHoldingsListener.onBibHoldingsError(failMessage);
				}
				break;
			}
			case ISBNS_RECORDS_REQUEST: {
				try {
					// Parsed with the last search query but kept local, so ISBN lookups leave the
					// cached search results untouched.
					SearchResults response2 =
							new SearchResults(response, searchQuery);
					// As with search, an empty result reports only the error.
					if (response2.getResults().size() == 0) {
						isbnsListener.onIsbnRecordsError("");
						return;
					}
					isbnsListener.onIsbnRecords(response2.getResults());
				} catch (Exception e) {
					isbnsListener.onIsbnRecordsError("");
				}
				break;
			}
			case ACCOUNT_FEES_REQUEST: {
				try {
					// The fee, loan and hold pages replace their cache only when parsing succeeds;
					// any exception, even one from the callback itself, reports an error with an
					// empty message.
					fees = new FinesPage(response);
					feesListener.onAccountFees(fees.getCharges(), fees.getFirstIndex(), fees.getLastIndex(), fees.getTotalCount());
				} catch (Exception e) {
					feesListener.onAccountFeesError("");
				}
				break;
			}
			case ITEMS_OUT_REQUEST: {
				try {
					itemsOut = new LoanStatus(response);
					itemsOutListener.onItemsOut(itemsOut.getLoanedItems(), itemsOut.getFirstIndex(), itemsOut.getLastIndex(), itemsOut.getLoanedCount());
				} catch (Exception e) {
					itemsOutListener.onItemsOutError("");
				}
				break;
			}
			case ITEM_RENEW: {
				try {
					RenewResponse renewResponse = new RenewResponse(response);
					// A missing due date counts as a failed renewal.
					if (renewResponse.getDueDate() == null) {
						itemRenewListener.onRenewError("");
						return;
					}
					itemRenewListener.onRenewSuccess(renewResponse.getDueDate());
				} catch (Exception e) {
					itemRenewListener.onRenewError("");
				}
				break;
			}
			case ITEM_RENEW_ALL: {
				try {
					RenewAllResponse renewResponse = new RenewAllResponse(response);
					// Example: 3 renewed with 1 problem gives onDetailsProgress(3, 1); 0 renewed
					// gives a failure message built from the problems; a parse failure gives the
					// default renewal failure message.
					if (renewResponse.getSuccessCount() > 0) {
						itemRenewAllListener.onDetailsProgress(renewResponse.getSuccessCount(), renewResponse.getProblemCount());
					} else {
						itemRenewAllListener.onDetailsLoaded(MessageFormatter.renewFailure(renewResponse.getProblems()));
					}
				} catch (Exception e) {
					itemRenewAllListener.onDetailsLoaded(MessageFormatter.defaultRenewFailure());
				}
				break;
			}
			case ITEMS_HELD_REQUEST: {
				try {
					itemsHeld = new RequestsPage(response);
					itemsHeldListener.onItemsHeld(itemsHeld.getRequests(), itemsHeld.getFirstIndex(), itemsHeld.getLastIndex(), itemsHeld.getTotalCount());
				} catch (Exception e) {
					itemsHeldListener.onItemsHeldError("");
				}
				break;
			}
			case HOLD_CANCEL_REQUEST: {
				try {
					CancelResponse cancelResponse = new CancelResponse(response);
					// A reply without a request id is a failed cancel; an exception passes its
					// message on.
					if (cancelResponse.getRequestId() == null) {
						holdCancelListener.onHoldCancelError("");
						return;
					}
					holdCancelListener.onHoldCancelSuccess("");
				} catch (Exception e) {
					holdCancelListener.onHoldCancelError(e.getMessage());
				}
				break;
			}
			case HOLD_REQUEST: {
				try {
					RequestItemResponse holdResponse = new RequestItemResponse(response);
					// A request id marks a placed hold, reported through onHoldEmpty with an empty
					// message; no id gives onHoldError("").
					if (holdResponse.getRequestId() == null) {
						holdListener.onHoldError("");
						return;
					}
					holdListener.onHoldEmpty("");
				} catch (Exception e) {
					holdListener.onHoldError(e.getMessage());
				}
				break;
			}
		}
	}

}
