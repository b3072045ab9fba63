/*
 * Shows room entities in a RecyclerView, with optional section headers. setItems stores the list,
 * groupBySection may rewrite it, and then notifyDataSetChanged makes the view re-read it. The list
 * can mix Strings, used as header rows (view type 0), with RoomItem entries, used as entity rows
 * (view type 1). The filter given at construction decides whether a date is shown and which
 * subtype the entity is cast to for it.
 */
package app.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import app.content.DatabaseItem;
import app.content.EventItem;
import app.content.NewsItem;
import items.RoomItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RoomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface RoomClickListener {
        void onEntityClick(RoomItem room);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView dateView;
        public RoomItem entity;

        public EntityViewHolder(View view) {
            super(view);
            this.view = view;
            titleView = (TextView) view.findViewById(R.id.entity_title);
            descriptionView = (TextView) view.findViewById(R.id.entity_description);
            dateView = (TextView) view.findViewById(R.id.entity_date);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public SectionHeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.section_title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * Fixed per adapter; EVENTS or NEWS turns on the date line and requires the matching item
     * subtype.
     */
    private RoomItem.SectionType filter;

    /**
     * Null until setItems is first called; after grouping it holds header Strings followed by
     * their DatabaseItems.
     */
    private List<Object> items;
    private final RoomClickListener listener;
    /**
     * Sorted group names from the most recent grouping; empty until a grouping finds at least one
     * group.
     */
    private List<String> sectionKeys;

    public RoomsAdapter(RoomClickListener listener, RoomItem.SectionType filter) {
        this.listener = listener;
        this.filter = filter;
        sectionKeys = new ArrayList<>();
        groupBySection();
    }

    // Rebuilds the list as sorted section headers, each followed by its items
    private HashMap groupBySection() {
        // Maps each group name to its databases, in the order they appear in the list.
        HashMap<String, List<DatabaseItem>> hashMap = new HashMap<>();
        if (items != null) {
            // Only databases carry a group; other entities (events, news, directory) are never
            // grouped, so their list stays as given.
            for (Object entry : items) {
                if (entry instanceof DatabaseItem && !((DatabaseItem) entry).getGroup().isEmpty()) {
                    DatabaseItem item = (DatabaseItem) entry;
                    String group = item.getGroup();
                    // The first time a group is seen it gets an empty list, so later items of that
                    // group append to it.
                    if (hashMap.get(group) == null) {
                        hashMap.put(group, new ArrayList<>());
                    }
                    hashMap.get(group).add(item);
                }
            }
            List<String> sortedKeys = new ArrayList<>(hashMap.keySet());
            // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(sortedKeys);
            sectionKeys = sortedKeys;
            // With no grouped databases the list is left untouched. Otherwise it is replaced by
            // headers and grouped items only, and ungrouped entries drop out. Example: [db(group
            // "B") x, db(group "A") y, db(group "B") z] becomes ["A", y, "B", x, z].
            if (sectionKeys.size() > 0) {
                List<Object> headers = new ArrayList<>();
                for (String section : sectionKeys) {
                    headers.add(section);
                    List<DatabaseItem> sectionList = hashMap.get(section);
                    int numItems = sectionList.size();
                    for(int i = 0; i < numItems; i++) {
                        headers.add(sectionList.get(i));
                    }
                }
                items = headers;
            }
        }
        // Returns the group-to-databases map; both callers shown here ignore it.
        return hashMap;
    }

    @Override
    public int getItemCount() {
        // Before the first setItems the list is null, so the count is 0.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A String is a section header (type 0) and any other element is an entity row (type 1);
        // onCreateViewHolder and onBindViewHolder rely on this same mapping.
        if (items.get(position) instanceof String) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's view type matches the one onCreateViewHolder used, so the cast below fits
        // the holder's class.
        if (holder.getItemViewType() == 0) {
            ((SectionHeaderViewHolder) holder).titleView.setText(items.get(position).toString());
        }
        else {
            final EntityViewHolder entityHolder = ((EntityViewHolder) holder);
            // Every non-String element must be a RoomItem.
            entityHolder.entity = (RoomItem) items.get(position);
            entityHolder.titleView.setText(((RoomItem) items.get(position)).getTitle());
            // The summary is parsed as HTML, so markup in it is shown styled rather than as raw
            // tags.
            entityHolder.descriptionView.setText(Html.fromHtml(((RoomItem) items.get(position)).getSummary()));
            // Under EVENTS each entity must be an EventItem, and under NEWS a NewsItem. Under
            // other filters the date view keeps whatever visibility the layout gives it.
            if (filter.equals(RoomItem.SectionType.EVENTS)) {
                entityHolder.dateView.setVisibility(View.VISIBLE);
                entityHolder.dateView.setText(((EventItem)entityHolder.entity).getDate());
            }
            if (filter.equals(RoomItem.SectionType.NEWS)) {
                entityHolder.dateView.setVisibility(View.VISIBLE);
                entityHolder.dateView.setText(((NewsItem)entityHolder.entity).getDate());
            }
            // The handler reads entityHolder.entity at click time, so a recycled row reports its
            // current entity.
            entityHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // Notify the listener that an item has been selected.
                        listener.onEntityClick(entityHolder.entity);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Type 0 gets the header layout; every other type falls through to the entity layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_section_header, parent, false);
                holder = new SectionHeaderViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_entity_item, parent, false);
                holder = new EntityViewHolder(view);
        }

        return holder;
    }

    /**
     * The order matters: grouping must run on the new list before the notification, or the view
     * would read counts and types from the ungrouped list.
     */
    public void setItems(List<Object> items, Integer offsetDays) {
        this.items = items;
        groupBySection();
        notifyDataSetChanged();
    }
}
