/*
 * Callback that turns a JSON array into a list of plain objects.
 */
package app.callback;

import java.util.ArrayList;

import org.json.JSONArray;

public interface ArrayParser { ArrayList<Object> parse(JSONArray array); }
