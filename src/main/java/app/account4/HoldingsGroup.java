/*
 * Collects HoldingItem objects that share a location name and keeps a per-status tally as items
 * arrive. getKey returns the name given at construction, and getItems returns the live list rather
 * than a copy, so changes to it show in the group.
 */
package app.account4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.holds.HoldSummary;

public class HoldingsGroup extends HoldSummary {
    private String groupName;
    private List<Object> items;
    /**
     * Maps each status text to how many added items carry it; only addItem fills it.
     */
    private Map<String, Integer> countsByStatus;

    public HoldingsGroup(String groupName, String groupId) {
        this.groupName = groupName;
        this.countsByStatus = new HashMap<String, Integer>();
        this.items = new ArrayList<>();
    }

    @Override
    public List<Object> getItems() {
        return items;
    }

    @Override
    public String getKey() {
        return groupName;
    }

    public void addItem(HoldingItem item) {
        this.items.add(item);

        // The tally is keyed by getStatus. For example, two items with status "In" give the
        // entry "In" mapped to 2.
        String itemStatus = item.getStatus();
        Integer count;
        if (this.countsByStatus.containsKey(itemStatus)) {
            count = this.countsByStatus.get(itemStatus) + 1;
        } else {
            count = 1;
        }

        this.countsByStatus.put(itemStatus, count);
    }

}
