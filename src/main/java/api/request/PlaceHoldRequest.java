/*
 * Places a hold on a bibliographic record in up to three steps. submitHold either asks for the
 * record's holdings first or starts PlaceHoldTask directly. After the holdings arrive, the volume
 * is chosen automatically when there is one, or through a picker when there are several. The task
 * POSTs the create XML, pulls the status, message and transaction fields out of the reply with
 * regular expressions, and stores them on this object. A status of 3 opens a dialog whose OK
 * button runs the task again, which then PUTs a reply built from those fields; other statuses go
 * to the HoldCallback.
 */
package api.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account4.Patron;
import app.account4.VolumeHoldingsReply;
import app.network.ResultListener;
import callbacks.HoldCallback;
import com.oblania.stacksmobile.activities.MainActivity;
import app.volumes.VolumeListAdapter;
import ui.volumes.VolumeListFragment;
import app.util.DateFormatter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceHoldRequest extends ApiRequest
    implements ResultListener, VolumeListAdapter.VolumeListener
{
    /**
     * Filled from getPatronUid, unlike the other requests, which use getPatronId.
     */
    private String patronId;
    private String bibId;
    private String volume;
    /**
     * Status from the last reply, 0 until one arrives; it picks both the path and the body the
     * task sends next.
     */
    private int status;
    boolean fetchHoldings;
    HoldCallback holdCallback;
    Context context;
    /**
     * This and the fields below it are filled from the last server reply and read by the next run
     * of the task.
     */
    String message;
    String requestGuid;
    String txnQualifier;
    String txnGroupQualifier;
    String pickupOrgId;
    int statusValue;

    public PlaceHoldRequest(
        ResultListener callback,
        HoldCallback holdCallback,
        Patron patron,
        String bibId,
        String pickupOrgId,
        Context context,
        boolean volumeHold)
    {
        super(callback);
        this.patronId = patron.getPatronUid();
        patron.getPin();
        this.bibId = bibId;
        this.context = context;
        fetchHoldings = volumeHold;
        this.holdCallback = holdCallback;

        // A null pickup org becomes "", so the XML gets an empty element instead of the text
        // "null" that String.format would write.
        if(pickupOrgId == null) {
            this.pickupOrgId = "";
        }
        else {
            this.pickupOrgId = pickupOrgId;
        }
    }

    // escapes the characters that would break the request XML
    private static String escapeXml(String value)
    {
        if(value == null) {
            return null;
        }
        // & is replaced first so the & in the later entities is not escaped again; e.g. "a<b"
        // becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Shows the volume list as a dialog fragment tagged "volume_fragment" and first removes any
     * earlier fragment with that tag, so one picker is shown at a time. This object is passed as
     * the picker's listener. The context must be a MainActivity, or the cast throws.
     */
    private void showVolumePicker(List<String> volumes)
    {
        String[] volArray = volumes.toArray(new String[volumes.size()]);
        Bundle args = new Bundle();
        args.putStringArray("volumes_array", volArray);
        VolumeListFragment fragment = VolumeListFragment.newInstance(this);
        fragment.setArguments(args);
        FragmentManager fm = ((MainActivity) context).
            getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("volume_fragment");

        if(prev != null) {
            fm.beginTransaction().remove(prev).commit();
        }

        fragment.show(fm, "volume_fragment");
    }

    public void onVolumeClick(String volume)
    {
        // The picker has done its part once a volume is chosen.
        Fragment picker = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("volume_fragment");
        if(picker != null) ((VolumeListFragment) picker).dismiss();
        // Stored for doInBackground, which writes it into the VolumeNumber element.
        this.volume = volume;
        PlaceHoldTask task = new PlaceHoldTask();
        task.execute();
    }

    /**
     * Only handles the holdings lookup started by submitHold; other request types are ignored.
     * With more than one volume the user picks one. With exactly one it is used at once, e.g. a
     * lone "v.2" goes straight into the create XML. With none the hold fails. Any exception while
     * reading the reply reports a holdings error.
     */
    public void onResult(ApiRequest request, Bundle bundle)
    {
        if(request.getType() == RequestType.BIB_HOLDINGS_REQUEST) {
            try {
                VolumeHoldingsReply response = new VolumeHoldingsReply(bundle);

                if(response.getVolumeNumbers().size() > 1) {
                    showVolumePicker(response.getVolumeNumbers());
                }
                else if(response.getVolumeNumbers().size() == 1) {
                    volume = response.getVolumeNumbers().get(0);
                    PlaceHoldTask task = new PlaceHoldTask();
                    task.execute();
                }
                else if (response.getVolumeNumbers().size() <= 0) {
                    holdCallback.onHoldError("No volume data found.");
                }
            }

            catch(Exception e) {
                holdCallback.onHoldError("Unable to retrieve item holdings information.");
            }
        }
    }

    public RequestType getType()
    {
       return RequestType.HOLD_REQUEST;
    }

    protected String buildPath()
    {
        // After a reply with status 3 the path names the returned RequestGUID, e.g.
        // /holdrequest/abc; otherwise it is the create path. signRequest signs this same path.
        if(status == 3) {
            return String.format("/holdrequest/%s", requestGuid);
        } else {
            return "/holdrequest";
        }
    }

    /**
     * Entry point. With fetchHoldings set, placing the hold waits for the holdings reply in
     * onResult; otherwise the task posts at once.
     */
    public void submitHold()
    {
        if(fetchHoldings == true) {
            BibHoldingsRequest request = new BibHoldingsRequest(this, bibId);
            request.execute();
        } else {
            PlaceHoldTask task = new PlaceHoldTask();
            task.execute();
        }
    }

    private class PlaceHoldTask extends AsyncTask<Void, Void, Bundle> {

        /**
         * Runs on the main thread from onPostExecute. OK sends the reply PUT. Cancel closes the
         * dialog and calls onHoldSuccess without sending anything.
         */
        public void showRetryDialog(String message)
        {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(message);
            alert.setTitle("Hold Request");
            alert.setCancelable(true);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // status is 3 here, so the task sends the reply to the pending request.
                    new PlaceHoldTask().execute();
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    holdCallback.onHoldSuccess();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            // reply to a pending hold request
            if(status == 3) {
                // Answer is fixed at 1, and State carries the StatusValue parsed from the last
                // reply.
                String xmlReplyData = "<HoldRequestReplyData>" +
                    "<TxnGroupQualifier>%s</TxnGroupQualifier>" +
                    "<TxnQualifier>%s</TxnQualifier>" +
                    "<RequestingOrgID>%s</RequestingOrgID>" +
                    "<Answer>1</Answer>" +
                    "<State>%d</State>" +
                    "</HoldRequestReplyData>";

                // Each qualifier goes back in the element it came in.
                xmlReplyData = String.format(xmlReplyData, txnGroupQualifier,
                    txnQualifier,"1",
                    statusValue);

                // Sent without a PIN, so it is signed with an empty PIN and workstation "1".
                return executePut(fullPath(), xmlReplyData, null, null, null);
            } else {
                // Without a holdings lookup no volume was chosen, so the VolumeNumber element
                // stays empty.
                if(!fetchHoldings) {
                    volume = "";
                }

                String xmlPostData = "<HoldRequestCreateData>" +
                    "<PatronID>%s</PatronID>" +
                    "<BibID>%s</BibID>" +
                    "<ItemBarcode/>" +
                    "<VolumeNumber>%s</VolumeNumber>" +
                    "<Designation/>" +
                    "<PickupOrgID>%s</PickupOrgID>" +
                    "<PatronNotes/>" +
                    "<ActivationDate>%s</ActivationDate>" +
                    "<Answer/>" +
                    "<RequestID/>" +
                    "<WorkstationID>1</WorkstationID>" +
                    "<UserID>1</UserID>" +
                    "<RequestingOrgID>%s</RequestingOrgID>" +
                    "<TargetGUID/>" +
                    "</HoldRequestCreateData>";

                // Every inserted value except the fixed org id is escaped; e.g. a bib id "12&3" is
                // sent as "12&amp;3".
                xmlPostData = String.format(xmlPostData, escapeXml(patronId), escapeXml(bibId), escapeXml(volume),
                    escapeXml(pickupOrgId), escapeXml(DateFormatter.currentTimestamp()),
                    "1");

                return executePost(fullPath(), xmlPostData, null, null, null);
            }
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            // The reply is read as text with regular expressions. When no StatusType is found, the
            // hold fails with a generic message and no stored field changes.
            String payload = bundle.getString(PAYLOAD_KEY);
            Pattern statusTypePattern = Pattern.compile("<StatusType>(\\d+)</StatusType>");
            Pattern messagePattern = Pattern.compile("<Message>(.+)</Message>");

            Matcher m = statusTypePattern.matcher(payload);
            if(m.find()) {
                // status is stored before the branches below, so buildPath and the next run of the
                // task see it.
                status = Integer.parseInt(m.group(1));

                m = messagePattern.matcher(payload);

                if(m.find()) {
                    message = m.group(1);
                }
                else {
                    message = "Unknown response from server.";
                }

                // StatusValue, RequestGUID and both qualifiers keep their earlier values when a
                // reply lacks them.
                Pattern statusValuePattern = Pattern.compile("<StatusValue>(\\d+)</StatusValue>");
                m = statusValuePattern.matcher(payload);
                if(m.find()) {
                    statusValue = Integer.parseInt(m.group(1));
                }

                Pattern requestGuidPattern = Pattern.compile("<RequestGUID>(.+)</RequestGUID>");
                m = requestGuidPattern.matcher(payload);

                if(m.find()) {
                    requestGuid = m.group(1);
                }

                Pattern txnQualifierPattern = Pattern.compile("<TxnQualifier>(.+)</TxnQualifier>");
                m = txnQualifierPattern.matcher(payload);

                if(m.find()) {
                    txnQualifier = m.group(1);
                }

                Pattern txnGroupQualifierPattern = Pattern.compile("<TxnGroupQualifier>(.+)</TxnGroupQualifier>");
                m = txnGroupQualifierPattern.matcher(payload);

                if(m.find()) {
                    txnGroupQualifier = m.group(1);
                }
                else {
                    // try the misspelled tag name
                    Pattern txnGroupQualiferPattern = Pattern.compile("<TxnGroupQualifer>(.+)</TxnGroupQualifer>");
                    m = txnGroupQualiferPattern.matcher(payload);
                    if(m.find()) {
                        txnGroupQualifier = m.group(1);
                    }
                }

                // Status 2 calls onHoldEmpty and 3 opens the dialog; any other status, e.g. 1,
                // goes to onHoldError with the parsed message.
                if(status == 2) {
                    holdCallback.onHoldEmpty(message);
                }
                else if(status == 3) {
                    showRetryDialog(message);
                }
                else {
                    holdCallback.onHoldError(message);
                }
            }
            else {
                holdCallback.onHoldError("Unable to place hold. Unknown response from server.");
            }
        }
    }
}
