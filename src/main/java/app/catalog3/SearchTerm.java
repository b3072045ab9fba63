package app.catalog3;

import app.config.FacetValueBase;

/**
 * One search index the user can pick in the filters, e.g. "Title" searching srw.ti. The label is
 * both what the list shows and what the applied filters record; the index goes into the query.
 */
public class SearchTerm extends FacetValueBase {
    private String label;
    private String query;

    /**
     * The label comes first and the index second, e.g. ("Title", "srw.ti").
     */
    public SearchTerm(String label, String query) {
        this.label = label;
        this.query = query;
    }

    /**
     * The search index, e.g. "srw.ti".
     */
    public String getQuery() {
        return query;
    }

    @Override
    public String getValue() {
        // The label, not the index, is the value the applied filters record.
        return label;
    }

    @Override
    public String getDisplayValue() {
        return label;
    }

    /**
     * Indexes carry no result counts.
     */
    @Override
    public int getCount() {
        return 0;
    }
}
