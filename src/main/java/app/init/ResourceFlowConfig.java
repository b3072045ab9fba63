package app.init;

import app.config.BookItem;
import app.ils.IlsProvider;
import app.search.model.RecordDetail;
import app.search.model.SearchResults;
import app.search2.SearchManager;
import callback.MessageListener;
import callbacks.IsbnRecordsCallback;
import listeners.CoversListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ResourceFlowConfig implements IsbnRecordsCallback, MessageListener {

    /**
     * This single instance is the callback for both lookup paths.
     */
    private static ResourceFlowConfig instance = new ResourceFlowConfig();

    /**
     * These lists are static; only flowIsbns is cleared here, at each start call.
     */
    private static ArrayList<BookItem> flowItems = new ArrayList<>();
    private static List<Object> flowRecords = new ArrayList<>();
    private static List<String> flowIsbns = new ArrayList<>();

    public static Boolean flowStarted = false;
    private static CoversListener listener;

    public static void start( CoversListener listener ) {
        flowStarted = true;
        ResourceFlowConfig.listener = listener;

        // onClear signals that no lookup was done or that it failed; onCoversReady signals that results
        // are in.
        if ( flowItems == null || flowItems.size() == 0 ) {
            listener.onClear();
            return;
        }

        // Each start call rebuilds the ISBN list from the flow items.
        flowIsbns.clear();
        for ( BookItem book : flowItems ) {
            flowIsbns.add( book.getIsbn() );
        }

        if ( flowIsbns.size() == 0 ) {
            listener.onClear();
            return;
        }
        // Catalog search takes precedence over the ILS lookup. With neither enabled, the listener
        // is started immediately.
        if ( AppInitializer.getAppSettings().isEbscoSearchEnabled() ) {
            instance.searchDiscovery( flowIsbns );
        }
        else if ( AppInitializer.getAppSettings().canSearchIls() ) {
            instance.searchCatalog( flowIsbns );
        }
        else {
            listener.onClear();
        }
    }

    /**
     * Performs a catalog query for the given ISBNs.
     */
    private void searchDiscovery( List<String> bookIds )
    {
        SearchManager.searchByTerms( bookIds, this );
    }

    public static List<Object> getItems() {
        return flowRecords;
    }

    private void searchCatalog( List<String > isbns )
    {
        IlsProvider.fetchIsbnRecords( isbns, this);
    }

    /**
     * Loads the flow items from the configuration.
     */
    public static void parseItems( JSONObject config )
    {
        String title = config.optString("flowTitle");
        JSONArray itemList = config.optJSONArray("items");
        if ( itemList != null ) {
            for (int i=0; i < itemList.length(); i++) {
                BookItem book = new BookItem( itemList.optJSONObject(i) );
                flowItems.add( book );
            }
        }
    }

    @Override
    public void onMessage(String state ) {
        if ( listener != null ) {
            listener.onClear();
        }
    }

    @Override
    public void onResult( SearchResults results ) {
        // Output follows flowIsbns order, with at most one record per ISBN. A record carrying
        // several flow ISBNs can appear once for each of them.
        ArrayList<Object> filtered = new ArrayList<>();

        // for each flow item, in order, keep the first record that has its ISBN
        for ( String itemISBN : flowIsbns ) {
            for ( Object detail : results.getResults() ) {
                RecordDetail record = (RecordDetail) detail;
                boolean found = false;
                for (String isbn : record.getIsbns()) {
                    if ( isbn.equals( itemISBN ) ) {
                        found = true;
                        break;
                    }
                }

                if ( found ) {
                    filtered.add( detail );
                    break;
                }
            }
        }

        results.setRecords( filtered );

        // This is read back after setRecords, so it reflects the filtered records.
        flowRecords = results.getResults();

        //callback
        if ( listener != null ) {
            listener.onCoversReady();
        }
    }

    @Override
    public void onIsbnRecords(List<Object> records) {
        flowRecords = records;
        if ( listener != null ) {
            listener.onCoversReady();
        }
    }

    @Override
    public void onIsbnRecordsError(String errorMessage) {
        // On error, flowRecords keeps its previous value.
        if ( listener != null ) {
            listener.onClear();
        }
    }

}
