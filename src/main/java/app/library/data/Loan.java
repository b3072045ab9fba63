/*
 * Maps one loan JSON object to BaseLoan, storing the id, title, library name, and the loan and due
 * dates formatted by DateFormatUtils. isDueToday turns the stored due date back into a Date and
 * checks it against the current day. The formats, call number and location code getters return
 * null, so callers must handle that.
 */
package app.library.data;

import android.text.format.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import dates.DateFormatUtils;
import library.holds.BaseLoan;

public class Loan extends BaseLoan {

    private String libraryName;
    private String title;
    private String dueDate;
    private String loanId;
    private String loanDate;

    public Loan(JSONObject data) {

        loanId = data.optString("loan_id", "");
        String barcode = data.optString("item_barcode", "");
        String mmsId = data.optString("mms_id", "");
        title = data.optString("title", "");
        String callNumber = data.optString("call_number", "");
        loanDate = DateFormatUtils.formatDate(data.optString("loan_date", ""));
        dueDate = DateFormatUtils.formatDate(data.optString("due_date", ""));

        // location_code and library are optional objects. Without library, libraryName stays null
        // and getLibraryDescription returns null.
        JSONObject locationObject = data.optJSONObject("location_code");
        if (locationObject != null) {
            String locationCode = locationObject.optString("value", "");
        }

        JSONObject libraryObject = data.optJSONObject("library");
        if (libraryObject != null) {
            libraryName = libraryObject.optString("desc");
        }
    }

    /*
    Returns true if the loan is due today.
     */
    @Override
    public boolean isDueToday() {
        if (dueDate == null || dueDate.isEmpty()) {
            return false;
        }

        // Re-parses the formatted string, so DateFormatUtils.parseDefault must accept the output of
        // formatDate. Returns false when parsing fails.
        Date dueDateDate = DateFormatUtils.parseDefault(dueDate);
        if (dueDateDate == null) {
            return false;
        }
        // DateUtils.isToday compares against the current day in the device's default time zone.
        return DateUtils.isToday(dueDateDate.getTime());
    }

    @Override
    public List<Object> getFormats() {
        return null;
    }

    public String getCallNumber() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCheckoutDate() {
        return loanDate;
    }

    @Override
    public String getDueDate() {
        return dueDate;
    }

    public String getLocationCode() {
        return null;
    }

    @Override
    public String getId() {
        return loanId;
    }

    @Override
    public String getLibraryDescription() {
        return this.libraryName;
    }

    /**
     * The loans API gives no renewal counts, so both are "".
     */
    @Override
    public String getRenewalsRemaining() {
        // getRenewals returns "" too, so neither renewal value can be compared as a number.
        return "";
    }

    @Override
    public String getRenewals() {
        return "";
    }
}
