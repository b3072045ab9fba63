/*
 * Keeps a library catalog session in static fields and sends each network reply back to the caller
 * that started it. Public static methods store the caller's callback in a field for that
 * operation, then start a request with owner as its ResponseCallback. onResponse switches on the
 * request type, builds the matching reply object and calls the stored callback. Account actions
 * send the loginSession set by a LOGIN_REQUEST reply and cleared by logout. Search state lives on
 * between calls, so facet choices and paging reuse the last query. Each callback field holds one
 * caller, so a second request of a kind sent before the first reply sends both replies to the
 * newer caller.
 */
package app.session;

import android.os.Bundle;

import app.catalog.AuthRequest;
import app.catalog.AuthToken;
import app.catalog.CancelResponse;
import app.catalog.CheckoutResponse;
import app.catalog.CheckoutsPage;
import app.catalog.ContentLinkResponse;
import app.catalog.FacetGroup;
import app.catalog.FacetValue;
import app.catalog.HoldResponse;
import app.catalog.HoldsPage;
import app.catalog.LibraryAccountResponse;
import app.catalog.LibraryConfig;
import app.catalog.SearchResults;
import app.catalog.SearchUrlBuilder;

import app.config.ItemList;
import app.config.SearchResultsSource;

import ebook.EbookFacade;

import listeners.ItemsCallback;

import app.callbacks.CheckoutCallback;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;
import callbacks.LoginCallback;

import app.request2.ApiRequest;
import app.request2.ApiRequest.RequestType;
import app.request2.CheckoutCancelRequest;
import app.request2.ContentLinkRequest;
import app.request2.HoldCancelRequest;
import app.request2.HoldPlaceRequest;
import app.request2.IsbnsRecordsRequest;
import app.request2.ItemCheckoutRequest;
import app.request2.ItemListHandler;
import app.request2.ItemsHeldRequest;
import app.request2.ItemsOutRequest;
import app.request2.LibraryAccountRequest;
import app.request2.LoginRequest;
import app.request2.RenewRequest;
import app.request2.TokenRequest;

import callback3.ResponseCallback;

import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.RenewCallback;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import library.holds.BaseLoan;

import org.json.JSONObject;

public class LibrarySession implements ResponseCallback {

	/**
	 * Every request is built with this object as its response target, so all replies arrive in
	 * onResponse. All state is static, so the instance that handles a reply does not matter.
	 */
	public static LibrarySession owner = new LibrarySession();
	
	/**
	 * Created lazily by getInstance and separate from owner; both read the same static state.
	 */
	private static LibrarySession instance;
	private static LibraryConfig providerCredentials = null;
	/**
	 * The builder behind every catalog search. search and resetSearch call reset() on it, while
	 * selectFacet and the paging methods change only some parts and keep the rest. This includes
	 * the ItemsCallback set through collection(), which the SEARCH_REQUEST branch uses to report
	 * results.
	 */
	private static SearchUrlBuilder searchQuery = new SearchUrlBuilder();
	/**
	 * Last parsed search reply, set only in the SEARCH_REQUEST branch; loadNextPage,
	 * loadPreviousPage and getResultsTitle read it, so they need a search reply to have arrived
	 * first.
	 */
	private static SearchResults searchResults;

	/**
	 * Cached so that prevItemsOutPage and nextItemsOutPage can page without sending a new request.
	 */
	private static CheckoutsPage itemsOutResponse;
	private static ItemsOutCallback itemsOutCallback;
	private static CheckoutCallback checkoutCallback;
	private static ContentLinkCallback contentLinkCallback;
	private static CheckoutCancelCallback checkoutCancelCallback;

	private static HoldsPage itemsHeldResponse;
	private static ItemsHeldCallback itemsHeldCallback;
	private static HoldCancelCallback holdCancelCallback;
	private static HoldCallback holdCallback;
	private static RenewCallback renewCallback;


	/**
	 * Holds FacetGroup objects typed as Object; selectFacet casts by index, so its indexes must
	 * come from the list getFacets last built.
	 */
	private static List<Object> facets = new ArrayList<Object>();
	/**
	 * One single-entry map per facet group, from group name to chosen option value;
	 * updateFacetSelection keeps at most one map per group name.
	 */
	private static List<Map<String, String>> facetSelections = new ArrayList<Map<String, String>>();
	private static LoginCallback loginListener;
	private static IsbnRecordsCallback isbnCallback;
	private static SearchUrlBuilder isbnQuery;
	private static AuthToken loginSession;
	private static AuthToken appToken;
	private static String username;
	/**
	 * Set from the library account reply; null until that reply parses.
	 */
	private static String collectionToken;

	/**
	 * Resolved once, when the class loads, from the app's resources, so the app instance must
	 * exist before this class is first touched.
	 */
	private static final String formatsLabel = StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL);
	private static final String sortLabel = StacksApp.getInstance().getString(R.string.facet_category_order_by);
	private static final String availabilityLabel = StacksApp.getInstance().getString(R.string.facet_category_available_now);
	/**
	 * Built from the library account reply; when present, getFacets puts it first in the list.
	 */
	private static FacetGroup formatFacet = null;

	/**
	 * A fixed capability table: LinkedHashMap keeps insertion order for iteration, and the
	 * unmodifiable wrapper makes put throw at runtime.
	 */
	public static final Map<String, Boolean> FEATURE_FLAGS = Collections.unmodifiableMap(
			new LinkedHashMap<String, Boolean>() {{
				put("EBOOK_HAS_SEARCH", true);
				put("EBOOK_HAS_AUTHENTICATE", true);
				put("EBOOK_HAS_PATRON_DETAILS", false);
				put("EBOOK_HAS_PATRON_HOLDS", true);
				put("EBOOK_HAS_PATRON_CHECKOUT", true);
				put("EBOOK_HAS_PATRON_FEES", false);
				put("EBOOK_HAS_PATRON_HISTORY", false);
				put("EBOOK_CAN_PATRON_HOLD", true);
				put("EBOOK_CAN_PATRON_CHECKOUT", true);
				put("EBOOK_CAN_RENEW_OUT", true);
				put("EBOOK_CAN_RENEW_ALL_OUT", false);
				put("EBOOK_CAN_CANCEL_ALL", false);
			}});


	//Public API
	public static synchronized LibrarySession getInstance() {
		// Synchronized, so two threads making the first call get the same instance.
		if (instance == null) {
			instance = new LibrarySession();
		}

		return instance;
	}

	/**
	 * Sends the request with whatever loginSession holds at call time; the reply is handled in the
	 * HOLD_CANCEL_REQUEST branch.
	 */
	public static void cancelHold(HoldCancelCallback caller, String holdId) {
		holdCancelCallback = caller;

		new HoldCancelRequest(owner, loginSession, holdId).fetch();
	}
	public static void renewItem(RenewCallback caller, String id) {

		// Fails at once, before the callback is stored, so a renew callback stored earlier stays
		// in place.
		if (loginSession == null){
			caller.onRenewError("You must be logged in to use this feature.");
			return;
		}

		renewCallback = caller;
		new RenewRequest(owner, loginSession, id).fetch();
	}
	public static void cancelCheckout(CheckoutCancelCallback caller, String id) {

		if (loginSession == null){
			caller.onReturnError("You must be logged in to use this feature.");
			return;
		}

		checkoutCancelCallback = caller;
		new CheckoutCancelRequest(owner, loginSession, id).fetch();
	}
	public static void placeHold(HoldCallback caller, String recordId){

		if (loginSession == null){
			caller.onHoldError("You must be logged in to use this feature.");
			return;
		}

		holdCallback = caller;
		new HoldPlaceRequest(owner, loginSession, recordId).fetch();
	}
	/**
	 * The username is kept so that a successful login reply can pass it to
	 * EbookFacade.updatePatron.
	 */
	public static void login(String user, String pin, LoginCallback caller) {
		// Both values are stored before the request starts, since the LOGIN_REQUEST branch reads
		// them when the reply arrives.
		loginListener = caller;
		username = user;

		LoginRequest login = new LoginRequest(owner, user, pin);
		login.login();
	}
	public static void logout() {
		// Clears only the token; callbacks, cached pages and search state stay. Methods that check
		// loginSession then report the logged-out message.
		loginSession = null;
	}

	//Search
	public static void searchIsbns(List<String> isbns, IsbnRecordsCallback caller){
		// Joins the ISBNs with "+or+": ["111", "222"] gives "111+or+222", one ISBN gives just that
		// ISBN, and an empty list leaves the query empty.
		StringBuilder query = new StringBuilder();
		boolean init = true;

		for (String isbn : isbns){
			if (init){
				query = new StringBuilder(isbn);
				init = false;
			}
			else{
				query
					.append("+or+")
					.append(isbn);
			}
		}

		// A new builder kept apart from searchQuery, so an ISBN lookup leaves the user's search
		// and paging alone.
		isbnQuery = new SearchUrlBuilder();
		isbnQuery.reset();
		isbnQuery.query(query.toString());
		isbnQuery.byIdentifier();
		isbnCallback = caller;

		// The reply is handled in the ISBNS_RECORDS_REQUEST branch, which reports to isbnCallback.
		new IsbnsRecordsRequest(owner, isbnQuery).requestToken();
	}
	public static void searchByTerm(String query, ItemsCallback listener) {
		// A new term starts with no recorded facet choices; the null format, sort and mode plus
		// page 1 go through search.
		facetSelections.clear();
		search(listener, query, null, null, null, 1);
	}
	public static void selectFacet(int facetGroupIndex, int facetOptionIndex, ItemsCallback listener) {
		// The group id picks the builder setter; a group with another id changes no builder part
		// but is still recorded and re-searched.
		FacetGroup facetGroup = (FacetGroup) facets.get(facetGroupIndex);
		FacetValue facetOption = facetGroup.getItems().get(facetOptionIndex);

		if (facetGroup.getId().equals("formats")) {
			searchQuery.formats(facetOption.getId());
		}
		else if(facetGroup.getId().equals("sort")){
			searchQuery.sort(facetOption.getId());
		}
		else if(facetGroup.getId().equals("availability")){
			searchQuery.availability(facetOption.getId());
		}

		updateFacetSelection(facetGroup, facetOption);
		// Page goes back to 1 because a new filter changes the result set; the query text and
		// other parts stay as they were.
		searchQuery.collection(listener);
		searchQuery.page(1);

		runSearch();
	}


	//Account
	public static void prevHeldPage(ItemsHeldCallback caller) {

		// With no cached reply, reports an error with empty text instead of sending a request.
		if(itemsHeldResponse == null){
			caller.onItemsHeldError("");
			return;
		}

		// Moves the cached page object itself, then reports its items; no request is sent.
		itemsHeldResponse.previousPage();
		caller.onItemsHeld(itemsHeldResponse.getItems(), itemsHeldResponse.getFirstPage(), itemsHeldResponse.getLastPage(), itemsHeldResponse.getTotalCount());
	}
	public static void nextHeldPage(ItemsHeldCallback caller) {

		if(itemsHeldResponse == null){
			caller.onItemsHeldError("");
			return;
		}

		itemsHeldResponse.nextPage();
		caller.onItemsHeld(itemsHeldResponse.getItems(), itemsHeldResponse.getFirstPage(), itemsHeldResponse.getLastPage(), itemsHeldResponse.getTotalCount());
	}
	/**
	 * Pages through the cached checkouts page; like the held pages, paging wraps around.
	 */
	public static void prevItemsOutPage(ItemsOutCallback caller) {

		if(itemsOutResponse == null){
			caller.onItemsOutError("");
			return;
		}

		itemsOutResponse.previousPage();
		caller.onItemsOut(itemsOutResponse.getItems(), itemsOutResponse.getFirstPage(), itemsOutResponse.getLastPage(), itemsOutResponse.getTotalCount());
	}
	public static void nextItemsOutPage(ItemsOutCallback caller) {

		if(itemsOutResponse == null){
			caller.onItemsOutError("");
			return;
		}

		itemsOutResponse.nextPage();
		caller.onItemsOut(itemsOutResponse.getItems(), itemsOutResponse.getFirstPage(), itemsOutResponse.getLastPage(), itemsOutResponse.getTotalCount());
	}
	/**
	 * Stores the listener only once logged in, so the ITEMS_OUT_REQUEST branch reports to this
	 * caller.
	 */
	public static void fetchItemsOut(ItemsOutCallback listener) {

		if (loginSession == null){
			listener.onItemsOutError("You must be logged in to use this feature.");
			return;
		}

		itemsOutCallback = listener;
		new ItemsOutRequest(owner, loginSession).fetch();
	}
	public static void fetchItemsHeld(ItemsHeldCallback listener) {
		// Unlike fetchItemsOut, sends the request without checking loginSession first.
		itemsHeldCallback = listener;

		new ItemsHeldRequest(owner, loginSession).fetch();
	}
	public static void checkout(CheckoutCallback caller, String id, String format) {

		if (loginSession == null){
			caller.onCheckoutError("You must be logged in to use this feature.");
			return;
		}

		checkoutCallback = caller;

		new ItemCheckoutRequest(owner, loginSession, id, format).fetch();
	}
	/**
	 * Sends a ContentLinkRequest; the reply is delivered through the CHECKOUT_CONTENT_LINK_REQUEST
	 * branch.
	 */
	public static void fetchContentLink(ContentLinkCallback caller, String itemId, String format) {

		if (loginSession == null){
			caller.onFormatsFailed("You must be logged in to use this feature.");
			return;
		}

		contentLinkCallback = caller;

		new ContentLinkRequest(owner, loginSession, itemId, format).fetch();
	}
	public static void fetchLoanContentLink(ContentLinkCallback caller, BaseLoan loan, String format) {

		if (loginSession == null){
			caller.onFormatsFailed("You must be logged in to use this feature.");
			return;
		}

		contentLinkCallback = caller;

		// Same as fetchContentLink but takes the id from the loan.
		new ContentLinkRequest(owner, loginSession, loan.getId(), format).fetch();
	}

	//Helpers
	public static List<Object> getFacets() {
		// Reuses the list only when formatFacet exists and is first, that is, when the list was
		// built after the account reply. Before that reply every call rebuilds [sort,
		// availability]. The first call after it builds [formats, sort, availability], and later
		// calls return that list. A new formatFacet object fails the identity test, so the next
		// call rebuilds.
		if (facets != null && facets.size() > 0 && formatFacet != null && facets.get(0) == formatFacet) {
			return facets;
		}
		// Clears the same list object that earlier calls returned, so a caller holding it sees the
		// rebuild.
		facets.clear();

		ItemList<FacetValue> sort = new FacetGroup(sortLabel, "sort");
		ItemList<FacetValue> availability = new FacetGroup(availabilityLabel, "availability");

		// Each map key becomes the option id sent to the builder, and each value its label; every
		// option starts unselected.
		for (Map.Entry<String,String> option : SearchUrlBuilder.SORT_OPTIONS.entrySet()) {
			String value = option.getKey();
			String label = option.getValue();

			sort.addItem(new FacetValue(value, label, false));
		}

		for (Map.Entry<String,String> option : SearchUrlBuilder.AVAILABILITY_FILTERS.entrySet()) {
			String value = option.getKey();
			String label = option.getValue();

			availability.addItem(new FacetValue(value, label, false));
		}

		if (formatFacet != null) {
			facets.add(formatFacet);
		}
		facets.add(sort);
		facets.add(availability);

		return facets;
	}
	public static void runSearch(){
		// Sends searchQuery as it stands; the SEARCH_REQUEST branch reports to the callback stored
		// in it.
		new TokenRequest(owner, searchQuery).requestToken();
	}
	private static void updateFacetSelection(FacetGroup facetGroup, FacetValue facetOption) {
		// Keyed by the group's display name, not its id. The loop drops an earlier choice in the
		// same group, so picking one sort option and then another leaves only the second, added at
		// the end of the list.
		Map<String, String> selectedFacet = new HashMap<String, String>();
		selectedFacet.put(facetGroup.getName(), facetOption.getValue());

		Iterator<Map<String, String>> iterator = facetSelections.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().get(facetGroup.getName()) != null) {
				iterator.remove();
			}
		}

		facetSelections.add(selectedFacet);
	}
	public static List<Map<String, String>> getFacetSelections() {
		return facetSelections;
	}
	public static void setAppToken(AuthToken token){
		appToken = token;
	}
	public static AuthToken getAppToken(){
		return appToken;
	}
	public static void loadNextPage(ItemsCallback listener) {
		// The page number comes from the last reply, so the query keeps its other parts and only
		// the page and callback change.
		int nextPage = searchResults.getNextPage();

		searchQuery.page(nextPage);
		searchQuery.collection(listener);

		runSearch();
	}
	public static void loadPreviousPage(ItemsCallback listener) {
		int previousPage = searchResults.getPreviousPage();

		searchQuery.page(previousPage);
		searchQuery.collection(listener);

		runSearch();
	}

	public static SearchResultsSource getSearchResults() {
		return searchResults;
	}
	public static String getResultsTitle() {
		return searchResults.getResultsRangeText();
	}
	/**
	 * Fetches the library account right away. Its reply fills formatFacet and collectionToken.
	 */
	public static void loadProviderCredentials(JSONObject object) {
		// optJSONObject returns null when the key is missing or not an object, and LibraryConfig
		// receives that value as is.
		providerCredentials = new LibraryConfig(object.optJSONObject("providerCredentials"));
        // The account request runs right away with the new credentials.
        refreshAccount();
	}
	public static LibraryConfig getProviderCredentials() {
		return providerCredentials;
	}
	public static void resetSearch(ItemsCallback caller) {
		// Saves the query text before reset() and sets it again afterward, along with the new
		// callback.
		String queryString = searchQuery.getQuery();
		searchQuery.reset();
		searchQuery.query(queryString);
		searchQuery.collection(caller);

		// Cleared so the recorded choices match the rebuilt query.
		facetSelections.clear();
		runSearch();
	}
	public static String getCollectionToken(){
		return collectionToken;
	}


	public static void search(ItemsCallback listener, String query, String formatId, String sortId, String searchModeId, int pageNumber) {
		// Starts from reset() and sets each part from the arguments; searchByTerm passes null for
		// format, sort and mode.
		searchQuery.reset();
		searchQuery
			.query(query)
			.formats(formatId)
			.searchType(searchModeId)
			.sort(sortId)
			.page(pageNumber)
			.collection(listener);

		// A query that reads as one ISBN switches to identifier search, as searchIsbns does.
		if (isIsbn(query)) {
			searchQuery.byIdentifier();
		}

		new TokenRequest(owner, searchQuery).requestToken();
	}
	public static boolean isIsbn(String s) {
		// Allows an optional "ISBN" or "ISBN-13" prefix, optional colon, then a space. A lookahead
		// then requires exactly 13 digits, or 17 digits and separators with at least four
		// separators. The number must start with 978 or 979. "9780306406157" passes the 13-digit
		// branch, "978-0-306-40615-7" the 17-character one; 10-digit ISBNs never match.
		String regex = "^(?:ISBN(?:-13)?:? )?(?=[0-9]{13}$|(?=(?:[0-9]+[- ]){4})[- 0-9]{17}$)97[89][- ]?[0-9]{1,5}[- ]?[0-9]+[- ]?[0-9]+[- ]?[0-9]$";
		// The pattern is compiled on each call, and matches() tests the whole string.
		Pattern pattern = Pattern.compile(regex);

		return pattern.matcher(s).matches();
	}
	private static void refreshAccount(){
		// Uses providerCredentials as last loaded; the reply is handled in the
		// LIBRARY_ACCOUNT_REQUEST branch.
		new LibraryAccountRequest(owner, providerCredentials).fetch();
	}


	//Handlers
	@Override
	public void onResponse(ApiRequest apiRequest, Bundle response) {
		// Each branch returns once handled; a request type not listed here gets no action.
		if (apiRequest.getRequestType() == RequestType.LOGIN_REQUEST) {
			try {
				// If building the token throws, loginSession keeps its old value. An exception
				// from updatePatron or onLoginSuccess also ends in the catch, after the new token
				// is already stored.
				loginSession = new AuthToken(response);
				EbookFacade.updatePatron(new AuthRequest(username));
				loginListener.onLoginSuccess();
			}
			catch (Exception e) {
				loginListener.onLoginError("Login failed");
			}
			return;
		}
		else if (apiRequest.getRequestType() == RequestType.SEARCH_REQUEST) {
			try {
				// Stored before the empty check, so getResultsTitle and paging read this reply
				// even when it has no results.
				searchResults = new SearchResults(response, searchQuery.getQuery());

				if (searchResults.getResults().size() == 0) {
					searchQuery.getCollection().onNoResults("");

					return;
				}

				// Per-item loan state is loaded only when logged in; the handler reports success
				// once it is applied (a second report would rebind the list while its rows load).
				if (null != searchQuery && null != loginSession) {
					new ItemListHandler(loginSession, searchResults, searchQuery.getCollection()).loadItems();
				}
				else {
					searchQuery.getCollection().onItemsLoaded();
				}

			}
			catch (Exception e) {
				// A reply that fails to parse is reported the same way as an empty one.
				searchQuery.getCollection().onNoResults("");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.ISBNS_RECORDS_REQUEST) {

			try {
				// Kept local rather than in searchResults, so an ISBN lookup leaves search paging
				// alone.
				SearchResults resultsSource = new SearchResults(response, isbnQuery.getQuery());

				if (resultsSource.getResults().size() == 0) {
					isbnCallback.onIsbnRecordsError("");

					return;
				}

				if (null != loginSession) {
					new ItemListHandler(loginSession, resultsSource, isbnCallback).loadItems();
				}
				else {
					isbnCallback.onIsbnRecords(resultsSource.getResults());
				}

			}
			catch (Exception e) {
				isbnCallback.onIsbnRecordsError("");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.ITEMS_OUT_REQUEST) {
			try {
				// Cached before the message check, so paging works on whatever page arrived, error
				// or not.
				itemsOutResponse = new CheckoutsPage(response);

				if (itemsOutResponse.getMessage().isEmpty()) {
					itemsOutCallback.onItemsOut(itemsOutResponse.getItems(), itemsOutResponse.getFirstPage(), itemsOutResponse.getLastPage(), itemsOutResponse.getTotalCount());
				}
				else {
					// Only this exact denial text counts as an expired session; any other
					// non-empty message goes to the caller as an error.
					if (itemsOutResponse.getMessage().equals("Authorization has been denied for this request.")) {
						// Clears the EbookFacade session; loginSession here is left as it was.
						EbookFacade.clearSession();
						itemsOutCallback.onSessionTimeout();
					}
					else {
						itemsOutCallback.onItemsOutError(itemsOutResponse.getMessage());
					}
				}
			}
			catch (Exception e) {
				itemsOutCallback.onItemsOutError("Request failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.CHECKOUT_REQUEST) {
			try {
				CheckoutResponse checkoutResponse = new CheckoutResponse(response);
				String checkoutMessage = checkoutResponse.getMessage();

				if (checkoutMessage.isEmpty()) {
					checkoutCallback.onCheckoutSuccess("");
				}
				else {
					if (checkoutMessage.equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						checkoutCallback.onSessionTimeout();
					}
					else {
						checkoutCallback.onCheckoutError(checkoutMessage);
					}
				}
			}
			catch (Exception e) {
				checkoutCallback.onCheckoutError("Request failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.CHECKOUT_CONTENT_LINK_REQUEST) {

			try {
				ContentLinkResponse contentLinkResponse = new ContentLinkResponse(response);

				// Success is judged by the error code, while the denial check and error text read
				// the message.
				if (contentLinkResponse.getErrorCode().isEmpty()) {
					contentLinkCallback.onOpenUrl(contentLinkResponse.getContentLink());
				}
				else {
					if (contentLinkResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						contentLinkCallback.onSessionTimeout();

					}
					else {
						contentLinkCallback.onFormatsFailed(contentLinkResponse.getMessage());
					}
				}
			}
			catch (Exception e) {
				contentLinkCallback.onFormatsFailed("Request failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.CHECKOUT_CANCEL_REQUEST) {
			try {
				CancelResponse cancelResponse = new CancelResponse(response);

				if (cancelResponse.getMessage().isEmpty()) {
					checkoutCancelCallback.onReturnSuccess("");
				}
				else {
					if (cancelResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						checkoutCancelCallback.onSessionTimeout();
					}
					else {
						checkoutCancelCallback.onReturnError(cancelResponse.getMessage());
					}
				}
			}
			catch (Exception e) {
				checkoutCancelCallback.onReturnError("failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.HOLD_REQUEST) {
			// Resolved before parsing, so the catch can report localized text; holdCallback is
			// checked for null because it stays null until the first placeHold call.
			String err = StacksApp.getInstance().getResources().getString(R.string.account_unable_to_place_hold);

			try {
				HoldResponse holdResponse = new HoldResponse(response);

				if (holdResponse.getMessage().isEmpty()) {
					if(holdCallback != null) {
						holdCallback.onHoldEmpty("");
					}
				}
				else {
					if (holdResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						if(holdCallback != null) {
							holdCallback.onSessionTimeout();
						}
					}
					else {
						if(holdCallback != null) {
							holdCallback.onHoldError(holdResponse.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				if(holdCallback != null) {
					holdCallback.onHoldError(err);
				}
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.RENEW_REQUEST) {
			String err = StacksApp.getInstance().getResources().getString(R.string.account_unable_to_place_hold);

			try {
				HoldResponse renewResponse = new HoldResponse(response);

				// For renewals an empty message is reported as onRenewSuccess along with the reply
				// detail. The failure text shown to the user reuses the string for being unable to
				// place a hold.
				if (renewResponse.getMessage().isEmpty()) {
					if(renewCallback != null) {
						renewCallback.onRenewSuccess(renewResponse.getPlacedDate());
					}
				}
				else {
					if (renewResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						if(renewCallback != null) {
							renewCallback.onSessionTimeout();
						}
					}
					else {
						if(renewCallback != null) {
							renewCallback.onRenewError(renewResponse.getMessage());
						}
					}
				}
			}
			catch (Exception e) {
				if(renewCallback != null) {
					renewCallback.onRenewError(err);
				}
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.HOLD_CANCEL_REQUEST) {
			try {
				// Same message rules as the checkout cancel branch, reported to the hold cancel
				// callback.
				CancelResponse holdcancelResponse = new CancelResponse(response);

				if (holdcancelResponse.getMessage().isEmpty()) {
					holdCancelCallback.onHoldCancelSuccess("");
				}
				else {
					if (holdcancelResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						holdCancelCallback.onSessionTimeout();
					}
					else {
						holdCancelCallback.onHoldCancelError(holdcancelResponse.getMessage());
					}
				}
			}
			catch (Exception e) {
				holdCancelCallback.onHoldCancelError("failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.ITEMS_HELD_REQUEST) {
			try {
				// Cached before the message check, so prevHeldPage and nextHeldPage page over this
				// reply.
				itemsHeldResponse = new HoldsPage(response);

				if (itemsHeldResponse.getMessage().isEmpty()) {
					itemsHeldCallback.onItemsHeld(itemsHeldResponse.getItems(), itemsHeldResponse.getFirstPage(), itemsHeldResponse.getLastPage(), itemsHeldResponse.getTotalCount());
				}
				else {
					if (itemsHeldResponse.getMessage().equals("Authorization has been denied for this request.")) {
						EbookFacade.clearSession();
						itemsHeldCallback.onSessionTimeout();
					}
					else {
						itemsHeldCallback.onItemsHeldError(itemsHeldResponse.getMessage());
					}
				}
			}
			catch (Exception e) {
				itemsHeldCallback.onItemsHeldError("Request failed");
			}

			return;
		}
		else if (apiRequest.getRequestType() == RequestType.LIBRARY_ACCOUNT_REQUEST) {

			// Failures here are ignored, which leaves formatFacet and collectionToken at their
			// previous values.
			try {
				// A new FacetGroup object fails getFacets' identity test against the old list, so
				// the next getFacets call rebuilds with it.
				formatFacet = new FacetGroup(formatsLabel, "formats", response);
				LibraryAccountResponse accountResponse = new LibraryAccountResponse(response);
				collectionToken = accountResponse.getCollectionToken();
				// Format policies from the account reply are attached to the format facet after
				// the collection token is stored.
				formatFacet.setPolicies(accountResponse.getFormats());
			} catch (Exception e) {

			}

			return;
		}

	}

	/**
	 * An instance method that returns the static token, so owner and the getInstance object return
	 * the same session.
	 */
	public AuthToken getSession(){
		return loginSession;
	}

}
