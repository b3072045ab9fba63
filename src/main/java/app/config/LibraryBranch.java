/*
 * Builds a library branch from JSON: its name, phone and fax numbers, addresses, coordinates,
 * language and a list of opening-hours rows. The hours come in as a string holding a JSON array
 * and are turned into LabelValue objects. Three formatters then flatten those rows into
 * newline-terminated text: labels only, values only, or "label: value" pairs.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtils;

public class LibraryBranch {

    private String name;
    private String faxNumber;
    private double latitude;
    private double longitude;
    private String language;
    private String phoneNumber;
    private String mailingAddress;
    private String physicalAddress;
    private ArrayList<LabelValue> hours;

    public LibraryBranch(JSONObject jobject) {

        name = jobject.optString("name");
        jobject.optString("branchId");
        phoneNumber = jobject.optString("phoneNumber");
        faxNumber = jobject.optString("faxNumber");
        jobject.optString("website");
        physicalAddress = jobject.optString("physicalAddress");
        mailingAddress = jobject.optString("mailingAddress");
        // A missing or non-numeric coordinate defaults to 0.
        latitude = jobject.optDouble("latitude", 0);
        longitude = jobject.optDouble("longitude", 0);
        language = jobject.optString("language");
        // When the hours string does not parse to an array, jsonHours is null and hours stays an
        // empty list, so the formatters return "".
        JSONArray jsonHours = JsonUtils.parseArray(jobject.optString("hours"));
        hours = new ArrayList<>();
        if (jsonHours != null) {
            for (int i = 0; i < jsonHours.length(); i++) {
                // Each array element becomes one LabelValue, and the rows keep their array order.
                JSONObject jobjLabelValue = JsonUtils.getObject(jsonHours, i);
                LabelValue labelValue = new LabelValue(jobjLabelValue);
                hours.add(labelValue);
            }
        }

    }

    public ArrayList<LabelValue> getHours() {
        return hours;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    /**
     * Returns one label per line. For example, rows Mon/9-5 and Tue/10-6 give "Mon\nTue\n".
     */
    public String getHoursLabels() {
        String hoursLabels = "";
        for (LabelValue hour: getHours()) {
            hoursLabels += hour.getLabel() + "\n";
        }
        return hoursLabels;
    }

    /**
     * For the same two rows, this gives "Mon: 9-5\nTue: 10-6\n".
     */
    public String getHoursDetails() {
        String labels = "";
        for (LabelValue hour: getHours()) {
            labels += hour.getLabel() + ": " + hour.getValue() + "\n";
        }
        return labels;
    }

    public String getHoursValues() {
        String hoursValues = "";
        for (LabelValue hour: getHours()) {
            // Each value is indented by three spaces, so the same rows give "   9-5\n   10-6\n".
            hoursValues += "   " + hour.getValue() + "\n";
        }
        return hoursValues;
    }

    public String getLanguage() {
        return language;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() { return phoneNumber; }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

}
