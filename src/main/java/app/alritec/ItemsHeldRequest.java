/*
 * Asks for one page of the patron's holds by naming RequestedItemsDesired and RequestedItem;
 * LookupUserRequest builds and posts the message, so page 2 starts at the 31st RequestedItem.
 */
package app.alritec;

import app.catalog3.SearchOption;
import app.worldcatapi.ResponseListener;

/**
 * Looks up one page of the patron's holds.
 */
public class ItemsHeldRequest extends LookupUserRequest {

    public ItemsHeldRequest(ResponseListener listener, SearchOption patron, int pageNumber) {
        super(listener, patron, pageNumber);
    }

    @Override
    protected String getDesiredElement() {
        return "RequestedItemsDesired";
    }

    @Override
    protected String getElementType() {
        return "RequestedItem";
    }

    @Override
    public AlriTecRequestType getRequestType() {
        return AlriTecRequestType.ITEMS_HELD_REQUEST;
    }
}
