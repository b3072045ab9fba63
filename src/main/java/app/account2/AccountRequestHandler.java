/*
 * Connects account screens to patron requests: login, account details, fees, loans, holds,
 * renewals and hold cancels. Each public call stores its callback in a static field and sends a
 * request with the single shared instance as listener. handleResponse then picks the stored
 * callback by request type. Login takes two steps: the login response creates the session, then an
 * account info request fills it in before onLoginSuccess fires. Fee, loan and hold lists from the
 * last response are cached, so next and previous paging runs locally without a new request.
 */
package app.account2;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import account2.ApiItem;
import account2.CancelHoldResponse;
import account2.FineList;
import account2.HoldList;
import account2.HoldTitleResponse;
import account2.LoanList;
import account2.PatronInfo;
import account2.RenewResponse;

import app.ils.IlsProvider;
import app.patron.AccountFeesRequest;
import app.patron.AccountInfoRequest;
import app.patron.CancelHoldRequest;
import app.patron.HoldTitleRequest;
import app.patron.ItemsHeldRequest;
import app.patron.ItemsOutRequest;
import app.patron.LoginRequest;
import app.patron.PatronRequest;
import app.patron.RenewItemRequest;
import app.patronapi.ResponseListener;
import account.AccountSession;

import callbacks.AccountFeesCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.LoginCallback;
import callbacks.RenewCallback;

import org.json.JSONObject;

/**
 * All state is static and only one listener per kind of request is held, so a response goes to
 * whichever callback of that kind was stored last.
 */
public class AccountRequestHandler implements ResponseListener {
	
	/**
	 * Set by parseCredentials and read by getProviderId, and by placeHold when the pickup location
	 * is empty, so credentials must be parsed before those run.
	 */
	private static ApiItem providerCredentials = null;
	private static AccountRequestHandler instance = new AccountRequestHandler();
	
	/**
	 * Kept from login so the login response can build the session with them.
	 */
	private static String password;
	private static String userName;
	/**
	 * Paged lists from the last successful response of each kind; the deliver and next/previous
	 * methods page through them in place.
	 */
	private static FineList fees;
	private static LoanList itemsOut;
	private static HoldList itemsHeld;
	
	private static HoldCallback holdListener;
	private static AccountFeesCallback feesListener;
	private static ItemsOutCallback itemsOutListener;
	private static ItemsHeldCallback itemsHeldListener;
	private static HoldCancelCallback holdCancelListener;
	private static LoginCallback loginListener;
	private static RenewCallback itemRenewListener;
	
	/**
	 * Read-only, insertion-ordered feature flags for this provider; search, history, renew-all and
	 * cancel-all are off here.
	 */
	public static final Map<String, Boolean> ilsFeatures = Collections
			.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
				put("ILS_HAS_SEARCH", Boolean.FALSE);
				put("ILS_HAS_AUTHENTICATE", Boolean.TRUE);
				put("ILS_HAS_PATRON_DETAILS", Boolean.TRUE);
				put("ILS_HAS_PATRON_HOLDS", Boolean.TRUE);
				put("ILS_HAS_PATRON_CHECKOUT", Boolean.TRUE);
				put("ILS_HAS_PATRON_FEES", Boolean.TRUE);
				put("ILS_HAS_PATRON_HISTORY", Boolean.FALSE);
				put("ILS_CAN_PATRON_HOLD", Boolean.TRUE);
				put("ILS_CAN_RENEW_ALL_OUT", Boolean.FALSE);
				put("ILS_CAN_CANCEL_ALL", Boolean.FALSE);
	}});
	
	/**
	 * Stores the credentials and callback before sending because the response handler reads them
	 * later; the callback fires only after both the login and the account info responses.
	 */
	public static void login(String name, String password, LoginCallback callback) {
		AccountRequestHandler.userName = name;
		AccountRequestHandler.password = password;
		AccountRequestHandler.loginListener = callback;
		LoginRequest loginRequest =
				new LoginRequest(instance, name, password);
		loginRequest.sendAsync();
	}
	
	/**
	 * The patron id comes from the current session, so this and the other account calls expect a
	 * completed login.
	 */
	public static void cancelHold(HoldCancelCallback callback, String requestId) {
		AccountRequestHandler.holdCancelListener = callback;
		String patronId = getCurrentSession().getPatronId();
		CancelHoldRequest cancelHoldRequest =
				new CancelHoldRequest(instance, patronId, requestId);
		cancelHoldRequest.sendAsync();
	}
	
	public static void loadFees(AccountFeesCallback callback) {
		AccountRequestHandler.feesListener = callback;
		String patronId = getCurrentSession().getPatronId();
		AccountFeesRequest feesRequest =
				new AccountFeesRequest(instance, patronId);
		feesRequest.sendAsync();
	}
	
	/**
	 * Moves the cached fee list one page forward and reports that page with its start, end and
	 * total count; with no fees loaded yet it reports an error with an empty message.
	 */
	public static void deliverNextFees(AccountFeesCallback callback) {
		if (fees == null) {
			callback.onAccountFeesError("");
			return;
		}
		fees.goToNextPage();
		callback.onAccountFees(fees.getPageItems(),
				fees.getStartPage(),
				fees.getEndPage(),
				fees.getTotalCount());
	}
	
	/**
	 * Mirror of deliverNextFees, moving one page back.
	 */
	public static void deliverPreviousFees(AccountFeesCallback callback) {
		if (fees == null) {
			callback.onAccountFeesError("");
			return;
		}
		fees.goToPreviousPage();
		callback.onAccountFees(fees.getPageItems(),
				fees.getStartPage(),
				fees.getEndPage(),
				fees.getTotalCount());
	}
	
	public static AccountSession.AuthMode getAuthType() {
		return AccountSession.AuthMode.REST_API_AUTH;
	}
	
	public static ApiItem getProviderCredentials() {
		return providerCredentials;
	}
	
	public static String getProviderId() {
		return providerCredentials.getDefaultBranchId();
	}
	
	/**
	 * Casts the shared session from IlsProvider, so it expects the PatronInfo set by the login
	 * step here.
	 */
	private static PatronInfo getCurrentSession() {
		return (PatronInfo) IlsProvider.getSession();
	}
	
	/**
	 * Second login step, called only from the login response; its own response completes or fails
	 * the login.
	 */
	private void loadAccountInfo() {
		String patronId = getCurrentSession().getPatronId();
		AccountInfoRequest request =
				new AccountInfoRequest(instance, patronId);
		request.sendAsync();
	}
	
	public static void loadItemsHeld(ItemsHeldCallback callback) {
		AccountRequestHandler.itemsHeldListener = callback;
		String patronId = getCurrentSession().getPatronId();
		ItemsHeldRequest itemsHeldRequest =
				new ItemsHeldRequest(instance, patronId);
		itemsHeldRequest.sendAsync();
	}
	
	/**
	 * Same local paging as the fee methods, over the cached hold list.
	 */
	public static void deliverNextItemsHeld(ItemsHeldCallback callback) {
		if (itemsHeld == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeld.goToNextPage();
		callback.onItemsHeld(itemsHeld.getPageItems(),
				itemsHeld.getStartPage(),
				itemsHeld.getEndPage(),
				itemsHeld.getTotalCount());
	}
	
	public static void deliverPreviousItemsHeld(ItemsHeldCallback callback) {
		if (itemsHeld == null) {
			callback.onItemsHeldError("");
			return;
		}
		itemsHeld.goToPreviousPage();
		callback.onItemsHeld(itemsHeld.getPageItems(),
				itemsHeld.getStartPage(),
				itemsHeld.getEndPage(),
				itemsHeld.getTotalCount());
	}
	
	/**
	 * Unlike the next/previous methods, this sends a new request, and the cached loan list is
	 * replaced when the response arrives.
	 */
	public static void loadItemsOut(ItemsOutCallback callback) {
		AccountRequestHandler.itemsOutListener = callback;
		String patronId = getCurrentSession().getPatronId();
		ItemsOutRequest request =
				new ItemsOutRequest(instance, patronId);
		request.sendAsync();
	}

	public static void loadNextItemsOut(ItemsOutCallback callback) {
		if (itemsOut == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOut.goToNextPage();
		callback.onItemsOut(itemsOut.getPageItems(),
				itemsOut.getStartPage(),
				itemsOut.getEndPage(),
				itemsOut.getTotalCount());
	}
	
	public static void loadPreviousItemsOut(ItemsOutCallback callback) {
		if (itemsOut == null) {
			callback.onItemsOutError("");
			return;
		}
		itemsOut.goToPreviousPage();
		callback.onItemsOut(itemsOut.getPageItems(),
				itemsOut.getStartPage(),
				itemsOut.getEndPage(),
				itemsOut.getTotalCount());
	}
	
	/**
	 * With no session it reports the must-be-logged-in string resource as a hold error, without
	 * storing the callback or sending a request.
	 */
	public static void placeHold(HoldCallback callback, String itemId, String pickupLocation) {
		if (getCurrentSession() == null) {
			callback.onHoldError(StacksApp.getInstance().getResources().getString(R.string.account_you_must_be_logged_in));
			return;
		}
		// An empty pickup location defaults to the configured default branch.
		if (pickupLocation == null || pickupLocation.isEmpty()) {
			pickupLocation = providerCredentials.getDefaultBranchId();
		}
		AccountRequestHandler.holdListener = callback;
		String patronId = getCurrentSession().getPatronId();
		HoldTitleRequest holdRequest =
				new HoldTitleRequest(
						instance,
						patronId,
						itemId,
						pickupLocation);
		holdRequest.sendAsync();
	}
	
	/**
	 * Reads the nested providerCredentials object; optJSONObject yields null when that key is
	 * missing or is not an object.
	 */
	public static void parseCredentials(JSONObject credentials) {
		AccountRequestHandler.providerCredentials =
				new ApiItem(credentials.optJSONObject("providerCredentials"));
	}
	
	/**
	 * The result arrives as onRenewSuccess with the due date, or as onRenewError with an empty
	 * message.
	 */
	public static void renewItem(RenewCallback callback, String itemId) {
		AccountRequestHandler.itemRenewListener = callback;
		String patronId = getCurrentSession().getPatronId();
		RenewItemRequest renewItemRequest =
				new RenewItemRequest(instance, patronId, itemId);
		renewItemRequest.sendAsync();
	}

	@Override
	public void handleResponse(PatronRequest request, Bundle response) {
		// Each case returns after calling its callback; only the login and account info cases
		// break out to the login error at the end, and unknown types return with no callback.
		switch(request.getRequestType()) {
			case LOGIN_REQUEST: {
				// A non-empty patron id in the parsed response marks a good login; an empty one
				// breaks to the login error.
				PatronInfo session =
						new PatronInfo(response, userName, password);
				if (!session.getPatronId().isEmpty()) {
					IlsProvider.setSession(session);
					loadAccountInfo();
					return;
				}
				break;
			}
			case ACCOUNT_INFO_REQUEST: {
				try {
					// Any exception, while filling in the session or inside the success callback,
					// breaks to the login error instead.
					getCurrentSession().loadPatronInfo(response);
					loginListener.onLoginSuccess();
					return;
				} catch (Exception e) { }
				break;
			}
			case ACCOUNT_FEES_REQUEST: {
				try {
					// If parsing throws, the cached list is left unchanged and an error with an
					// empty message is reported.
					fees = new FineList(response);
					feesListener.onAccountFees(fees.getPageItems(), fees.getStartPage(), fees.getEndPage(), fees.getTotalCount());
					return;
				} catch (Exception e) { }
				feesListener.onAccountFeesError("");
				return;
			}
			case ITEMS_OUT_REQUEST: {
				try {
					// Same parse, cache and notify pattern as fees, for the loan list.
					itemsOut = new LoanList(response);
					itemsOutListener.onItemsOut(itemsOut.getPageItems(), itemsOut.getStartPage(), itemsOut.getEndPage(), itemsOut.getTotalCount());
					return;
				} catch (Exception e) { }
				itemsOutListener.onItemsOutError("");
				return;
			}
			case ITEMS_HELD_REQUEST: {
				try {
					// And again for the hold list.
					itemsHeld = new HoldList(response);
					itemsHeldListener.onItemsHeld(itemsHeld.getPageItems(), itemsHeld.getStartPage(), itemsHeld.getEndPage(), itemsHeld.getTotalCount());
					return;
				} catch (Exception e) { }
				itemsHeldListener.onItemsHeldError("");
				return;
			}
			case ITEM_RENEW: {
				try {
					// An item counts as renewed only when the response says so; a parse failure
					// and a not-renewed answer both end in onRenewError("").
					RenewResponse renewResponse = new RenewResponse(response);
					if (renewResponse.isRenewed()) {
						itemRenewListener.onRenewSuccess(renewResponse.getDueDate());
						return;
					}
				} catch (Exception e) { }
				itemRenewListener.onRenewError("");
				return;
			}
			case HOLD_CANCEL_REQUEST: {
				try {
					// An exception passes its message to the error callback; a response that
					// parses but is not cancelled reports an empty message.
					CancelHoldResponse cancelResponse = new CancelHoldResponse(response);
					if (cancelResponse.isCancelled()) {
						holdCancelListener.onHoldCancelSuccess("");
						return;
					}
				} catch (Exception e) {
					holdCancelListener.onHoldCancelError(e.getMessage());
					return;
				}
				holdCancelListener.onHoldCancelError("");
				return;
			}
			case HOLD_REQUEST: {
				try {
					// A found title is reported through onHoldEmpty with an empty message; a title
					// not found gives onHoldError(""), and an exception gives its message.
					HoldTitleResponse holdResponse = new HoldTitleResponse(response);
					if (holdResponse.isTitleFound()) {
						holdListener.onHoldEmpty("");
						return;
					}
				} catch (Exception e) {
					holdListener.onHoldError(e.getMessage());
					return;
				}
				holdListener.onHoldError("");
				return;
			}
			default:
				return;
		}
		// Login or account info could not be completed
		loginListener.onLoginError("");
	}

}
