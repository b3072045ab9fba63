/*
 * Sends the hold-cancel request with "0" as the hold request id, giving
 * /patron/{id}/holdrequests/0/cancelled, and reports its own type.
 */
package api.request;

import app.account4.Patron;
import app.network.ResultListener;

public class HoldCancelAllRequest extends HoldCancelRequest
{
    public HoldCancelAllRequest(ResultListener callback, Patron patron)
    {
        super(callback, patron, "0");
    }

    public RequestType getType()
    {
       return RequestType.HOLD_CANCEL_ALL_REQUEST;
    }
}
