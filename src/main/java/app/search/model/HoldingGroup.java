/*
 * Collects ShelfLocation entries under a name that getKey returns as the HoldSummary key. The list
 * starts empty in the constructor and grows only through addLocation.
 */
package app.search.model;

import java.util.ArrayList;
import java.util.List;

import library.holds.HoldSummary;

public class HoldingGroup extends HoldSummary {
    private List<Object> items = null;
    private String name = "";

    public HoldingGroup(String n) {
        name = n;
        items = new ArrayList<>();
    }

    @Override
    public List<Object> getItems() {
        return items;
    }

    @Override
    public String getKey() {
        return name;
    }

    public void addLocation(ShelfLocation location) {
        items.add(location);
        location.getStatus();
    }

}
