/*
 * Supplies the loan element names to LookupUserRequest, which posts a LookupUser for one page of
 * LoanedItem entries, 30 at a time, and returns the result tagged with its page number.
 */
package app.alritec;

import app.catalog3.SearchOption;
import app.worldcatapi.ResponseListener;

/**
 * Looks up one page of the patron's loans.
 */
public class ItemsOutRequest extends LookupUserRequest {

    public ItemsOutRequest(ResponseListener listener, SearchOption patron, int pageNumber) {
        super(listener, patron, pageNumber);
    }

    @Override
    protected String getDesiredElement() {
        return "LoanedItemsDesired";
    }

    @Override
    protected String getElementType() {
        return "LoanedItem";
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ITEMS_OUT_REQUEST;
    }
}
