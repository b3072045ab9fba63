/*
 * Maps one UserFiscalAccount JSON entry onto the BaseFine getters: balance, accrual date and
 * transaction type. The title, library description and currency getters return "".
 */
package app.catalog3;

import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseFine;
import dates.DateFormatUtils;

public class FiscalAccount extends BaseFine {

	private String balance;
	private String accrualDate;
	private String fiscalType;

	public FiscalAccount(JSONObject charge) throws JSONException {
		JSONObject object;

		object = charge.optJSONObject("AccountBalance");
		if (object != null) {
			double doubleBalance = object
					.optDouble("MonetaryValue");
			// MonetaryValue is in hundredths, so 250 becomes 2.5 and the text "2.5". A missing
			// value gives NaN from optDouble, and so the text "NaN".
			balance = doubleBalance / 100 + "";
		}

		object = charge.optJSONObject("AccountDetails");
		if (object != null) {

			// Unlike the optional lookups around it, getString throws JSONException when
			// AccrualDate is absent, and the constructor passes that on.
			accrualDate = object.getString("AccrualDate");
			accrualDate = DateFormatUtils.formatDate(accrualDate);

			object = object
					.optJSONObject("FiscalTransactionInformation");
			if (object != null) {
				object = object.optJSONObject("FiscalTransactionType");
				if (object != null) {
					// The type text sits under the "content" key. A missing key throws, as with
					// AccrualDate.
					fiscalType = object.getString("content");
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getAmount() {
		return balance;
	}

	@Override
	public String getDateBilled() {
		return accrualDate;
	}

	@Override
	public String getReason() {
		return fiscalType;
	}

	@Override
	public String getLibraryDescription() {
		return "";
	}

    @Override
    public String getCurrency() {
        return "";
    }


}
