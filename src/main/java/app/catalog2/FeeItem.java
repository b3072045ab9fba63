/*
 * Maps one fee entry to a BaseFine by flattening two nested objects: amountOutstanding supplies
 * the amount and currency, and feeItemInfo supplies the title.
 */
package app.catalog2;

import org.json.JSONObject;

import app.dates.DateUtils2;
import library.holds.BaseFine;

public class FeeItem extends BaseFine
{
    //region Private fields
    private String amount;
    private String currency;
    private String dateBilled;
    private String libraryDescription;
    private String reasonDescription;
    private String feeTitle;
    //endregion

    //region Constructors
    public FeeItem(JSONObject json)
    {
        this.libraryDescription = json.optString("billLibraryDescription", "");

        JSONObject amountInfo = json.optJSONObject("amountOutstanding");
        // If amountOutstanding is absent, amount and currency stay null. If it is present but
        // lacks value or currency, that field becomes "". Callers can see either form.
        if (amountInfo != null)
        {
            this.amount = amountInfo.optString("value", "");
            this.currency = amountInfo.optString("currency", "");
        }
        // The billed date is formatted once here, so getDateBilled returns display text.
        this.dateBilled = DateUtils2.formatIsoDate(json.optString("dateBilled", ""));
        this.reasonDescription = json.optString("billReasonDescription", "");

        JSONObject feeItemInfo = json.optJSONObject("feeItemInfo");

        // The title follows the same rule: it is null when feeItemInfo is missing and "" when only
        // its title key is missing.
        if (feeItemInfo != null)
        {
            this.feeTitle = feeItemInfo.optString("title", "");
        }
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getCurrency()
    {
        return this.currency;
    }

    @Override
    public String getAmount()
    {
        return this.amount;
    }

    @Override
    public String getDateBilled()
    {
        return this.dateBilled;
    }

    @Override
    public String getReason()
    {
        return this.reasonDescription;
    }

    @Override
    public String getLibraryDescription()
    {
        return this.libraryDescription;
    }

    @Override
    public String getTitle()
    {
        return this.feeTitle;
    }
    //endregion
}
