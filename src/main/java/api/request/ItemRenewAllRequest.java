/*
 * Reuses the renew request with "0" as the item argument and reports its own type, so listeners
 * can tell the two apart.
 */
package api.request;

import app.account4.Patron;
import app.network.ResultListener;

public class ItemRenewAllRequest extends RenewItemRequest
{
    public ItemRenewAllRequest(ResultListener callback, Patron patron)
    {
        super(callback, patron, "0");
    }

    public RequestType getType()
    {
       return RequestType.ITEM_RENEW_ALL_REQUEST;
    }
}
