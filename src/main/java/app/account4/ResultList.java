/*
 * Typed ItemList of FacetOption entries; only forwards modal title and body.
 */
package app.account4;

import app.config.ItemList;

public class ResultList extends ItemList<FacetOption> {
    public ResultList(String modalTitle, String modalBody) {
        super(modalTitle, modalBody);
    }
}
