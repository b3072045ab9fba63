/*
 * Reads an XML renewal reply in two passes. parseErrors first pull-parses the whole payload for
 * ErrorAllowOverride and ErrorDesc. Then, unless the override flag came back false, the
 * constructor extracts the DueDate text with a regex and formats it. It throws when no due date is
 * found or when formatting yields an empty string. When the flag is false the constructor returns
 * without error, leaving dueDate null.
 */
package app.account4;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.util.DateFormatter;

public class RenewResponse {
    private String errorDesc = null;
    /**
     * Stays true unless the reply sets ErrorAllowOverride to exactly "false"; a reply without that
     * tag keeps it true.
     */
    private Boolean allowOverride = true;
    private String dueDate = null;

    public RenewResponse(Bundle params) throws Exception {
        String payload = params.getString("Payload");

        parseErrors(payload);

        // Exit early if false.
        if (!this.allowOverride) {
            return;
        }

        // Parse the due date from the payload.
        final String dueDateRegex = "<DueDate>(.+)</DueDate>";
        Pattern okPattern = Pattern.compile(dueDateRegex);
        Matcher matcher = okPattern.matcher(payload);
        if (matcher.find()) {
            String tmpDate = matcher.group(1);
            dueDate = DateFormatter.formatDate(tmpDate);
            if (TextUtils.isEmpty(dueDate)) {
                throw(new Exception("Renew Failed.", new Throwable()));
            }
        } else {
            throw(new Exception("Renew Failed.", new Throwable()));
        }

    }

    private void parseErrors(String payload) {
        String tag = null;
        try {
            XmlPullParserFactory pullparserfactory;
            pullparserfactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullparserfactory.newPullParser();
            parser.setInput(new StringReader(payload));
            int event = parser.getEventType();
            // Every start tag is checked; if a tag repeats, its later value overwrites the earlier
            // one.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch(event) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("ErrorAllowOverride")) {
                            String ret = parser.nextText().toString();
                            this.allowOverride = ret.equals("false") ? false : true;
                        }
                        if (tag.equals("ErrorDesc")) {
                            this.errorDesc = parser.nextText().toString();
                        }

                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ;
        }
    }


    public Boolean getAllowOverride() {
        return allowOverride;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
