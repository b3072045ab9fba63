/*
 * Collects Holding objects under a title, which also serves as the group's key; the constructor
 * keeps only the title.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import library.holds.HoldSummary;

public class ItemGroup extends HoldSummary {

    private String title;
    private List<Object> items;

    public ItemGroup(String title, String id){
        this.title = title;
        this.items = new ArrayList<>();
    }

    @Override
    public List<Object> getItems(){
        return items;
    }

    @Override
    public String getKey(){
        return title;
    }

    public void addItem(Holding item){
        items.add(item);
    }

}
