/*
 * Checks a cancel-hold reply and throws when it carries a nonzero error code; a reply without the
 * error tag, or with code "0", passes.
 */
package app.account4;

import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CancelHoldErrorParser {

    public CancelHoldErrorParser(Bundle reply) throws Exception{
        // Parse the Polaris error code from the payload, if it exists.
        final String errorCodeRegex = "<PAPIErrorCode>(.+)</PAPIErrorCode>";
        String payload = reply.getString("Payload");
        Pattern okPattern = Pattern.compile(errorCodeRegex);
        Matcher matcher = okPattern.matcher(payload);
        if (matcher.find()) {
            // The group is the text between the tags, e.g. "-1" from
            // "<PAPIErrorCode>-1</PAPIErrorCode>", which throws.
            String errorCode = matcher.group(1);
            if (!errorCode.equals("0")) {
                throw new Exception("Cancel Hold Failed. Polaris Error Code " + errorCode, new Throwable());
            }
        }

    }
}
