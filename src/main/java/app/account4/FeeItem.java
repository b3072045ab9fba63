/*
 * Builds one fee entry from a JSON row, keeping a formatted transaction date, the branch, the fee
 * description, the title and the outstanding amount as text for the BaseFine getters.
 */
package app.account4;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.BaseFine;

public class FeeItem extends BaseFine {
    String date;
    String feeDescription;
    String branchName;
    String title;
    String outstandingAmount;

    /**
     * Each getString or getDouble throws JSONException when its key is missing, so all these keys
     * must be present.
     */
    public FeeItem(JSONObject obj) throws JSONException {
        this.date = DateFormatter.formatDate(obj.getString("TransactionDate"));
        this.branchName = obj.getString("BranchName");
        this.feeDescription  = obj.getString("FeeDescription");
        this.title = obj.getString("Title");
        double amt = obj.getDouble("TransactionAmount");
        String.format(Locale.getDefault(), "%,.2f", amt);

        amt = obj.getDouble("OutstandingAmount");
        // Grouped with two decimals in the device locale, so 1234.5 becomes "1,234.50" where
        // commas group digits.
        this.outstandingAmount = String.format(Locale.getDefault(), "%,.2f", amt);

    }

    /**
     * Returns an empty string; the amount text carries no currency symbol.
     */
    @Override
    public String getCurrency(){
        return "";
    }

    @Override
    public String getAmount() {
        return this.outstandingAmount;
    }

    @Override
    public String getDateBilled() {
        return this.date;
    }

    @Override
    public String getReason() {
        return this.feeDescription;
    }

    @Override
    public String getLibraryDescription() {
        return this.branchName;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

}
