/*
 * Routes search, paging, facet, hold and checkout requests to SearchManager, IlsProvider,
 * EbookFacade or SearchController, according to the static currentType string. resolveSource or
 * setSource must set currentType before the dispatch methods run, because those methods call
 * equals or switch on it and a null value throws NullPointerException. Feature flags from Holding
 * decide which types are offered and which record actions are shown. The item checks cast their
 * Object argument to BaseRecord, and openRecordDetails passes the chosen record to the details
 * screen through the static currentItem.
 */
package app.init;

import android.content.Context;

import com.oblania.stacksmobile.activities.MainActivity;

import app.config.BaseRecord;
import app.config.SearchResultsSource;
import app.citations.RecordTabsFragment;
import app.ils.IlsProvider;
import app.search.model.RecordDetail;
import app.search.sources.SearchController;
import app.search2.SearchManager;
import app.search3.FiltersDialogFragment;
import callbacks.BibHoldingsCallback;
import callbacks.HoldCallback;
import app.callbacks.CheckoutCallback;
import ebook.EbookFacade;
import listeners.ItemsCallback;
import callbacks2.ViewHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Central dispatcher that delegates search and asset operations
 * to the appropriate provider based on the active resource type
 * (Discovery, Catalog, eResources, or Internal). Also manages the
 * list of available resource types.
 */
public class ResourceTypeRouter implements FiltersDialogFragment.FilterData {


    /**
     * Created when the class loads. getInstance returns it, while all other state lives in static
     * fields.
     */
    private static ResourceTypeRouter INSTANCE = new ResourceTypeRouter();

    /**
     * Holds one of "Discovery", "Catalog", "eResources" or "Internal". It is null until
     * resolveSource finds an enabled type or setSource runs, and resolveSource leaves it unchanged
     * when it returns "NONE".
     */
    private static String currentType;

    /**
     * Set by openRecordDetails just before the details fragment is created.
     * RecordTabsFragment.newInstance takes no record, so this static field is where the record is
     * left.
     */
    public static BaseRecord currentItem;


    /**
     * True only while Discovery is active, the catalog button is enabled and the record has a
     * non-empty catalog URL. The cast runs only in that case, so under other types a
     * non-BaseRecord item does not throw here.
     */
    public static boolean hasCatalogUrl(Object item) {
        if (currentType.equals("Discovery")) {
            if (Holding.getInstance().showCatalogButton()) {
                BaseRecord rec = (BaseRecord) item;
                return rec.getCatalogUrl() != null && !rec.getCatalogUrl().isEmpty();
            }
        }
        return false;
    }

    public static boolean isAvailableItem(Object item) {
        BaseRecord rec = (BaseRecord) item;
        return rec.isAvailable();
    }

    /**
     * Returns true once it has handed the item to SearchManager.loadCitations, so the caller can
     * fall back to its own handling on false. While Discovery is active the item must be a
     * RecordDetail or the cast throws.
     */
    public static boolean handleDiscoveryAction(Object item, ViewHandler handler) {
        if (currentType.equals("Discovery")) {
            SearchManager.loadCitations((RecordDetail) item, handler);
            return true;
        }
        return false;
    }

    /**
     * Unlike hasCatalogUrl, this check ignores currentType and depends only on the Holding flag
     * and the record's data, as do hasEResourceLink and canRequest.
     */
    public static boolean hasConnectUrl(Object item) {
        if (!Holding.getInstance().showConnectButton()) return false;
        BaseRecord rec = (BaseRecord) item;
        return rec.getConnectUrl() != null && !rec.getConnectUrl().isEmpty();
    }

    public static boolean hasEResourceLink(Object item) {
        if (!Holding.getInstance().showEResourceLink()) return false;
        BaseRecord rec = (BaseRecord) item;
        return rec.getReadUrl() != null && !rec.getReadUrl().isEmpty();
    }

    public static boolean isFullText(Object item) {
        BaseRecord rec = (BaseRecord) item;
        return rec.isFullText();
    }

    public static boolean canRequest(Object item) {
        if (!Holding.getInstance().isRequestEnabled()) return false;
        BaseRecord rec = (BaseRecord) item;
        return rec.canRequest();
    }

    /**
     * The four ifs test distinct values, so at most one runs. Only eResources reaches EbookFacade;
     * the other three report "Not supported", and any other currentType value leaves the callback
     * uncalled.
     */
    public static void checkout(CheckoutCallback callback, BaseRecord item, String formatUrl) {
        if (currentType.equals("Discovery")) {
            callback.onCheckoutError("Not supported");
        }
        if (currentType.equals("Catalog")) {
            callback.onCheckoutError("Not supported");
        }
        if (currentType.equals("eResources")) {
            EbookFacade.checkout(callback, item, formatUrl);
        }
        if (currentType.equals("Internal")) {
            callback.onCheckoutError("Not supported");
        }
    }

    /**
     * ctx must be a MainActivity or the cast throws. currentItem is assigned before
     * replaceFragment creates the details screen.
     */
    public static void openRecordDetails(BaseRecord item, Context ctx) {
        MainActivity activity = (MainActivity) ctx;
        activity.hideProgressDialog();
        currentItem = item;
        activity.replaceFragment(RecordTabsFragment.newInstance(), true);
    }

    public static String getCurrentType() {
        return currentType;
    }

    /**
     * Chooses by the record rather than by currentType. A linkable record goes to
     * SearchManager.fillRecords unless useIlsForDiscovery is on; everything else goes to
     * IlsProvider.fetchBibHoldings.
     */
    public static void loadRecordInfo(BaseRecord item, BibHoldingsCallback callback) {
        if (item.isLinkable() && !Holding.getInstance().useIlsForDiscovery()) {
            SearchManager.fillRecords(callback, item);
        } else {
            IlsProvider.fetchBibHoldings(callback, item);
        }
    }

    /**
     * Calls each provider's previous-page search, except Internal, which reruns
     * SearchController.searchWithParams. Any value outside the four leaves the callback uncalled.
     */
    public static void fetchItems(ItemsCallback callback) {
        switch (currentType) {
            case "Discovery":
                SearchManager.searchPreviousPage(callback);
                break;
            case "Catalog":
                IlsProvider.searchPreviousPage(callback);
                break;
            case "eResources":
                EbookFacade.loadPreviousPage(callback);
                break;
            case "Internal":
                SearchController.getInstance().searchWithParams(callback);
                break;
        }
    }

    /**
     * Counterpart to fetchItems that uses the next-page calls, with Internal mapped to loadMore.
     */
    public static void refreshItems(ItemsCallback callback) {
        switch (currentType) {
            case "Discovery":
                SearchManager.searchNextPage(callback);
                break;
            case "Catalog":
                IlsProvider.searchNextPage(callback);
                break;
            case "eResources":
                EbookFacade.loadNextPage(callback);
                break;
            case "Internal":
                SearchController.getInstance().loadMore(callback);
                break;
        }
    }

    /**
     * Pure mapping with no effect on currentType. Null, empty and unknown strings give "NONE".
     * "eResources" is replaced by the current ebook provider id when that id is non-empty, and
     * stays "eResources" when the id is null or empty.
     */
    public static String normalizeSource(String raw) {
        if (raw == null || raw.isEmpty()) return "NONE";
        switch (raw) {
            case "Discovery":
                return "Discovery";
            case "Catalog":
                return "Catalog";
            case "eResources":
                String key = EbookFacade.getProviderCurrentId();
                return (key != null && !key.isEmpty()) ? key : "eResources";
            case "Internal":
                return "Internal";
            default:
                return "NONE";
        }
    }

    /**
     * The order is fixed as Discovery, Catalog, eResources, Internal. For example, with only
     * Catalog and Internal enabled the result is {"Catalog", "Internal"}, and with none enabled it
     * is an empty array.
     */
    public static String[] getAvailableSources() {
        ArrayList<String> list = new ArrayList<>();
        if (Holding.getInstance().isDiscoveryEnabled()) list.add("Discovery");
        if (Holding.getInstance().isCatalogEnabled()) list.add("Catalog");
        if (Holding.getInstance().isEResourcesEnabled()) list.add("eResources");
        if (Holding.getInstance().isInternalEnabled()) list.add("Internal");
        return list.toArray(new String[list.size()]);
    }

    /**
     * Falls through to a new empty list when the active provider has no results object yet, so
     * callers never get null; otherwise it returns the provider's own list.
     */
    public static ArrayList<Object> getResults() {
        if (currentType.equals("Discovery") && SearchManager.getSearchResults() != null) {
            return SearchManager.getSearchResults().getResults();
        }
        if (currentType.equals("Catalog") && IlsProvider.getSearchResults() != null) {
            return IlsProvider.getSearchResults().getResults();
        }
        if (currentType.equals("eResources") && EbookFacade.getSearchResults() != null) {
            return EbookFacade.getSearchResults().getResults();
        }
        if (currentType.equals("Internal") && SearchController.getCurrentSearch() != null) {
            return SearchController.getCurrentSearch().getResults();
        }
        return new ArrayList<>();
    }

    /**
     * Returns 0 under the same no-results conditions as getResults; otherwise it returns the
     * provider's total count.
     */
    public static int getResultCount() {
        SearchResultsSource source;
        if (currentType.equals("Discovery") && SearchManager.getSearchResults() != null) {
            source = SearchManager.getSearchResults();
        } else if (currentType.equals("Catalog") && IlsProvider.getSearchResults() != null) {
            source = IlsProvider.getSearchResults();
        } else if (currentType.equals("eResources") && EbookFacade.getSearchResults() != null) {
            source = EbookFacade.getSearchResults();
        } else if (currentType.equals("Internal") && SearchController.getCurrentSearch() != null) {
            source = SearchController.getCurrentSearch();
        } else {
            return 0;
        }
        return source.getTotalCount();
    }

    /**
     * Each provider supplies its own label: the query for Discovery and Internal, a results title
     * for the others. The "" default is reached only for a non-null value outside the four, since
     * switching on a null String throws.
     */
    public static String getSourceLabel() {
        switch (currentType) {
            case "Discovery":
                return SearchManager.getQuery();
            case "Catalog":
                return IlsProvider.getResultsTitle();
            case "eResources":
                return EbookFacade.getResultsTitle();
            case "Internal":
                return SearchController.getCurrentQuery();
            default:
                return "";
        }
    }

    /**
     * Under Discovery, a hold goes through IlsProvider only when useIlsForDiscovery is set.
     * Otherwise, as for unknown types, nothing is called and the callback gets no answer.
     */
    public static void placeHold(HoldCallback callback, BaseRecord item, Context ctx) {
        if (currentType.equals("Discovery") && Holding.getInstance().useIlsForDiscovery()) {
            IlsProvider.placeHold(callback, item, ctx);
        }
        if (currentType.equals("Catalog")) {
            IlsProvider.placeHold(callback, item, ctx);
        }
        if (currentType.equals("eResources")) {
            EbookFacade.requestHold(callback, item, ctx);
        }
        if (currentType.equals("Internal")) {
            callback.onHoldError("Not supported");
        }
    }

    /**
     * A stored preference wins only if its type is still enabled; otherwise the first enabled type
     * in the fixed order is taken. For example, stored "Catalog" with Catalog disabled and
     * Discovery enabled sets and returns "Discovery". The choice is not written back to
     * PrefsStore, and returning "NONE" leaves currentType untouched.
     */
    public static String resolveSource() {
        String stored = PrefsStore.getSearchProvider();
        if (stored != null) {
            if ((stored.equals("Discovery") && Holding.getInstance().isDiscoveryEnabled()) ||
                    (stored.equals("Catalog") && Holding.getInstance().isCatalogEnabled()) ||
                    (stored.equals("eResources") && Holding.getInstance().isEResourcesEnabled()) ||
                    (stored.equals("Internal") && Holding.getInstance().isInternalEnabled())) {
                currentType = stored;
                return stored;
            }
        }
        if (Holding.getInstance().isDiscoveryEnabled()) {
            currentType = "Discovery";
            return "Discovery";
        }
        if (Holding.getInstance().isCatalogEnabled()) {
            currentType = "Catalog";
            return "Catalog";
        }
        if (Holding.getInstance().isEResourcesEnabled()) {
            currentType = "eResources";
            return "eResources";
        }
        if (Holding.getInstance().isInternalEnabled()) {
            currentType = "Internal";
            return "Internal";
        }
        return "NONE";
    }

    /**
     * Only Discovery and Catalog are gated, each by a different Holding flag. Under eResources or
     * Internal the result depends on the record's online URL alone.
     */
    public static boolean hasOnlineUrl(Object item) {
        if (currentType.equals("Discovery") && !Holding.getInstance().showOnlineButton()) return false;
        if (currentType.equals("Catalog") && !Holding.getInstance().showCatalogAvailabilityNote()) return false;
        BaseRecord rec = (BaseRecord) item;
        return rec.getOnlineUrl() != null && !rec.getOnlineUrl().isEmpty();
    }

    /**
     * Internal has no reset call of its own and reapplies SearchController's filters instead.
     */
    public static void resetSearch(ItemsCallback callback) {
        switch (currentType) {
            case "Discovery":
                SearchManager.resetSearch(callback);
                break;
            case "Catalog":
                IlsProvider.resetSearch(callback);
                break;
            case "eResources":
                EbookFacade.resetSearch(callback);
                break;
            case "Internal":
                SearchController.getInstance().applyFilters(callback);
                break;
        }
    }

    /**
     * There is no Internal case, so under that type, as for unknown ones, nothing happens and the
     * callback is not called. The indices are passed to the provider unchecked.
     */
    public static void selectFacet(int groupIndex, int itemIndex, ItemsCallback callback) {
        switch (currentType) {
            case "Discovery":
                SearchManager.applyFacet(groupIndex, itemIndex, callback);
                break;
            case "Catalog":
                IlsProvider.selectFacet(groupIndex, itemIndex, callback);
                break;
            case "eResources":
                EbookFacade.selectFacet(groupIndex, itemIndex, callback);
                break;
        }
    }

    /**
     * Acts only under Discovery. For other types the callback is never invoked, so callers must
     * not wait on it there.
     */
    public static void loadDateRange(Calendar from, Calendar to, ItemsCallback callback) {
        if (currentType.equals("Discovery")) {
            SearchManager.searchByDate(from, to, callback);
        }
    }

    /**
     * Discovery answers through onNoResults("Not supported"), and Catalog looks the item up by
     * field and value through IlsProvider. Other types do nothing and never call back.
     */
    public static void loadFilteredResults(String field, String value, ItemsCallback callback) {
        if (currentType.equals("Discovery")) callback.onNoResults("Not supported");
        else if (currentType.equals("Catalog")) IlsProvider.fetchSirsiItem(field, value, callback);
    }

    public static void loadQuery(String query, ItemsCallback callback) {
        switch (currentType) {
            case "Discovery":
                SearchManager.searchWithQuery(query, callback);
                break;
            case "Catalog":
                IlsProvider.searchQuery(query, callback);
                break;
            case "eResources":
                EbookFacade.searchByTerm(query, callback);
                break;
            case "Internal":
                SearchController.getInstance().searchWithFilters(query, callback);
                break;
        }
    }

    /**
     * Only Discovery reruns its search to refresh facets; other types ignore the call and never
     * call back.
     */
    public static void loadFacets(ItemsCallback callback) {
        if (currentType.equals("Discovery")) {
            SearchManager.searchAgain(callback);
        }
    }

    /**
     * Stores the type without checking that it is enabled. resolveSource later discards a stored
     * type whose flag is off.
     */
    public static void setSource(String source) {
        currentType = source;
        PrefsStore.setSearchProvider(source);
    }

    /**
     * Returns the router created at class load. getAppliedFilters and getFacetGroups are instance
     * methods, so callers reach them through this object.
     */
    public static synchronized ResourceTypeRouter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceTypeRouter();
        }
        return INSTANCE;
    }

    public static boolean isBookmarked(Object item) {
        BaseRecord rec = (BaseRecord) item;
        return rec.isBookmarked();
    }

    /**
     * Each provider reports its own applied filters, with Discovery using its search history.
     * Internal and unknown types get a new empty list.
     */
    @Override
    public List<Map<String, String>> getAppliedFilters() {
        if (currentType.equals("Discovery")) {
            return SearchManager.getHistory();
        }
        if (currentType.equals("Catalog")) {
            return IlsProvider.getAppliedFacets();
        }
        if (currentType.equals("eResources")) {
            return EbookFacade.getFacetSelections();
        }
        return new ArrayList<>();
    }

    /**
     * Unlike getAppliedFilters, Internal and unknown types get null rather than an empty list, so
     * callers must check for null. Catalog supplies its search fields as the facet groups.
     */
    @Override
    public List<Object> getFacetGroups() {
        switch (currentType) {
            case "Discovery":
                return SearchManager.buildFacetList();
            case "Catalog":
                return IlsProvider.getSearchFields();
            case "eResources":
                return EbookFacade.getFacets();
            default:
                return null;
        }
    }
}
