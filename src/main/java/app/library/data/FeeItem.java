/*
 * Turns one fee JSON object into the strings a fine list shows: title, billing date, fee type,
 * owning library and balance.
 */
package app.library.data;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

import dates.DateFormatUtils;
import library.holds.BaseFine;

public class FeeItem extends BaseFine {

    private String title;
    private String creationTime;
    private String type;
    private String owner;
    private String balance;

    public FeeItem(JSONObject data) {
        // Amounts get two decimals and at least one integer digit, with the default locale's
        // separator, so 3.5 becomes "3.50" and a missing balance becomes "0.00".
        NumberFormat formatter = new DecimalFormat("#0.00");
        title = data.optString("title");
        // optString returns a JSON null title as the text "null", which is blanked here.
        if(title.equals("null")){
            title = "";
        }
        // owner and type must be JSON objects; optJSONObject returns null otherwise, and the
        // chained optString then throws.
        owner = data.optJSONObject("owner").optString("desc");
        creationTime = DateFormatUtils.formatDate(data.optString("creation_time"));
        type = data.optJSONObject("type").optString("desc", "");
        String originalAmount = formatter.format(data.optDouble("original_amount", 0));
        balance = formatter.format(data.optDouble("balance", 0));
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    public String getDateBilled() {
        return this.creationTime;
    }
    @Override
    public String getReason() {
        return this.type;
    }
    @Override
    public String getLibraryDescription() {
        return this.owner;
    }
    @Override
    public String getAmount() {
        return this.balance;
    }

    /**
     * The fee record read here carries no currency, so this is "".
     */
    @Override
    public String getCurrency() {
        return "";
    }
}
