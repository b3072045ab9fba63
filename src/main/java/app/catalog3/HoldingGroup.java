/*
 * Collects holdings under one key, named after the shelf location it was made for, and counts how
 * many holdings have each status text.
 */
package app.catalog3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.holds.HoldSummary;

class HoldingGroup extends HoldSummary {

	private List<Object> holdings;
	private Map<String, Integer> typeCounts;
	private String groupName = "";

	public HoldingGroup(String localLocation, String library) {
		this.groupName = localLocation;
		holdings = new ArrayList<>();
		typeCounts = new HashMap<>();
	}

	@Override
	public List<Object> getItems() {
		return holdings;
	}

	@Override
	public String getKey() {
		return groupName;
	}

    public void addHolding(Holding holding) {
		holdings.add(holding);
		String type = holding.getStatus();
		Integer count;
		// The first holding with a given status starts its count at 1, and later ones add 1. For
		// example, IN, IN, OUT gives IN=2 and OUT=1.
		if (typeCounts.get(type) != null) {
			count = typeCounts.get(type) + 1;
		} else {
			count = 1;
		}
		typeCounts.put(type, count);
	}
}
