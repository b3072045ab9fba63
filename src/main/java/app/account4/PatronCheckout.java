/*
 * Turns one checked-out item row from JSON into a loan entry with item ID, title, formatted
 * checkout and due dates, renewal counts and loaning branch. It also computes the renewals left
 * and can tell whether the due date falls on the current day.
 */
package app.account4;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.BaseLoan;

public class PatronCheckout extends BaseLoan {
    String itemId = "";
    String title = "";
    String checkOutDate = "";
    String dueDate = "";
    String renewalCount = "";
    String remainingRenewals = "";
    String loaningBranch = "";


    /**
     * Each getString throws JSONException when its key is absent, so all the keys read here must
     * be present.
     */
    public PatronCheckout(JSONObject obj) throws JSONException {

        itemId = obj.getString("ItemID");
        obj.getString("Barcode");
        obj.getString("BibID");
        obj.getString("FormatID");
        obj.getString("FormatDescription");
        this.title = obj.getString("Title");
        obj.getString("CallNumber");
        this.checkOutDate = DateFormatter.formatDate(obj.getString("CheckOutDate"));

        this.dueDate = DateFormatter.formatDate(obj.getString("DueDate"));

        renewalCount = obj.getString("RenewalCount");
        obj.getString("RenewalLimit");

        // optInt also accepts numeric strings; with limit 3 and count 1 this gives 2, stored as
        // "2".
        int rCount = obj.optInt("RenewalLimit", 0) - obj.optInt("RenewalCount", 0);
        // A negative result, e.g. count 4 over limit 3, leaves remainingRenewals as the empty
        // string.
        if (rCount > -1) {
            remainingRenewals = rCount + "";
        }

        obj.getString("AssignedBranchID");
        obj.getString("AssignedBranchName");
        obj.getString("LoaningBranchID");
        this.loaningBranch = obj.getString("LoaningBranchName");


    }

    @Override
    public String getCheckoutDate() {
        return this.checkOutDate;
    }

    @Override
    public String getDueDate() {
        return this.dueDate;
    }

    @Override
    public String getId() {
        return this.itemId;
    }

    @Override
    public String getLibraryDescription() {
        return this.loaningBranch;
    }

    @Override
    public String getRenewalsRemaining() {
        return this.remainingRenewals;
    }

    @Override
    public String getRenewals() {
        return this.renewalCount;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isDueToday() {
        // Parses the formatted due date back into a Date and compares it with now as yyyyMMdd
        // text, so only the calendar day in the default time zone matters, not the time.
        if (this.dueDate != null) {
            Date first = DateFormatter.parseDate(this.dueDate);
            if (first != null) {
                Date today = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                String firstString = simpleDateFormat.format(first);
                String todayString = simpleDateFormat.format(today);
                return firstString.equals(todayString);
            }
            // An unparseable due date counts as not due today.
            return false;
        }
        return false;
    }

    @Override
    public List<Object> getFormats() {
        return null;
    }

}
