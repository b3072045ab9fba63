package app.alritec;

import app.worldcatapi.ResponseListener;

/**
 * Looks up the records for a list of ISBNs, first page only; differs from a search in its query
 * and its reported type.
 */
public class IsbnRecordsRequest extends AlriTecSearchRequest {

    private String isbns;

    /**
     * isbns is already in query form, the ISBNs joined by %22+or+%22 (e.g. 111%22+or+%22222).
     */
    public IsbnRecordsRequest(ResponseListener listener, String isbns) {
        // Always page 1 with no index; the query given to super is replaced by getSearchClause
        // below.
        super(listener, isbns, null, 1);
        this.isbns = isbns;
    }

    /**
     * Gives srw.bn = "111" or "222", already URL-encoded.
     */
    @Override
    protected String getSearchClause() {
        // Not passed through encode, since isbns is already encoded. %3D is "=" and %22 is a
        // double quote.
        return "srw.bn+%3D+%22" + isbns + "%22";
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ISBNS_RECORDS_REQUEST;
    }
}
