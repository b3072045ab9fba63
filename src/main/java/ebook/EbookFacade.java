/*
 * Static entry point for ebook actions that dispatches each call on providerId, which
 * loadProviderFromJson reads from the app config. Only the overdrive id routes to LibrarySession;
 * any other id matches no case, so void calls do nothing and getters return null or an empty
 * string. Some methods report a missing provider through their callback, while the rest switch on
 * providerId directly. A switch on a null String throws NullPointerException, so
 * loadProviderFromJson must run before those methods are called. Reading history and account fees
 * calls are answered at once with a Not supported error.
 */
package ebook;

import android.content.Context;

import app.config.BaseRecord;
import app.config.SearchResultsSource;
import app.init.AppInitializer;
import app.init.PrefsStore;
import app.search.model.RecordDetail;
import app.search2.SearchManager;
import app.session.LibrarySession;

import callbacks.AccountFeesCallback;
import callbacks.DetailsCallback;
import callbacks.HoldCallback;
import callbacks.HoldCancelCallback;
import callbacks.IsbnRecordsCallback;
import callbacks.ItemsHeldCallback;
import callbacks.ItemsOutCallback;
import callbacks.ReadingHistoryCallback;
import callbacks.RenewCallback;
import callbacks.SearchCallback;

import library.holds.BaseLoan;
import library.holds.BasePatron;

import listeners.ItemsCallback;

import app.callbacks.CheckoutCallback;
import app.callbacks.CheckoutCancelCallback;
import app.callbacks.ContentLinkCallback;
import callbacks.LoginCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class EbookFacade {
        /**
         * Null until loadProviderFromJson runs; every dispatching method here reads it.
         */
        private static String providerId;

        static {
                new EbookFacade();
        }


        public static void requestHold(HoldCallback callback, BaseRecord selected, Context context) {
                // A missing provider is reported through the callback rather than thrown, so the
                // caller's normal error path runs.
                if (providerId == null) {
                        callback.onHoldError("Ebook provider missing.");
                        return;
                }

                String recordId;
                // A linkable record must be a RecordDetail, or the cast fails; it is held by its
                // getShortAn value, and one without that value cannot be held.
                if (selected.isLinkable()) {
                        RecordDetail detail = (RecordDetail)selected;
                        recordId = detail.getShortAn();
                        if (recordId == null) {
                                callback.onHoldError("This item is not available.");
                                return;
                        }
                } else {
                        recordId = selected.getRecordId();
                }

                switch (providerId) {
                        case "overdrive": LibrarySession.placeHold(callback, recordId); break;
                }
        }

        public static void prepareSearch(SearchCallback callback) {
                switch (providerId) {
                        case "overdrive": break;
                }
        }

        // Reads the provider id from the config and lets the provider load its settings
        public static void loadProviderFromJson(JSONObject jsonObject) {
                // optString returns an empty string when the key is absent, so providerId becomes
                // empty rather than null: the null checks elsewhere then pass and every switch
                // matches no case.
                providerId = jsonObject.optString("providerId");
                switch (providerId) {
                        case "overdrive":
                                // The whole config object goes to LibrarySession, which reads its
                                // own credentials from it.
                                LibrarySession.loadProviderCredentials(jsonObject);
                        break;
                }
        }

        // Attempt to login with stored user/pass combo (from prefs)
        public static void loginWithStoredCredentials(LoginCallback callback) {
                String user = PrefsStore.getUserId();
                String pass = PrefsStore.getPassword();

                // Both values must be present; a single null is enough to report missing
                // credentials without attempting a login.
                if (user != null && pass != null)
                        loginToIls(user, pass, callback);
                else
                        callback.onLoginError("Missing credentials");
        }

        public static void loginToIls(String user, String pass, LoginCallback callback) {
                if (providerId == null) {
                        callback.onLoginError("ILS missing");
                        return;
                }

                switch (providerId) {
                        case "overdrive": LibrarySession.login(user, pass, callback); break;
                }

                // Runs right after the login call returns, before any result reaches the callback,
                // and also when providerId matches no case.
                PrefsStore.saveCredentials(user, pass);
        }

        public static void fetchDetails(DetailsCallback callback) {
                switch (providerId) {
                        case "overdrive": break;
                }
        }

        public static void renewItem(RenewCallback callback, String itemId) {
                switch (providerId) {
                        case "overdrive": LibrarySession.renewItem(callback, itemId); break;
                }
        }

        public static void fetchLoanContentLink(ContentLinkCallback callback, BaseLoan record, String formatId) {
                if (providerId == null) {
                        callback.onFormatsFailed("Ebook provider missing.");
                        return;
                }
                switch (providerId) {
                        case "overdrive": LibrarySession.fetchLoanContentLink(callback, record, formatId); break;
                }
        }

        public static void fetchContentLink(ContentLinkCallback callback, String itemId, String formatId) {
                if (providerId == null) {
                        callback.onFormatsFailed("Ebook provider missing.");
                        return;
                }
                switch (providerId) {
                        case "overdrive": LibrarySession.fetchContentLink(callback, itemId, formatId); break;
                }
        }

        public static void resetSearch(ItemsCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.resetSearch(callback); break;
                }
        }

        public static void cancelCheckout(CheckoutCancelCallback callback, String itemId) {
                switch (providerId) {
                        case "overdrive": LibrarySession.cancelCheckout(callback, itemId); break;
                }

        }

        public static void selectFacet(int facetSequence, int mPosition, ItemsCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.selectFacet(facetSequence, mPosition, callback); break;
                }
        }

        // Load items by string search from user
        public static void searchByTerm(String query, ItemsCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.searchByTerm(query, callback); break;
                }
        }

        public static void updatePatron(BasePatron patron) {
                // Only the search session is affected here, and only when the global flag is
                // enabled.
                if (AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
                        SearchManager.clearSearchSession();
                }
        }

        // Clears the stored auth data and ends the provider session
        public static void clearSession() {
                // The steps run in order: stored auth is cleared, then the search session if the
                // global flag is on, then the provider logs out. If providerId is still null, the
                // switch throws only after the first two steps have run.
                PrefsStore.clearAuth();

                if (AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
                        SearchManager.clearSearchSession();
                }

                switch (providerId) {
                        case "overdrive": LibrarySession.logout(); break;
                }
        }

        public static String getProviderCurrentId() {
                if (providerId == null) {
                        return "";
                }
                switch (providerId) {
                        // Returns the provider's display name only when its credentials allow
                        // showing it; otherwise an empty string, as for a missing or unknown
                        // provider.
                        case "overdrive": return LibrarySession.getProviderCredentials().isShowDisplayName()
                                        ? LibrarySession.getProviderCredentials().getDisplayName()
                                        : "";
                }

                return "";
        }

        public static Map<String, Boolean> getProviderSupportMap() {
                if (providerId == null) {
                        // Null here, as for an unknown id, stands for no provider support
                        // information, not for an empty set of features.
                        return null;
                }
                switch (providerId) {
                        case "overdrive": return LibrarySession.FEATURE_FLAGS;
                }

                return null;
        }

        public static void loadNextPage(ItemsCallback callback) {
                // Forwards the call with no state of its own; which page is loaded depends on
                // LibrarySession.
                switch (providerId) {
                        case "overdrive": LibrarySession.loadNextPage(callback); break;
                }
        }

        public static void loadPreviousPage(ItemsCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.loadPreviousPage(callback); break;
                }
        }

        public static SearchResultsSource getSearchResults() {
                switch (providerId) {
                        // For an unknown id the method falls through to return null, so callers
                        // get null rather than empty results.
                        case "overdrive": return LibrarySession.getSearchResults();
                }

                return null;
        }

        public static String getResultsTitle() {
                switch (providerId) {
                        case "overdrive": return LibrarySession.getResultsTitle();
                }

                return null;
        }

        public static void searchIsbns(List<String> isbnList, IsbnRecordsCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.searchIsbns(isbnList, callback); break;
                }
        }

        // Facets

        public static List<Object> getFacets() {
                // Facets and their selections both come from LibrarySession; an unknown id gives
                // null, not an empty list.
                switch (providerId) {
                        case "overdrive": return LibrarySession.getFacets();
                }

                return null;
        }

        public static List<Map<String,String>> getFacetSelections() {
                switch (providerId) {
                        case "overdrive": return LibrarySession.getFacetSelections();
                }

                return null;
        }

        // Items held

        public static void nextHeldPage(ItemsHeldCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.nextHeldPage(callback); break;
                }
        }

        public static void prevHeldPage(ItemsHeldCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.prevHeldPage(callback); break;
                }
        }

        public static void fetchItemsHeld(ItemsHeldCallback callback) {
                // Held items and their paging are forwarded the same way as search paging, with
                // nothing kept here.
                switch (providerId)  {
                        case "overdrive": LibrarySession.fetchItemsHeld(callback); break;
                }
        }

        // Items out

        public static void fetchItemsOut(ItemsOutCallback callback) {
                switch (providerId) {
                        case "overdrive": LibrarySession.fetchItemsOut(callback); break;
                }
        }

        public static void nextItemsOutPage(ItemsOutCallback callback) {
                switch (providerId)  {
                        case "overdrive": LibrarySession.nextItemsOutPage(callback); break;        }
        }

        public static void prevItemsOutPage(ItemsOutCallback callback) {
                switch (providerId)  {
                        case "overdrive": LibrarySession.prevItemsOutPage(callback); break;
                }
        }

        public static void cancelHold(HoldCancelCallback callback, String holdId) {
                switch (providerId) {
                        case "overdrive": LibrarySession.cancelHold(callback, holdId); break;
                }
        }

        public static void checkout(CheckoutCallback callback, BaseRecord record, String key) {
                // Same missing-provider check as requestHold, reported through the checkout
                // callback.
                if (providerId == null) {
                        callback.onCheckoutError("Ebook provider missing.");
                        return;
                }
                switch (providerId) {
                        // Unlike requestHold, checkout always uses getRecordId, even for linkable
                        // records, and passes the key through unchanged.
                        case "overdrive": LibrarySession.checkout(callback, record.getRecordId(), key); break;
                }
        }

        // Not supported by the ebook provider

        public static void prevReadingHistoryPage(ReadingHistoryCallback callback) {
                // Answered synchronously with an error; no request is sent for reading history or
                // account fees.
                callback.onReadingHistoryError("Not supported");
        }

        public static void fetchReadingHistory(ReadingHistoryCallback callback) {
                callback.onReadingHistoryError("Not supported");
        }

        public static void nextReadingHistoryPage(ReadingHistoryCallback callback) {
                callback.onReadingHistoryError("Not supported");
        }

        public static void fetchAccountFees(AccountFeesCallback callback) {
                callback.onAccountFeesError("Not supported");

        }

        public static void prevAccountFeesPage(AccountFeesCallback callback) {
                callback.onAccountFeesError("Not supported");
        }

        public static void nextAccountFeesPage(AccountFeesCallback callback) {
                callback.onAccountFeesError("Not supported");
        }

}
