/*
 * Routes library-account and catalog operations through static methods. Each public call stores
 * its callback, and sometimes its inputs, in a static field, then starts a request with the shared
 * singleton as listener. onResult dispatches on the request type and builds a page or response
 * object from the returned Bundle. It keeps pageable results (checkouts, holds, fees, reading
 * history, search) in static fields and reports to the stored callback. Each kind of operation has
 * one callback slot, so a second call of that kind before the first reply replaces the callback
 * that reply will reach. Paging for checkouts, holds and fees moves inside the stored page object,
 * while history and search paging send new requests.
 */
package app.ils2;

import android.content.Context;
import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.request.ApiRequest;
import api.request.ApiRequest.RequestType;
import api.request.AccountFeesRequest;
import api.request.BibHoldingsRequest;
import api.request.HoldCancelAllRequest;
import api.request.HoldCancelRequest;
import api.request.IsbnRecordsRequest;
import api.request.ItemRenewAllRequest;
import api.request.ItemsHeldRequest;
import api.request.ItemsOutRequest;
import api.request.LoginRequest;
import api.request.PlaceHoldRequest;
import api.request.ReadingHistoryRequest;
import api.request.RenewItemRequest;
import api.request.SearchRequest;
import app.account4.AccountFeesPage;
import app.account4.CancelHoldErrorParser;
import app.account4.DigitalAccessInfo;
import app.account4.FacetOption;
import app.account4.HoldCancelResponse;
import app.account4.ItemRenewResponse;
import app.account4.Patron;
import app.account4.PatronCheckoutsPage;
import app.account4.PatronHoldsPage;
import app.account4.ReadingHistoryPage;
import app.account4.RenewResponse;
import app.account4.ResultList;
import app.account4.SearchResultsPage;
import app.account4.VolumeHoldingsReply;
import app.config.ItemList;
import app.config.SearchResultsSource;
import app.ils.IlsProvider;
import app.init.MessageFormatter;
import app.network.ResultListener;
import account.AccountSession;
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
import listeners.ItemsCallback;

public class IlsManager implements ResultListener {

	/**
	 * Last search page, set only in onResult for a search reply. It stays null until a search
	 * reply parses, yet searchNextPage, searchPreviousPage and getResultsSummary dereference it.
	 */
	private static SearchResultsPage searchResult;
	private static ItemsCallback searchCallback;
	private static LoginCallback loginCallback;
	private static RenewCallback renewCallback;
	private static DetailsCallback renewAllCallback;
	private static ItemsOutCallback itemsOutCallback;
	private static PatronCheckoutsPage itemsOutData;
	private static ItemsHeldCallback itemsHeldCallback;
	private static PatronHoldsPage itemsHeldData;
	private static BibHoldingsCallback bibCallback;
	private static ReadingHistoryCallback historyCallback;
	private static ReadingHistoryPage historyData;
	private static AccountFeesCallback feesCallback;
	private static AccountFeesPage feesData;
	private static HoldCancelCallback holdCancelCallback;
	private static SearchCallback cancelAllCallback;
	private static IsbnRecordsCallback isbnCallback;
	/**
	 * Last query passed to search. Paging, selectFacet and reloadSearch reuse it, and onResult
	 * hands it to every SearchResultsPage it builds, including ISBN replies.
	 */
	private static String searchQuery;
	/**
	 * Held from login until the login reply arrives, when onResult passes both into the new
	 * Patron.
	 */
	private static String loginKey;
	private static String loginId;
	/**
	 * The last format, sort and type filters given to search. selectFacet overwrites one of them
	 * and keeps the other two.
	 */
	private static String formatFilter;
	private static String sortOrder;
	private static String typeFilter;





	/**
	 * The single listener handed to every request, so that all replies arrive in onResult.
	 */
	private static IlsManager instance = new IlsManager();
	/**
	 * Stays null until loadProviderCredentials runs. getDefaultBranchId and requestHold
	 * dereference it.
	 */
	private static DigitalAccessInfo providerCredentials = null;



	/**
	 * The callback and credentials are stored before the request starts, because onResult reads
	 * them to build the session.
	 */
	public static void login(String netId, String pin, LoginCallback callback) {
		loginCallback = callback;
		loginKey = pin;
		loginId = netId;
		new LoginRequest(instance, netId, pin).execute();
	}

	/**
	 * The reply is reported through the SearchCallback progress method, with success and failure
	 * counts.
	 */
	public static void cancelAllHolds(SearchCallback callback) {
		cancelAllCallback = callback;
		new HoldCancelAllRequest(instance, getPatron()).execute();
	}

	public static void cancelHold(HoldCancelCallback callback, String itemId) {
		holdCancelCallback = callback;
		new HoldCancelRequest(instance, getPatron(), itemId).execute();
	}

	public static void loadFees(AccountFeesCallback callback) {
		feesCallback = callback;
		new AccountFeesRequest(instance, getPatron()).execute();
	}

	/**
	 * Pages locally in the stored fees without a network call. The callback passed here is used
	 * directly and not stored. If no fees were loaded yet, it reports an error with an empty
	 * message.
	 */
	public static void feesPreviousPage(AccountFeesCallback callback) {
		if (feesData == null)
			callback.onAccountFeesError("");
		else {
			feesData.previousPage();
			callback.onAccountFees(feesData.getPageItems(), feesData.getPageStart(), feesData.getPageEnd(), feesData.getCount());
		}
	}

	public static void feesNextPage(AccountFeesCallback callback) {
		if (feesData == null)
			callback.onAccountFeesError("");
		else {
			feesData.nextPage();
			callback.onAccountFees(feesData.getPageItems(), feesData.getPageStart(), feesData.getPageEnd(), feesData.getCount());
		}
	}

	/**
	 * No patron is sent; holdings are looked up by item id alone.
	 */
	public static void loadBibHoldings(BibHoldingsCallback callback, String itemId) {
		bibCallback = callback; 
		
		new BibHoldingsRequest(instance,  itemId).execute();
	}
	/**
	 * The mode is fixed and does not depend on any stored state.
	 */
	public static AccountSession.AuthMode getAuthMode() {
		return AccountSession.AuthMode.REST_API_AUTH;
	}

	public static DigitalAccessInfo getProviderCredentials() {
		return providerCredentials;
	}

	public static String getDefaultBranchId() {
		return providerCredentials.getDefaultBranchId();
	}

	/**
	 * Unlike fees paging, this sends a new request for the page number that historyData reports.
	 * The reply replaces historyData in onResult.
	 */
	public static void loadHistoryNext(ReadingHistoryCallback callback) {
		if (historyData == null)
			callback.onReadingHistoryError("");
		else {
			historyCallback = callback;
			new ReadingHistoryRequest(instance, getPatron(), historyData.getNextPage()).loadReadingHistory();
		}
	}

	public static void loadHistoryPrevious(ReadingHistoryCallback callback) {
		if (historyData == null)
			callback.onReadingHistoryError("");
		else {
			historyCallback = callback;
			new ReadingHistoryRequest(instance, getPatron(), historyData.getPreviousPage()).loadReadingHistory();
		}
	}

	/**
	 * The login check comes first. A null or empty locId falls back to the default branch. The
	 * callback goes straight to the hold request, so no static slot is used, and the volume-hold
	 * setting comes from the provider credentials.
	 */
	public static void requestHold(HoldCallback callback, String bibId, String locId, Context mContext) {
		if (getPatron() == null) {
			callback.onHoldError("You must be logged in to use this feature.");
		} else {
			if (locId == null || locId.isEmpty())
				locId = providerCredentials.getDefaultBranchId();
			new PlaceHoldRequest(instance, callback, getPatron(), bibId, locId, mContext, providerCredentials.getVolumeHold()).submitHold();
		}
	}

	public static void loadProviderCredentials(JSONObject result) {
		// Reads only the nested "providerCredentials" object of the given JSON.
		providerCredentials = new DigitalAccessInfo(result.optJSONObject("providerCredentials"));
	}

	/**
	 * Reruns the stored query and filters with the page number that the current searchResult
	 * reports as next.
	 */
	public static void searchNextPage(ItemsCallback callback) {
		search(searchQuery, sortOrder, typeFilter, formatFilter, callback, searchResult.nextPage());
	}

	public static void searchPreviousPage(ItemsCallback callback) {
		search(searchQuery, sortOrder, typeFilter, formatFilter, callback, searchResult.previousPage());
	}

	/**
	 * Moves inside the stored checkouts page and reports the new slice with its start, end and
	 * total count. Nothing is fetched.
	 */
	public static void loadPreviousItemsOut(ItemsOutCallback callback) {
		if (itemsOutData == null)
			callback.onItemsOutError("");
		else {
			itemsOutData.previousPage();
			callback.onItemsOut(itemsOutData.getPageItems(), itemsOutData.getStartIndex(), itemsOutData.getEndIndex(), itemsOutData.getCount());
		}
	}

	public static void loadNextItemsOut(ItemsOutCallback callback) {
		if (itemsOutData == null)
			callback.onItemsOutError("");
		else {
			itemsOutData.nextPage();
			callback.onItemsOut(itemsOutData.getPageItems(), itemsOutData.getStartIndex(), itemsOutData.getEndIndex(), itemsOutData.getCount());
		}
	}

	public static void heldPreviousPage(ItemsHeldCallback callback) {
		if (itemsHeldData == null)
			callback.onItemsHeldError("");
		else {
			itemsHeldData.previousPage();
			callback.onItemsHeld(itemsHeldData.getPageItems(), itemsHeldData.getStartIndex(), itemsHeldData.getEndIndex(), itemsHeldData.getCount());
		}
	}

	public static void heldNextPage(ItemsHeldCallback callback) {
		if (itemsHeldData == null)
			callback.onItemsHeldError("");
		else {
			itemsHeldData.nextPage();
			callback.onItemsHeld(itemsHeldData.getPageItems(), itemsHeldData.getStartIndex(), itemsHeldData.getEndIndex(), itemsHeldData.getCount());
		}
	}

	/**
	 * Casts the shared session to Patron. requestHold treats null here as "not logged in".
	 */
	private static Patron getPatron() {
		return (Patron) IlsProvider.getSession();
	}

	// Joins the non-empty ISBNs into one "+OR+ISBN=" query
	public static void loadIsbnRecords(List<String> isbns,  IsbnRecordsCallback callback) {
		isbnCallback = callback;
		boolean firstTerm = true;
		// This local shadows the static searchQuery, so the ISBN query is not stored for paging.
		// For example, ["111", "", "222"] gives "111+OR+ISBN=222".
		String searchQuery = "";
		for (String item : isbns) {
			if (item.isEmpty())
				continue;
			if (firstTerm) {
				searchQuery += item;
				firstTerm = false;
			} else
				searchQuery += "+OR+ISBN=" + item;
		}
		new IsbnRecordsRequest(instance, searchQuery, null, null, 1).search(); 
	}

	/**
	 * The reply is parsed into itemsHeldData, which heldNextPage and heldPreviousPage then page
	 * through locally.
	 */
	public static void loadItemsHeld(ItemsHeldCallback callback) {
		itemsHeldCallback = callback;
		new ItemsHeldRequest(instance, getPatron()).loadHolds();
	}
	/**
	 * Always starts reading history at page 1. Later pages go through loadHistoryNext and
	 * loadHistoryPrevious.
	 */
	public static void loadReadingHistory(ReadingHistoryCallback callback) {
		historyCallback = callback;
		new ReadingHistoryRequest(instance, getPatron(), 1).loadReadingHistory();
	}

	public static void loadItemsOut(ItemsOutCallback callback) {
		itemsOutCallback = callback;
		new ItemsOutRequest(instance,  getPatron()).loadItemsOut();
	}

	/**
	 * Fixed capability flags, all ten set to true. LinkedHashMap keeps the insertion order, and
	 * the wrapper rejects changes.
	 */
	public static final Map<String, Boolean> ilsFeatures = 
			Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>(){				
				{
					put("ILS_HAS_SEARCH", true); 
					put("ILS_HAS_AUTHENTICATE", true);
					put("ILS_HAS_PATRON_DETAILS", true);
					put("ILS_HAS_PATRON_HOLDS", true);					
					put("ILS_HAS_PATRON_CHECKOUT", true);
					put("ILS_HAS_PATRON_FEES", true);
					put("ILS_HAS_PATRON_HISTORY", true);					
					put("ILS_CAN_PATRON_HOLD", true);					
					put("ILS_CAN_RENEW_ALL_OUT", true);
					put("ILS_CAN_CANCEL_ALL", true);
				}});




	/**
	 * The outcome is decided in onResult from the RenewResponse override flag.
	 */
	public static void renewItem(RenewCallback callback, String itemId) {
		renewCallback = callback;
		new RenewItemRequest(instance, getPatron(), itemId).renew();
	}

	/**
	 * The reply reaches a DetailsCallback, as either a progress count or a formatted failure
	 * message.
	 */
	public static void renewAllItems(DetailsCallback callback) {
		renewAllCallback = callback;
		new ItemRenewAllRequest(instance, getPatron()).renew();
	}



	/**
	 * Filled lazily by getFacetGroups. selectFacet indexes it directly, so getFacetGroups must
	 * have run first.
	 */
	private static List<Object> facetGroups = new ArrayList<Object>();

	/**
	 * Holds at most one map of the last type, sort and format choice. saveFacetState replaces it,
	 * and reloadSearch and searchFresh empty it.
	 */
	private static List<Map<String, String>> facetSelections = new ArrayList<Map<String, String>>();

	/**
	 * Labels come from string resources, and options come from the SearchRequest maps in their
	 * iteration order. The ids "type", "sort" and "format" are what selectFacet checks.
	 */
	public static List<Object> getFacetGroups(){
		// Groups are built once, in type, sort, format order; selectFacet depends on this order
		// when it uses index i.
		if (facetGroups == null || facetGroups.size() <=0)
		{
			String strFacet_category_keyword = StacksApp.getInstance().getString(R.string.facet_category_keyword);
			String strFacet_category_order_by = StacksApp.getInstance().getString(R.string.facet_category_order_by);
			String strFacet_category_format = StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL);

			ItemList<FacetOption> typesFacets = new ResultList(strFacet_category_keyword, "type");
			ItemList<FacetOption> sortsFacets = new ResultList(strFacet_category_order_by, "sort");
			ItemList<FacetOption> formatsFacets = new ResultList(strFacet_category_format, "format");

			for (Map.Entry<String, String> entry : SearchRequest.searchIndexMap.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				typesFacets.addItem(new FacetOption(name, value));
			}
			facetGroups.add(typesFacets);

			for (Map.Entry<String, String> entry : SearchRequest.sortMap.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				sortsFacets.addItem(new FacetOption(name, value));
			}
			facetGroups.add(sortsFacets);

			for (Map.Entry<String, String> entry : SearchRequest.mediaTypeMap.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				formatsFacets.addItem(new FacetOption(name, value));
			}
			facetGroups.add(formatsFacets);
		}
		return facetGroups;
	}

	/**
	 * i selects the group and j the option within it. For example, i = 1 and j = 0 sets sortOrder
	 * to the value of the first sort option. The other two filters keep their previous values. The
	 * choice is saved and the search restarts at page 1. An unknown group id changes no filter.
	 */
	public static void selectFacet(int i, int j, ItemsCallback callback) {

        ResultList selectedFacet = (ResultList)facetGroups.get(i);
        FacetOption selectedItem = selectedFacet.getItems().get(j);

        if (selectedFacet.getId().equals("type"))
			typeFilter = selectedItem.getValue();
		else if (selectedFacet.getId().equals("sort"))
			sortOrder = selectedItem.getValue();
		else if (selectedFacet.getId().equals("format"))
			formatFilter = selectedItem.getValue();

		saveFacetState(typeFilter, sortOrder, formatFilter);

		search(searchQuery, sortOrder, typeFilter, formatFilter, callback, 1);
	}

	public static void search(String query, String sort, String type, String format,
							  ItemsCallback callback, int page) {
		// A leading boolean operator word is dropped from the query
		String[] searchParts = query.split(" ");
		// Matching ignores case and needs at least two words. "and cats" becomes "cats", but a
		// lone "and" is kept. query must be non-null, because split is called on it.
		if (searchParts.length > 1 && (searchParts[0].toLowerCase().equals("all") || searchParts[0].toLowerCase().equals("and")
									  || searchParts[0].toLowerCase().equals("or") || searchParts[0].toLowerCase().equals("not")))
			query = query.substring(searchParts[0].length() + 1);

		// These are stored before the request starts, so that paging, selectFacet and onResult see
		// the same inputs.
		searchQuery = query;
		formatFilter = format;
		sortOrder = sort;
		typeFilter = type;
		searchCallback = callback;
		new SearchRequest(instance, query, sort, type, format, page).search();


	}

	/**
	 * Drops the facet choices and reruns the last query with no filters, from page 1.
	 */
	public static void reloadSearch(ItemsCallback callback) {
        facetSelections.clear();
		search(searchQuery, null, null, null, callback, 1);
	}

    public static void searchFresh(String query, ItemsCallback callback) {

        // Starts a new query with no filters at page 1, then empties the saved facet choices.
        search(query, null, null, null, callback, 1);
        facetSelections.clear();

	}

	private static void saveFacetState(String type, String sort, String format) {

    	// Clearing first keeps the list at a single entry. Null filter values are stored as they
    	// are.
    	facetSelections.clear();
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("type", type);
		values.put("sort", sort);
		values.put("format", format);
		facetSelections.add(values);
	}


	/**
	 * Dereferences searchResult, so a search reply must already have parsed.
	 */
	public static String getResultsSummary(){
		return searchResult.getResultsSummary();
	}

	public static List<Map<String, String>> getFacetSelections(){
		return facetSelections;
	}

	public static SearchResultsSource getSearchResult(){
		return searchResult;
	}

	@Override
	public void onResult(ApiRequest request, Bundle result) {
		// Any exception, including a failed parse, is reported as no results with an empty
		// message, just as an empty list is.
		if(request.getType() == RequestType.SEARCH_REQUEST) {
			try {
				searchResult = new SearchResultsPage(result, searchQuery);
				if(searchResult.getResults().size() ==0)
					searchCallback.onNoResults("");
				else
					searchCallback.onItemsLoaded();
			} catch (Exception ex) {
				searchCallback.onNoResults("");
			}
		}
		// This starts a new if chain. Each request has one type, so at most one branch below runs.
		if(request.getType() == RequestType.ISBNS_RECORDS_REQUEST) {
			try {
				// Uses the static searchQuery, which holds the last text search, not the ISBN
				// query. The static searchResult is left alone, so ISBN lookups do not disturb
				// search paging.
				SearchResultsPage searchResult = new SearchResultsPage(result,  searchQuery);
				if(searchResult.getResults().size() ==0)
					isbnCallback.onIsbnRecordsError("");
				else
					isbnCallback.onIsbnRecords(searchResult.getResults());
			} catch (Exception ex) {
				isbnCallback.onIsbnRecordsError("");
			}
		}
		else if (request.getType() == RequestType.LOGIN_REQUEST) {
			try {
				// The session is set before the validity check so that getPatron can read it. If
				// the patron is invalid, the session is cleared again.
				IlsProvider.setSession(new Patron(result, loginId, loginKey));
                if (getPatron().isValidPatron())
					loginCallback.onLoginSuccess();
                else {
					IlsProvider.clearSession();
                    loginCallback.onLoginError("");
                }
			} catch (Exception ex) {
				loginCallback.onLoginError("");
			}
		} else if(request.getType() == RequestType.ITEMS_OUT_REQUEST) {
			try {
				itemsOutData = new PatronCheckoutsPage(result);
				itemsOutCallback.onItemsOut(itemsOutData.getPageItems(), itemsOutData.getStartIndex(), itemsOutData.getEndIndex(), itemsOutData.getCount());
			} catch (Exception ex) {
                itemsOutCallback.onItemsOutError("");
			}
		} else if(request.getType() == RequestType.ITEM_RENEW_REQUEST) {
			try {
				RenewResponse renewResult = new RenewResponse(result);
				// Renewal counts as a success only when the override flag is true. Otherwise the
				// reply's error description is passed on.
				if (renewResult.getAllowOverride())
					renewCallback.onRenewSuccess("");
				else
					renewCallback.onRenewError(renewResult.getErrorDesc());
			} catch (Exception ex) {
				renewCallback.onRenewError("");
			}
		} else if (request.getType() == RequestType.ITEM_RENEW_ALL_REQUEST) {
			try {
				ItemRenewResponse renewAllResult = new ItemRenewResponse(result);
				// Progress is reported only if at least one item renewed; with none, the formatted
				// error message is sent instead.
				// The second count is the number of blocked items.
				if (renewAllResult.getDueDateCount() > 0)
					renewAllCallback.onDetailsProgress(renewAllResult.getDueDateCount(), renewAllResult.getRenewedCount());
				else renewAllCallback.onDetailsLoaded(MessageFormatter.renewFailure(renewAllResult.getErrorMessages()));
			} catch (Exception ex) {
				renewAllCallback.onDetailsLoaded(MessageFormatter.defaultRenewFailure());
			}
		} else if (request.getType() == RequestType.HOLD_CANCEL_REQUEST) {
			try {
				// Building the parser is the check itself: if the constructor throws, the cancel
				// failed and the exception's message becomes the error text. The object is not
				// kept.
				new CancelHoldErrorParser(result);
				holdCancelCallback.onHoldCancelSuccess("");
			} catch (Exception ex) {
				holdCancelCallback.onHoldCancelError(ex.getMessage());
			}
		} else if (request.getType() == RequestType.HOLD_CANCEL_ALL_REQUEST) {
			try {
				HoldCancelResponse savedCancelAllResult = new HoldCancelResponse(result);
				// Any successes are reported as progress with the success and failure counts. Zero
				// successes is reported as an error.
				if (savedCancelAllResult.getSuccessCount() > 0)
					cancelAllCallback.onSearchProgress(savedCancelAllResult.getSuccessCount(), savedCancelAllResult.getFailureCount());
				else cancelAllCallback.onSearchError("");
			} catch (Exception ex) {
				cancelAllCallback.onSearchError("");
			}
		} else if(request.getType() == RequestType.ITEMS_HELD_REQUEST) {
			try {
				// Stored so that heldNextPage and heldPreviousPage can page through it locally.
				itemsHeldData = new PatronHoldsPage(result);
				itemsHeldCallback.onItemsHeld(itemsHeldData.getPageItems(), itemsHeldData.getStartIndex(), itemsHeldData.getEndIndex(), itemsHeldData.getCount());
			} catch (Exception ex) {
				itemsHeldCallback.onItemsHeldError("");
			}
		} else if(request.getType() == RequestType.BIB_HOLDINGS_REQUEST) {
			try {
				VolumeHoldingsReply bibResult =   new VolumeHoldingsReply(result);
				// The callback receives only the holding groups.
				bibCallback.onBibHoldings(bibResult.getGroups());
			} catch (Exception ex) {
				bibCallback.onBibHoldingsError("");
			}
		} else if (request.getType()== RequestType.READING_HISTORY_REQUEST) {
			try {
				// Replaces the stored history, so the next and previous page numbers come from
				// this reply.
				historyData = new ReadingHistoryPage(result);
				historyCallback.onReadingHistory(historyData.getEntries(), historyData.getStart(), historyData.getEnd(), historyData.getTotalCount());
			} catch (Exception ex) {
				historyCallback.onReadingHistoryError("");
			}
		} else if (request.getType()== RequestType.ACCOUNT_FEES_REQUEST) {

			try {
				// Stored so that feesNextPage and feesPreviousPage can page locally.
				feesData = new AccountFeesPage(result);
				feesCallback.onAccountFees(feesData.getPageItems(),  feesData.getPageStart(), feesData.getPageEnd(), feesData.getCount());
			} catch (Exception ex) {
				feesCallback.onAccountFeesError("");
			}
		}
	}

}
