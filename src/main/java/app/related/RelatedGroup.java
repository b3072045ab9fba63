/*
 * Collects the ISBNs of one related group. The list is created on the first addIsbn, so getIsbns
 * returns null until then.
 */
package app.related;

import java.util.ArrayList;
import java.util.List;

public class RelatedGroup {

    private List<String> isbns;

    public void addIsbn(String isbnArg) {
        if (isbns == null) {
            isbns = new ArrayList<>();
        }
        isbns.add(isbnArg);
    }

    public List<String> getIsbns() {
        return isbns;
    }

    public void setReason(String reasonArg) {

    }
}
