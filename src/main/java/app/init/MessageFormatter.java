/*
 * Builds the title and detail text of a failed renewal. Each known error key found in the given
 * set adds one localized explanation line to the detail. When none of the keys is present, the
 * generic detail message is used instead.
 */
package app.init;

import app.config.NamePair;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.Set;
import java.util.TreeSet;

public class MessageFormatter {

    public static String maxRenewErrorKey = "ITEMS_OUT_RENEW_ERROR_MAX_RENEW";
    public static String overdueErrorKey = "ITEMS_OUT_RENEW_ERROR_OVERDUE";
    public static String outstandingRequestsErrorKey = "ITEMS_OUT_RENEW_FAIL_OUTSTANDING_REQUESTS";

    // builds on the base messages
    private static NamePair buildFailure(String title, Set<String> errorMessages, String baseMessage) {
        // Each line is prefixed with "\n", so the detail always starts with a newline; for
        // example, a set holding the max-renew and overdue keys gives "\n" + limit text + "\n" +
        // overdue text.
        String detail = "";

        if (errorMessages.contains(maxRenewErrorKey)) {
            detail += "\n" + StacksApp.getInstance().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_LIMIT);
        }

        if (errorMessages.contains(overdueErrorKey)) {
            detail += "\n" + StacksApp.getInstance().getString(R.string.ITEMS_OUT_RENEW_FAIL_RENEWAL_OVERDUE);
        }

        if (errorMessages.contains(outstandingRequestsErrorKey)) {
            detail += "\n" + StacksApp.getInstance().getString(R.string.ITEMS_OUT_RENEW_FAIL_OUTSTANDING_REQUESTS);
        }

        if (detail.isEmpty()) {
            detail += "\n" + baseMessage;
        }

        return new NamePair(title, detail);
    }


    /**
     * An empty set matches no key, so the result is the title with the generic detail alone.
     */
    public static NamePair defaultRenewFailure() {
        return renewFailure(new TreeSet<String>());
    }

    public static NamePair renewFailure(Set<String> errorMessages) {
        String title = StacksApp.getInstance().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_TITLE);
        String detail = StacksApp.getInstance().getString(R.string.ITEMS_OUT_RENEW_FAIL_MSG_DETAIL);
        return MessageFormatter.buildFailure(title, errorMessages, detail);
    }

}
