/*
 * Fills in the two element names LookupUserRequest needs to ask for one page of the patron's
 * charges; the base class builds and posts the LookupUser and hands the page number back with the
 * answer.
 */
package app.alritec;

import app.catalog3.SearchOption;
import app.worldcatapi.ResponseListener;

/**
 * Looks up one page of the patron's charges.
 */
public class AccountFeesRequest extends LookupUserRequest {

    public AccountFeesRequest(ResponseListener listener, SearchOption patron, int pageNumber) {
        super(listener, patron, pageNumber);
    }

    @Override
    protected String getDesiredElement() {
        return "UserFiscalAccountDesired";
    }

    @Override
    protected String getElementType() {
        return "UserFiscalAccount";
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ACCOUNT_FEES_REQUEST;
    }
}
