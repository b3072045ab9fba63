/*
 * A fixed-title ItemList of SearchFilter whose count is the sum of its filters' counts, not the
 * number of filters.
 */
package model;

import app.config.ItemList;

public class IndexSection extends ItemList<SearchFilter> {

    public static String INDEX_TITLE = "Index";

    public IndexSection() {
        super(INDEX_TITLE, INDEX_TITLE);
    }

    @Override
    public int getCount() {
        // For example, filters with counts 3 and 5 give 8; an empty list gives 0.
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += items.get(i).getCount();
        }
        return total;
    }
}
