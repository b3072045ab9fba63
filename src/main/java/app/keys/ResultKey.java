/*
 * A lookup key made of PairKeys, a page number and a reversed flag. Equality and hashing use only
 * the items and the flag, so keys that differ only in page are equal.
 */
package app.keys;

import java.util.ArrayList;
import java.util.List;

final class ResultKey {
    private final List<PairKey> items;
    private final int page;
    private final boolean reversed;

    ResultKey(List<PairKey> items, int page, boolean reversed) {
        // The list is copied, so later changes to the caller's list do not alter this key or its
        // hash.
        this.items = new ArrayList<>(items);
        this.page = page;
        this.reversed = reversed;
    }

    List<PairKey> getItems() {
        return items;
    }

    int getPage() {
        return page;
    }

    /**
     * Compares items only, ignoring both the flag and the page.
     */
    boolean hasSameItems(List<PairKey> items) {
        return this.items.equals(items);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResultKey)) {
            return false;
        }

        ResultKey resultKey = (ResultKey) o;
        // Example: keys (items L, page 1, false) and (items L, page 3, false) are equal, while (L,
        // 1, true) is not equal to either.
        return items.equals(resultKey.getItems())
                && reversed == resultKey.reversed;
    }

    @Override
    public int hashCode() {
        return items.hashCode()
                ^ Boolean.valueOf(reversed).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }
}
