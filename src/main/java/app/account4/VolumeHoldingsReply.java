/*
 * Builds per-location groups and a list of volume numbers from the BibHoldingsGetRows array of a
 * JSON payload. Each row becomes a HoldingItem. That item is added to the HoldingsGroup for its
 * location name, and its volume number is recorded once.
 */
package app.account4;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class VolumeHoldingsReply {
    private List<Object> groups = new ArrayList<>();
    private List<String> volumeNumbers = new ArrayList<>();

    public VolumeHoldingsReply(Bundle params) throws JSONException {
        JSONObject jObj = JsonUtils.parseObject(params.getString("Payload"));

        // getJSONArray throws JSONException when the array is missing; an empty array gives empty
        // lists.
        JSONArray holdingsArray = jObj.getJSONArray("BibHoldingsGetRows");
        // The TreeMap keeps groups ordered by location name; rows at "Main", "East" and "Main"
        // yield East with one item, then Main with two.
        TreeMap<String, HoldingsGroup> map = new TreeMap<>();
        List<String> volumes = new ArrayList<>();

        for (int i = 0; i < holdingsArray.length(); ++i) {
            JSONObject holdingObj = holdingsArray.getJSONObject(i);
            HoldingItem item = new HoldingItem(holdingObj);
            // volumeNumbers ends up holding the distinct volume numbers, in first-seen order.
            boolean volumeMissing = true;
            for (String volumeNumber: volumes) {
                if (volumeNumber.equals(item.getVolumeNumber()))
                    volumeMissing = false;
            }
            if (volumeMissing) {
                volumes.add(item.getVolumeNumber());
            }

            String locationName = item.getCurrentLocation();
            String locationId = item.getLocationId();
            // Group the holdings by location name.
            HoldingsGroup existingGroup;
            if (map.containsKey(locationName)) {
                existingGroup = map.get(locationName);
            } else {
                // The new group receives the location ID of the first row seen for that name.
                existingGroup = new HoldingsGroup(locationName, locationId);
                map.put(locationName, existingGroup);
            }

            existingGroup.addItem(item);
        }

        this.groups = new ArrayList<>(map.values());
        this.volumeNumbers = new ArrayList<>(volumes);
    }

    public List<Object> getGroups() {
        return this.groups;
    }

    public List<String> getVolumeNumbers() {
        return this.volumeNumbers;
    }

}
