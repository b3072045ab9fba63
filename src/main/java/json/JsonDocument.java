package json;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * An XML answer read into JSON, in the shape the parsers walk: the root object holds the document
 * element under its tag name; each element is a key of its parent's object; attributes are keys of
 * the element's object; text goes under "content" when the element also has attributes or child
 * elements, and is the value itself otherwise; an empty element is ""; a tag repeated under one
 * parent becomes an array (a single one stays an object). Numbers and true/false become JSON
 * numbers and booleans, so {@code <success>1</success>} reads as "success":1. Prefixes stay part of
 * the names, e.g. "opensearch:totalResults".
 */
public class JsonDocument {

    private JSONObject root;

    public JsonDocument(JSONObject root) {
        this.root = root;
    }

    /**
     * The object holding the document element, never null for a document that was read.
     */
    public JSONObject getRoot() {
        return root;
    }

    /**
     * Reads one XML text; each reader is meant for a single read.
     */
    public static class JsonDocumentReader {

        private String xml;

        public JsonDocumentReader(String xml) {
            this.xml = xml;
        }

        /**
         * Returns null when the text is missing or is not well-formed XML. An empty text gives a
         * document with an empty root.
         */
        public JsonDocument read() {
            if (xml == null) {
                return null;
            }
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // Names keep their prefixes, as the parsers look them up with the prefix.
                factory.setNamespaceAware(false);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xml));

                // top stays at the bottom of the stack, so the document element ends up in it
                // under its tag name.
                JSONObject top = new JSONObject();
                Deque<JSONObject> elements = new ArrayDeque<>();
                Deque<String> names = new ArrayDeque<>();
                // With top pushed first, the document element's END_TAG always finds a parent to
                // add itself to.
                elements.push(top);

                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG: {
                            JSONObject element = new JSONObject();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                // Attribute values are typed like text, so id="7" becomes the
                                // number 7.
                                element.accumulate(parser.getAttributeName(i), toValue(parser.getAttributeValue(i)));
                            }
                            elements.push(element);
                            // names holds one entry fewer than elements, since top has no name; an
                            // empty names means no element is open.
                            names.push(parser.getName());
                            break;
                        }
                        case XmlPullParser.TEXT: {
                            // Whitespace between tags is dropped; text outside the document
                            // element has no element to go to.
                            String text = parser.getText().trim();
                            if (!text.isEmpty() && !names.isEmpty()) {
                                // Text split around child elements accumulates, so a second run
                                // turns "content" into an array.
                                elements.peek().accumulate("content", toValue(text));
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            JSONObject element = elements.pop();
                            String name = names.pop();
                            Object value;
                            // An element with neither attributes, children nor text becomes "".
                            if (element.length() == 0) {
                                value = "";
                            } else if (element.length() == 1 && element.has("content")) {
                                value = element.opt("content");
                            } else {
                                value = element;
                            }
                            // accumulate keeps the first occurrence as a plain value and turns it
                            // into an array at the second, so readers must expect either shape for
                            // a repeatable tag.
                            elements.peek().accumulate(name, value);
                            break;
                        }
                        default:
                            break;
                    }
                    event = parser.next();
                }
                return new JsonDocument(top);
            } catch (XmlPullParserException e) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * "true"/"false" become booleans and numbers become numbers when they read back the same
         * ("42" does, "0042" and "1.50" stay text); anything else stays text.
         */
        private static Object toValue(String text) {
            // equalsIgnoreCase also turns "TRUE" and "False" into booleans.
            if (text.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (text.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
            // Text never arrives here empty, as it is trimmed and checked first; an empty
            // attribute value stays "".
            if (text.isEmpty()) {
                return text;
            }
            char first = text.charAt(0);
            // Only a leading '-' or digit is tried, so "+5" and ".5" stay text.
            if (first == '-' || (first >= '0' && first <= '9')) {
                try {
                    long number = Long.parseLong(text);
                    // The round trip keeps text whose digits would change, e.g. "01234" stays a
                    // string.
                    if (Long.toString(number).equals(text)) {
                        // Values that fit an int become Integer; larger ones, such as 3000000000,
                        // become Long.
                        if (number == (int) number) {
                            return Integer.valueOf((int) number);
                        }
                        return Long.valueOf(number);
                    }
                } catch (NumberFormatException e) {
                    // A fraction, an exponent or a value beyond long range is tried as a double
                    // and kept only in Double.toString form: "2.5" becomes a number, "1e3" (read
                    // back as "1000.0") and "99999999999999999999" (read back as "1.0E20") stay
                    // text.
                    try {
                        double number = Double.parseDouble(text);
                        if (Double.toString(number).equals(text)) {
                            return Double.valueOf(number);
                        }
                    } catch (NumberFormatException e2) {
                        // not a number
                    }
                }
            }
            return text;
        }
    }
}
