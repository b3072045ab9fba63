/*
 * Acts as a single static gateway between the app's screens and the library system's requests.
 * Public static methods store the caller's callback and any search or login values in static
 * fields. They then start a request with the one shared instance as its listener. Responses come
 * back through onResult for searches and ISBN lookups, and through onResponse for everything else;
 * each is parsed and handed to the callback stored for that request type. Account calls need the
 * session token that login sets, and login runs in two steps: a login request, then an
 * account-info request. Parsed list responses are kept so the next and previous methods can page
 * through them locally.
 */
package account;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import app.catalog2.AvailabilityResponse;
import app.catalog2.CheckoutHistoryList;
import app.catalog2.CheckoutList;
import app.catalog2.DueDateInfo;
import app.catalog2.FaultDetails;
import app.catalog2.FaultInfo;
import app.catalog2.FeeList;
import app.catalog2.HoldList;
import app.catalog2.LibraryLinkInfo;
import app.catalog2.PatronInfo;
import app.catalog2.PolicyInfo;
import app.catalog2.PolicyList;
import app.catalog2.SearchResults;
import app.catalog2.SessionInfo;

import app.config.BranchRef;
import app.config.SearchResultsSource;

import app.init.BranchLookup;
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

import callback3.ResponseCallback;

import request.AccountFeesRequest;
import request.AccountInfoRequest;
import request.BaseRequest;
import request.BibHoldingsRequest;
import request.CancelHoldRequest;
import request.IsbnsRecordsRequest;
import request.ItemTypePolicyRequest;
import request.ItemsHeldRequest;
import request.ItemsOutRequest;
import request.LanguagePolicyRequest;
import request.LoginRequest;
import request.PlaceHoldRequest;
import request.ReadingHistoryRequest;
import request.RenewItemRequest;
import request.SearchRequest;
import request.SearchWithInfoRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

import listeners.ItemsCallback;

public class AccountManager implements ResponseCallback {
	
	/**
	 * Each request type has one callback slot, so a second call of the same kind made before the
	 * first response arrives replaces the first caller's callback.
	 */
	private static LoginCallback loginCallback;
	/**
	 * Set from a login response and set back to null by logout; every method that reads its token
	 * needs a completed login first.
	 */
	private static SessionInfo session;
	/**
	 * The only listener passed to every request, so all responses arrive at onResult or onResponse
	 * on this object.
	 */
	private static AccountManager instance = new AccountManager();
	/**
	 * Filled by loadCredentials; it supplies the default branch for holds and the pin used by
	 * loginWithCredentials.
	 */
	private static LibraryLinkInfo providerCredentials = null;
	private static BibHoldingsCallback bibHoldingsCallback;
	/**
	 * The last parsed list, kept for paging; the next and previous methods move through it without
	 * sending a new request.
	 */
	private static CheckoutList itemsOutResponse;
	private static ItemsOutCallback itemsOutCallback;
	private static RenewCallback renewCallback;
	private static HoldCallback holdCallback;
	private static ItemsHeldCallback itemsHeldCallback;
	private static HoldList itemsHeldResponse;
	private static ReadingHistoryCallback readingHistoryCallback;
	private static CheckoutHistoryList readingHistoryResponse;
	private static HoldCancelCallback holdCancelCallback;
	private static AccountFeesCallback accountFeesCallback;
	private static FeeList accountFeesResponse;
	private static IsbnRecordsCallback isbnCallback;
	private static SearchResults searchResult;
	/**
	 * Cache built by getFacets in this order: search types, item types, languages, then branches
	 * when any exist. applyFilter indexes into it by position.
	 */
	private static List<Object> facets = new ArrayList<Object>();
	private static String searchQuery;
	/**
	 * Kept from login so the account-info step can build the patron record with it.
	 */
	private static String loginPin;

	private static String languageFilter;
	private static String itemtypeFilter;
	private static String searchType;
	
	private static String libraryFilter;
	private static String pageSize;
	private static String sortOrder;
	/**
	 * Both stay null until their policy responses arrive after loadCredentials; a failed parse
	 * leaves the previous value.
	 */
	private static PolicyList itemtypePolicy = null;
	private static PolicyList languagePolicy = null;
	
	private static ItemsCallback searchCallback;
	/**
	 * Holds at most one map of the current filter values; applyFilter rebuilds it and a fresh
	 * search empties it.
	 */
	private static List<Map<String,String>> filterSelections = new ArrayList<Map<String,String>>();
	
	/**
	 * Resolved from app resources when the class loads, so the application instance must already
	 * exist by then.
	 */
	private static final String facetKeywordLabel = StacksApp.getInstance().getString(R.string.facet_category_keyword);
	private static final String locationLabel = StacksApp.getInstance().getString(R.string.RECORD_DETAILS_LOCATION_LABEL);
	private static final String languageLabel = StacksApp.getInstance().getString(R.string.RECORD_DETAILS_LANGUAGE_LABEL);
	private static final String formatLabel = StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL);
	
	/**
	 * Feature flags telling which ILS functions are supported.
	 */
	public static final Map<String, Boolean> ilsFeatures;
	static {
		// Insertion-ordered, so iteration follows the order listed here; the finished map is
		// wrapped read-only.
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>() { 
			{ 
				put("ILS_HAS_SEARCH", true);
				put("ILS_HAS_AUTHENTICATE", true);
				put("ILS_HAS_PATRON_DETAILS", true);
				put("ILS_HAS_PATRON_HOLDS", true);
				put("ILS_HAS_PATRON_CHECKOUT", true);
				put("ILS_HAS_PATRON_FEES", true);
				put("ILS_HAS_PATRON_HISTORY", true);
				put("ILS_CAN_PATRON_HOLD", true);
				put("ILS_CAN_RENEW_ALL_OUT", false);
				put("ILS_CAN_CANCEL_ALL", false);
			} 
		}; 
		ilsFeatures = Collections.unmodifiableMap(map); 
	} 
	
	/**
	 * Advances the cached checkout list and reports the new page without contacting the server.
	 * Before any fetch, it reports an error with an empty message.
	 */
	public static void itemsOutNext(ItemsOutCallback callback) {
		if (itemsOutResponse == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOutResponse.nextPage();
		callback.onItemsOut(itemsOutResponse.getCheckouts(), itemsOutResponse.getPageNumber(), itemsOutResponse.getLastPageNumber(), itemsOutResponse.getCount());
	}

	/**
	 * Requires a completed login; the parsed history arrives in onResponse and is cached there for
	 * paging.
	 */
	public static void fetchReadingHistory(ReadingHistoryCallback callback) {
		readingHistoryCallback = callback;
		new ReadingHistoryRequest(instance, session.getSessionToken()).execute();
	}
	
	public static void readingHistoryPrevious(ReadingHistoryCallback callback) {
		if (readingHistoryResponse == null) {
			callback.onReadingHistoryError("");
			return;
		}
		readingHistoryResponse.previousPage();
		callback.onReadingHistory(readingHistoryResponse.getHistory(), readingHistoryResponse.getPageNumber(), readingHistoryResponse.getLastPageNumber(), readingHistoryResponse.getCount());		
	}
	
	public static void readingHistoryNext(ReadingHistoryCallback callback) {
		if (readingHistoryResponse == null) {
			callback.onReadingHistoryError("");
			return;
		}
		readingHistoryResponse.nextPage();
		callback.onReadingHistory(readingHistoryResponse.getHistory(), readingHistoryResponse.getPageNumber(), readingHistoryResponse.getLastPageNumber(), readingHistoryResponse.getCount());		

	}
	
	/**
	 * Unlike the other account calls, this one checks for a session first. A null or empty branch
	 * falls back to the default branch in the provider credentials, which loadCredentials must
	 * have set.
	 */
	public static void holdItem(HoldCallback callback, String id, String libraryId) {
		if (session == null) {
			callback.onHoldError("You must be logged in to use this feature.");
			return;
		}
		holdCallback = callback;
		
		if (libraryId == null || libraryId.isEmpty()) {
			libraryId = providerCredentials.getDefaultBranchId();
		}
		
		new PlaceHoldRequest(instance, id, libraryId, null, session.getSessionToken()).execute();
	}
	
	/**
	 * Logs in using the user's name as the barcode and the pin override from the provider
	 * credentials.
	 */
	public static void loginWithCredentials(UserInfo userInfo, LoginCallback loginCallback) {
		login(userInfo.getName(), getProviderCredentials().getPinOverride(), loginCallback);
	}

	/**
	 * A missing providerCredentials key passes a null object to the constructor. Both policy
	 * requests start here and finish later in onResponse, so getFacets sees them only if they
	 * answered first.
	 */
	public static void loadCredentials(JSONObject obj) {
		providerCredentials = new LibraryLinkInfo(obj.optJSONObject("providerCredentials"));
		requestLanguagePolicy();
		requestItemTypePolicy();
	}
	
	private static void requestItemTypePolicy() {
		ItemTypePolicyRequest request = new ItemTypePolicyRequest(instance);
		request.execute();
	}

	private static void requestLanguagePolicy() {
		LanguagePolicyRequest request = new LanguagePolicyRequest(instance);
		request.execute();
	}

	/**
	 * Requires a completed login; key goes to the request unchanged, and the outcome arrives in
	 * the ITEM_RENEW branch of onResponse.
	 */
	public static void renewItem(RenewCallback callback, String key) {
		renewCallback = callback;
		RenewItemRequest request = new RenewItemRequest(instance, key, session.getSessionToken());
		request.execute();
	}

	/**
	 * Reruns the stored query with every filter, the sort and the page size reset to null, and
	 * forgets the saved selections.
	 */
	public static void searchFirstPage(ItemsCallback callback) {
		filterSelections.clear();
		runSearch(callback, searchQuery, null, null, null, null, null, null);
	}
		
	/**
	 * Applies the selected facet value and reruns the current search.
	 */
	public static void applyFilter(int category, int position, ItemsCallback callback) {
		
		// category picks the facet list as ordered by getFacets, and position picks the value
		// within it. For example, category 1 with position 0 sets itemtypeFilter to the first item
		// type value. An id that matches no branch leaves the filters unchanged but still reruns
		// the search.
		PolicyList policy = (PolicyList) facets.get(category);
		PolicyInfo info = policy.getItems().get(position);
		
		if (policy.getId().equals("searchType")) {
			searchType = info.getValue();
		} else if (policy.getId().equals("itemtypeFilter"))  {
			itemtypeFilter = info.getValue();
		} else if (policy.getId().equals("languageFilter")) {
			languageFilter = info.getValue();
		} else if (policy.getId().equals("libraryFilter")) {
			libraryFilter = info.getValue();
		}
		
		// Records the four filter values for getFilterSelections, then reruns the search keeping
		// the stored sort and page size.
		saveFilterSelections(searchType, itemtypeFilter, languageFilter, libraryFilter);
		runSearch(callback, searchQuery, itemtypeFilter, searchType, languageFilter, sortOrder, pageSize, libraryFilter);
	}

	/**
	 * Remembers the search parameters and starts a new search.
	 */
	public static void runSearch(ItemsCallback callback, String query, String itemtype, String sType, String language, String sort, String psize, String library) {
		// Every parameter, nulls included, is stored so that applyFilter and searchWithSort can
		// rerun the search with the other values kept. The result arrives through onResult.
		searchQuery = query;
		languageFilter = language;
		itemtypeFilter = itemtype;
		searchType = sType;
		sortOrder = sort;
		pageSize = psize;
		libraryFilter = library;
		searchCallback = callback;
		new SearchWithInfoRequest(instance,query, itemtype, sType, language, sort, psize, library).search();
	}

	/**
	 * Keeps the query and filters and changes only the sort and page size.
	 */
	public static void searchWithSort(String sort, String size, ItemsCallback callback) {
		runSearch(callback, searchQuery, itemtypeFilter, searchType, languageFilter, sort, size, libraryFilter);
	}
	
	/**
	 * Starts a fresh query with no filters, sort or page size.
	 */
	public static void searchWithQuery(String query, ItemsCallback callback) {
		runSearch(callback, query, null, null, null, null, null, null);		
		filterSelections.clear();
	}
	
	/**
	 * keywordFilter carries the search type and is stored under the searchType key.
	 */
	private static void saveFilterSelections(String keywordFilter, String itemtypeFilter, String
			languageFilter, String libraryFilter) {
		filterSelections.clear();
		Map<String, String> selections = new HashMap<String, String>();
		selections.put("searchType", keywordFilter);
		selections.put("libraryFilter", libraryFilter);
		selections.put("languageFilter", languageFilter);
		selections.put("itemtypeFilter", itemtypeFilter);
		filterSelections.add(selections);
	}

	/**
	 * Stores the callback and pin before sending; the rest of login continues in onResponse.
	 */
	public static void login(String barcode, String pin, LoginCallback loginCallback) {
		AccountManager.loginCallback = loginCallback;
		loginPin = pin;
		new LoginRequest(instance, barcode, pin).execute();
	}
	
	/**
	 * Requires a completed login; the outcome arrives in the hold-cancel branch of onResponse.
	 */
	public static void cancelHold(HoldCancelCallback callback, String holdId) {
		holdCancelCallback = callback;
		new CancelHoldRequest(instance, holdId, session.getSessionToken()).execute();
	}
	
	/**
	 * Clears only the session field; cached lists and the patron record held by IlsProvider stay
	 * as they are.
	 */
	public static void logout() {
		session = null;
	}
	
	public static void fetchAccountFees(AccountFeesCallback callback) {
		accountFeesCallback = callback;
		new AccountFeesRequest(instance, session.getSessionToken()).execute();
	}
	
	/**
	 * Works like itemsOutNext, but on the cached fee list and moving one page back.
	 */
	public static void accountFeesPrevious(AccountFeesCallback callback) {
		if (accountFeesResponse == null) {
			callback.onAccountFeesError("");
			return;
		}
		accountFeesResponse.previousPage();
		callback.onAccountFees(accountFeesResponse.getFees(), accountFeesResponse.getPageNumber(), accountFeesResponse.getLastPageNumber(), accountFeesResponse.getCount());		
	}
	
	public static void accountFeesNext(AccountFeesCallback callback) {
		if (accountFeesResponse == null) {
			callback.onAccountFeesError("");
			return;
		}
		accountFeesResponse.nextPage();
		callback.onAccountFees(accountFeesResponse.getFees(), accountFeesResponse.getPageNumber(), accountFeesResponse.getLastPageNumber(), accountFeesResponse.getCount());		
	}

	/**
	 * Always reports REST authentication.
	 */
	public static AccountSession.AuthMode getLoginType() {
		return AccountSession.AuthMode.REST_API_AUTH;
	}

	public static LibraryLinkInfo getProviderCredentials() {
		return providerCredentials;
	}

	public static String getDefaultBranchId() {
		return providerCredentials.getDefaultBranchId();
	}

	/**
	 * Needs no session; the holdings response arrives in onResponse.
	 */
	public static void fetchBibHoldings(BibHoldingsCallback callback, String id) {
		bibHoldingsCallback = callback;
		new BibHoldingsRequest(instance, id).execute();
	}
	
	public static void searchPreviousPage(ItemsCallback callback) {
		// Pages through the server-side query by its id; the result reaches, through onResult, the
		// callback stored by the last runSearch.
		new SearchWithInfoRequest(instance, searchResult.getQueryId(), searchResult.getPreviousPage(), searchResult.getResultCount()).search();
		
	}
	
	/**
	 * Called only from the login branch of onResponse, once a token exists.
	 */
	private static void fetchAccountSession() {
		new AccountInfoRequest(instance, session.getSessionToken()).execute();
	}

	public static void searchNextPage(ItemsCallback callback) {
		new SearchWithInfoRequest(instance, searchResult.getQueryId(), searchResult.getNextPage()
				, searchResult.getResultCount()).search();
	}

	/**
	 * Joins the first ISBN and at most 60 more with +or+ and drops the rest. For example, [a, b,
	 * c] gives a+or+b+or+c, and an empty list gives an empty query. The result comes back through
	 * onResult.
	 */
	public static void fetchIsbnRecords(List<String> isbns, IsbnRecordsCallback callback) {
		isbnCallback = callback;
		int i = 0;
		String query = "";
		boolean first = true;
		for (String isbn : isbns) {
			if (first) {
				query = isbn;
				first = false;
			} else if (i < 60) {
				query += "+or+" + isbn;
				i++;
			}
		}
		new IsbnsRecordsRequest(instance, query, null, null, null, null, null).search();
	}

	/**
	 * Builds the search facets on first use and caches them.
	 */
	public static List<Object> getFacets() {
		// Builds the list only while it is empty, then returns the same cached list. The item-type
		// and language entries are whatever policies were loaded at that moment, possibly null.
		if (facets == null || facets.size() <= 0) {
			
			PolicyList searchTypes = new PolicyList(facetKeywordLabel, "searchType");
			Iterator<Entry<String, String>> it = SearchRequest.SEARCH_TYPES.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String,String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				PolicyInfo item = new PolicyInfo(key, value, false);
				searchTypes.addItem(item);
			}
			facets.add(searchTypes);
			facets.add(itemtypePolicy);
			facets.add(languagePolicy);
			// The branch facet is added only when at least one branch account exists.
			if (!BranchLookup.getAccounts().isEmpty()) {
				PolicyList libraries = new PolicyList(locationLabel, "libraryFilter");
				for (BranchRef library : BranchLookup.getAccounts()) {
					String name = library.getBranchName();
					String id = library.getBranchId();
					PolicyInfo item = new PolicyInfo(name, id, false);
					libraries.addItem(item);
				}
				facets.add(libraries);
			}

		}
		return facets;
	}
	
	public static SearchResultsSource getSearchResult() {
		return searchResult;
	}

	public static String getResultsSummary() {
		return searchResult.getResultsSummary();
	}

	public static List<Map<String, String>> getFilterSelections() {
		return filterSelections;
	}

    /**
     * Reads back the patron record that the account-info step stored in IlsProvider.
     */
    private static PatronInfo getLibraryClient() {
        return (PatronInfo) IlsProvider.getSession();
    }


    /**
     * Requires a completed login; the parsed holds are cached in onResponse for paging.
     */
    public static void fetchItemsHeld(ItemsHeldCallback callback) {
		itemsHeldCallback = callback;
		new ItemsHeldRequest(instance, session.getSessionToken()).execute();
	}
	
	public static void itemsHeldPrevious(ItemsHeldCallback callback) {
		if (itemsHeldResponse == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeldResponse.previousPage();
		callback.onItemsHeld(itemsHeldResponse.getHolds(), itemsHeldResponse.getPageNumber(), itemsHeldResponse.getLastPageNumber(), itemsHeldResponse.getCount());
	}
	
	public static void itemsHeldNext(ItemsHeldCallback callback) {
		if (itemsHeldResponse == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeldResponse.nextPage();
		callback.onItemsHeld(itemsHeldResponse.getHolds(), itemsHeldResponse.getPageNumber(), itemsHeldResponse.getLastPageNumber(), itemsHeldResponse.getCount());
	}
	
	/**
	 * Requires a completed login; the parsed checkouts are cached in onResponse for itemsOutNext
	 * and itemsOutPrevious.
	 */
	public static void fetchItemsOutList(ItemsOutCallback callback) {
		itemsOutCallback = callback;
		new ItemsOutRequest(instance, session.getSessionToken()).execute();
	}
	
	public static void itemsOutPrevious(ItemsOutCallback callback) {
		if (itemsOutResponse == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOutResponse.previousPage();
		callback.onItemsOut(itemsOutResponse.getCheckouts(), itemsOutResponse.getPageNumber(), itemsOutResponse.getLastPageNumber(), itemsOutResponse.getCount());
	}

	@Override
	public void onResult(BaseRequest request, Object response) {
		// Search and ISBN lookups deliver already parsed objects here rather than bundles.
		if (request.getType() == BaseRequest.RequestType.SEARCH_WITH_INFO_REQUEST) {
			if (response == null) {
				searchCallback.onNoResults("");
				return;
			}
			// Replaces the result used by paging and getSearchResult and attaches the stored
			// query. The callback then pulls its data through getSearchResult.
			searchResult = (SearchResults) response;
			searchResult.setQuery(searchQuery);
			if (searchResult.getResults().size() == 0) {
				searchCallback.onNoResults("");
				return;
			}
			searchCallback.onItemsLoaded();
		} else if (request.getType() == BaseRequest.RequestType.ISBNS_RECORDS_REQUEST) {
			if (response == null) {
				isbnCallback.onIsbnRecordsError("");
				return;
			}
			// An empty list gets both calls: the records first, then the error.
			SearchResults result = (SearchResults) response;
			isbnCallback.onIsbnRecords(result.getResults());
			if (result.getResults().size() == 0) {
				isbnCallback.onIsbnRecordsError("");
			}	
		}
	}

	@Override
	public void onResponse(BaseRequest request, Bundle response) {
		// Every branch parses the bundle into a typed response whose null fault code means
		// success. The session-timed-out fault code clears the IlsProvider session and calls
		// onSessionTimeout. Any other fault passes on its fault string, and a parse exception
		// gives a fixed message.
		if (request.getType() == BaseRequest.RequestType.LOGIN_REQUEST) {
			try {
				// First login step: a token triggers the account-info request, whose response
				// completes the login in the next branch.
				session = new SessionInfo(response);
				if (session.getSessionToken() != null) {
					fetchAccountSession();
				} else {
					loginCallback.onLoginError("Login failed");
				}
			} catch (Exception e) {
				loginCallback.onLoginError("Login failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ACCOUNT_INFO_REQUEST) {
			try {
				// Second login step: the patron record is built with the pin kept by login and
				// stored in IlsProvider before its fault code is checked.
				IlsProvider.setSession(new PatronInfo(response, loginPin));
				if (getLibraryClient().getFaultCode() == null) {
					loginCallback.onLoginSuccess();
				} else {
					loginCallback.onLoginError(getLibraryClient().getFaultString());
				}
			} catch (Exception e) {
				loginCallback.onLoginError("Login failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.BIB_HOLDINGS_REQUEST) {
			try {
				AvailabilityResponse BibHoldings = new AvailabilityResponse(response);
				if (BibHoldings.getFaultCode() == null) {
					bibHoldingsCallback.onBibHoldings(BibHoldings.getTitles());
				} else {
					bibHoldingsCallback.onBibHoldingsError(BibHoldings.getFaultString());
				}
			} catch (Exception e) {
				bibHoldingsCallback.onBibHoldingsError("Request failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ITEMS_OUT_REQUEST) {
			try {
				// Stored before the fault check, so later paging works on whatever this response
				// held.
				itemsOutResponse = new CheckoutList(response);
				if (itemsOutResponse.getFaultCode() == null) {
					itemsOutCallback.onItemsOut(itemsOutResponse.getCheckouts(), itemsOutResponse.getPageNumber(), itemsOutResponse.getLastPageNumber(), itemsOutResponse.getCount());
				} else if (itemsOutResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					itemsOutCallback.onSessionTimeout();
				} else {
					itemsOutCallback.onItemsOutError(itemsOutResponse.getFaultString());
				}
			} catch (Exception e) {
				itemsOutCallback.onItemsOutError("Request failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ITEM_RENEW) {
			try {
				DueDateInfo renewResponse = new DueDateInfo(response);
				if (renewResponse.getFaultCode() == null) {
					renewCallback.onRenewSuccess(renewResponse.getDueDate());
				} else if (renewResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					renewCallback.onSessionTimeout();
				} else {
					renewCallback.onRenewError(renewResponse.getFaultString());
				}
			} catch (Exception e) {
				renewCallback.onRenewError("failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.HOLD_REQUEST) {
			// Read before parsing, so a parse failure can still report the localized message.
			String defaultFaultString = StacksApp.getInstance().getResources().getString(R.string.account_unable_to_place_hold);
			try {
				FaultDetails holdResponse = new FaultDetails(response);
				if (holdResponse.getFaultCode() == null) {
					// A fault-free hold response is reported through onHoldEmpty with an empty
					// string.
					holdCallback.onHoldEmpty("");
				} else if (holdResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					holdCallback.onSessionTimeout();
				} else {
					holdCallback.onHoldError(holdResponse.getFaultString());
				}
			} catch (Exception e) {
				holdCallback.onHoldError(defaultFaultString);
			}
		} else if (request.getType() == BaseRequest.RequestType.HOLD_CANCEL_REQUEST) {
			try {
				FaultInfo holdCancelResponse = new FaultInfo(response);
				if (holdCancelResponse.getFaultCode() == null) {
					holdCancelCallback.onHoldCancelSuccess("");
				} else if (holdCancelResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					holdCancelCallback.onSessionTimeout();
				} else {
					holdCancelCallback.onHoldCancelError(holdCancelResponse.getFaultString());
				}
			} catch (Exception e) {
				holdCancelCallback.onHoldCancelError("failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ITEMS_HELD_REQUEST) {
			try {
				itemsHeldResponse = new HoldList(response);
				if (itemsHeldResponse.getFaultCode() == null) {
					itemsHeldCallback.onItemsHeld(itemsHeldResponse.getHolds(), itemsHeldResponse.getPageNumber(), itemsHeldResponse.getLastPageNumber(), itemsHeldResponse.getCount());
				} else if (itemsHeldResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					itemsHeldCallback.onSessionTimeout();
				} else {
					itemsHeldCallback.onItemsHeldError(itemsHeldResponse.getFaultString());
				}
			} catch (Exception e) {
				itemsHeldCallback.onItemsHeldError("Request failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.READING_HISTORY_REQUEST) {
			try {
				readingHistoryResponse = new CheckoutHistoryList(response);
				if (readingHistoryResponse.getFaultCode() == null) {
					readingHistoryCallback.onReadingHistory(readingHistoryResponse.getHistory(), readingHistoryResponse.getPageNumber(), readingHistoryResponse.getLastPageNumber(), readingHistoryResponse.getCount());
				} else if (readingHistoryResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					readingHistoryCallback.onSessionTimeout();
				} else {
					readingHistoryCallback.onReadingHistoryError(readingHistoryResponse.getFaultString());
				}
			} catch (Exception e) {
				readingHistoryCallback.onReadingHistoryError("failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ACCOUNT_FEES_REQUEST) {
			try {
				accountFeesResponse = new FeeList(response);
				if (accountFeesResponse.getFaultCode() == null) {
					accountFeesCallback.onAccountFees(accountFeesResponse.getFees(), accountFeesResponse.getPageNumber(), accountFeesResponse.getLastPageNumber(), accountFeesResponse.getCount());
				} else if (accountFeesResponse.getFaultCode().equals("com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut")) {
					IlsProvider.clearSession();
					accountFeesCallback.onSessionTimeout();
				} else {
					accountFeesCallback.onAccountFeesError(accountFeesResponse.getFaultString());
				}
			} catch (Exception e) {
				accountFeesCallback.onAccountFeesError("failed");
			}
		} else if (request.getType() == BaseRequest.RequestType.ITEM_TYPE_POLICY_REQUEST) {
			try {
				itemtypePolicy = new PolicyList(response, formatLabel, "itemtypeFilter");
			} catch (Exception e) {
				//ignore.
			}
		} else if (request.getType() == BaseRequest.RequestType.LANGUAGE_POLICY_REQUEST) {
			try {
				languagePolicy = new PolicyList(response, languageLabel, "languageFilter");
			} catch (Exception e) {
				//ignore.
			}
		}
		
	}

}
