package patron;

import android.os.Bundle;

import org.json.JSONObject;

import library.holds.BasePatron;
import util.JsonUtils;

/**
 * The patron a SIP2 login leaves in the session, read from the proxy's JSON answer to /sip2login:
 * the SIP2 patron information fields valid_patron and valid_patron_password ("Y" or "N"),
 * personal_name and, when known, patron_identifier, home_library and expiration_date. A missing
 * or unreadable answer gives a patron that is not valid.
 */
public class SipPatron extends BasePatron {

    private boolean validPatron = false;
    private boolean validPassword = false;
    private String name = "";
    private String barcode;
    private String homeLibrary = "";
    private String expiryDate = "";

    /**
     * barcode is the card number the patron logged in with; it stands when the answer names none.
     */
    public SipPatron(Bundle result, String barcode) {
        // A null barcode becomes "", so getBarcode and hasBarcode still work when the answer is
        // unreadable.
        this.barcode = (barcode == null) ? "" : barcode;

        JSONObject answer = JsonUtils.parse(result.getString("Payload"));
        // Without an answer the defaults stay and isValid is false.
        if (answer == null) {
            return;
        }
        // Compared case-insensitively; anything but Y, including a missing field, counts as not
        // valid.
        validPatron = "Y".equalsIgnoreCase(answer.optString("valid_patron"));
        validPassword = "Y".equalsIgnoreCase(answer.optString("valid_patron_password"));
        name = answer.optString("personal_name", "");
        // The answer's identifier replaces the card number logged in with only when present.
        this.barcode = answer.optString("patron_identifier", this.barcode);
        homeLibrary = answer.optString("home_library", "");
        expiryDate = answer.optString("expiration_date", "");
    }

    /**
     * True only when the ILS knows the card and accepted the PIN.
     */
    public boolean isValid() {
        return validPatron && validPassword;
    }

    @Override
    public String getHomeBranchId() {
        // SIP2 gives one home library, so it serves as both the home branch id and the assigned
        // branch name.
        return homeLibrary;
    }

    @Override
    public String getAssignedBranch() {
        return homeLibrary;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String getName() {
        return name;
    }
}
