package app.library.data;

import java.util.ArrayList;
import java.util.List;

import library.holds.HoldSummary;

/**
 * A group header key with its items. libraryCode is ignored, and the list starts empty.
 */
public class ItemGroup extends HoldSummary {
    private String name;
    private List<Object> items;

    public ItemGroup(String key, String libraryCode) {
        name = key;
        items = new ArrayList<>();
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public List<Object> getItems() {
        return items;
    }
}
