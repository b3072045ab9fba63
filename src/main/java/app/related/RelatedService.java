/*
 * Coordinates a related-items lookup. fetchRelated stores the view and requests the provider URL
 * plus an ISBN. onResponse parses the reply into a RelatedPayload, samples its ISBNs and sends
 * them to the catalog, discovery or e-resources back end picked by the current resource type. The
 * back-end callbacks then pass records or an error to the stored view. All state is static and
 * shared, so a new fetchRelated replaces the view of any earlier one, and parseProvider must run
 * before fetchRelated can start a request.
 */
package app.related;

import android.os.Bundle;

import app.callback2.ResultListener;
import app.ils.IlsProvider;
import app.init.ResourceTypeRouter;
import app.search.model.RecordDetail;
import app.search.model.SearchResults;
import app.search2.SearchManager;
import callback.MessageListener;
import callbacks.IsbnRecordsCallback;
import ebook.EbookFacade;
import library.api.BaseRequest;
import library.api.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RelatedService implements RequestListener, IsbnRecordsCallback, MessageListener {

    private static ResultListener itemsView;
    private static RelatedPayload payload;
    private static String providerId;

    /**
     * The single listener handed to each fetch task and to every back-end search.
     */
    private static RelatedService instance = new RelatedService();
    private static ProviderCredentials providerCredentials = null;

    public static ProviderCredentials getProviderCredentials() {
        return providerCredentials;
    }

    private void dispatchRelated(List<String> isbns) {
        // Any type other than the three handled ones reports an error to the view instead of
        // searching.
        if (ResourceTypeRouter.getCurrentType().equals("Catalog")) {
            loadCatalogRelated(isbns);
        } else if (ResourceTypeRouter.getCurrentType().equals("Discovery")) {
            loadDiscoveryRelated(isbns);
        } else if (ResourceTypeRouter.getCurrentType().equals("eResources")) {
            loadEResourcesRelated(isbns);
        } else {
            itemsView.onError("Unable to get related items.");
        }
    }

    private void loadCatalogRelated(List<String> isbns) {
        IlsProvider.fetchIsbnRecords(isbns, this);
    }

    private void loadDiscoveryRelated(List<String> isbns) {
        SearchManager.searchByTerms(isbns, this);
    }

    private void loadEResourcesRelated(List<String> isbns) {
        EbookFacade.searchIsbns(isbns, this);
    }

    public static void fetchRelated(ResultListener view, String isbn) {
        // Without a provider id, provider credentials or a non-empty ISBN nothing is requested
        // and the view gets no callback.
        if (providerId == null || providerCredentials == null || isbn == null || isbn.length() == 0) {
            return;
        }
        // Stored before the request starts, so onResponse always has a view to report to.
        itemsView = view;
        new RelatedFetchTaskImpl(instance, providerCredentials.getUrl(), isbn).fetch();
    }

    public static Boolean hasProviderCredentials() {
        Boolean ret = false;
        // The url is not checked here; only user and password must be non-null.
        if (providerCredentials != null && providerCredentials.getUser() != null && providerCredentials.getPassword() != null) {
            ret = true;
        }
        return ret;
    }

    public static void setProviderCredentials(ProviderCredentials credentials) {
        providerCredentials = credentials;
    }

    public static void parseProvider(JSONObject node) {
        // optString gives an empty string for a missing key, so providerId is non-null after this
        // call.
        providerId = node.optString("providerId");
        // Credentials are set only for this one provider id. For any other id, credentials set
        // earlier stay in place.
        if(providerId.equals("novelist")) {
            RelatedService.setProviderCredentials(new ProviderCredentials(node.optJSONObject("providerCredentials")));
        }
        }

    @Override
    public void onMessage(String message) {

        if (itemsView != null) {
            itemsView.onError("Unable to get related items.");
        }

    }

    @Override
    public void onResponse(BaseRequest request, Bundle bundle) {
        try {
            payload = new RelatedPayload(bundle);
            dispatchRelated(payload.getSampledIsbns());
        } catch (Exception ex) {
            itemsView.onError("Unable to get related items.");
        }
    }

    @Override
    public void onResult(SearchResults searchResults) {
        // Keep the first result that matches each related group
        ArrayList<Object> ebooks = new ArrayList<>();
        RecordDetail curr;
        // For each group, keeps the first result that shares an ISBN with it, so there is at most
        // one record per group; a record matching two groups is added twice. Relies on the payload
        // from the latest onResponse.
        for (RelatedGroup group : payload.getGroups()) {
            for (Object obj : searchResults.getResults()) {
                curr = (RecordDetail) obj;
                boolean found = false;
                for (String isbn : curr.getIsbns()) {
                    if (group.getIsbns().contains(isbn)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    continue;
                }
                ebooks.add(obj);
                break;
            }
        }
        searchResults.setRecords(ebooks);

        if (itemsView != null) {
            itemsView.onResults(searchResults.getResults());
        }
    }

    @Override
    public void onIsbnRecords(List<Object> recordDetails) {
        if (itemsView != null) {
            itemsView.onResults(recordDetails);
        }
    }

    @Override
    public void onIsbnRecordsError(String message) {
        if (itemsView != null) {
            itemsView.onError("Unable to get related items.");
        }

    }

    static {
        new RelatedService();
    }
}
