/*
 * A generic list with a name and an id that collects items in insertion order through addItem and
 * hands out its backing list.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemList<T> {
    protected String id;
    protected String name;
    protected List<T> items = new ArrayList<T>();

    public ItemList() {
    }

    public ItemList(String _name, String _id) {
        id = _id;
        name = _name;
    }

    public int getCount() { return 0; }
    public void addItem(T item) {
        items.add(item);
    }
    public String getId() { return id; }
    public String getName() {
        return name;
    }
    /**
     * Returns the backing list itself, so a caller's changes to it alter this object.
     */
    public List<T> getItems() {
        return items;
    }
}
