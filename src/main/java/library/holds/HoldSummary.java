package library.holds;

import java.util.List;

/**
 * Wraps up a hold item key and links to the ones under it.
 */
public abstract class HoldSummary {

    /**
     * The key of the summary.
     */
    public abstract String getKey();

    /**
     * The items under the hold.
     *
     * @return The items under the hold.
     */
    public abstract List<Object> getItems();
}
