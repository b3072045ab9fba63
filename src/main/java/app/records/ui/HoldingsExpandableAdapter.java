/*
 * Feeds an ExpandableListView whose groups are HoldSummary elements; each group's getItems() list
 * supplies its children, cast to HoldingBase. Group rows show the group key and a copy count in
 * plural form. Child rows show five labelled lines, and showLine hides any line whose value is
 * null or empty. A row view is inflated only when no convertView is offered for reuse, and every
 * field is set again on each call, so a reused view never keeps values from another row.
 */
package app.records.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.stacksdiscovery.jplib.R;

import library.holds.HoldSummary;
import library.holds.HoldingBase;

import java.util.List;

/**
 * Lists a record's holdings: one group per branch (a HoldSummary) with its copies (HoldingBase)
 * under it.
 */
public class HoldingsExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Each element must be a HoldSummary, because getGroup casts it.
     */
    private final List<Object> groups;

    public HoldingsExpandableAdapter(Context context, List<Object> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts children from the group's own item list, so getChild's positions always range
        // over that same list.
        return getGroup(groupPosition).getItems().size();
    }

    @Override
    public HoldSummary getGroup(int groupPosition) {
        return (HoldSummary) groups.get(groupPosition);
    }

    @Override
    public HoldingBase getChild(int groupPosition, int childPosition) {
        return (HoldingBase) getGroup(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: group 2 has id 2, whatever it holds.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions rather than values tied to the data, so they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused view already holds the inflated layout; only a null convertView needs a new
        // one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_holdings_group, parent, false);
        }
        HoldSummary group = getGroup(groupPosition);
        TextView nameView = convertView.findViewById(R.id.holdings_group_name_text_view);
        TextView countView = convertView.findViewById(R.id.holdings_group_count_text_view);
        nameView.setText(group.getKey());
        int count = group.getItems().size();
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 picks the singular form and fills in 1, while 3 picks the plural form and
        // fills in 3.
        countView.setText(context.getResources().getQuantityString(R.plurals.holdings_copies, count, count));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_holdings_item, parent, false);
        }
        HoldingBase holding = getChild(groupPosition, childPosition);
        // All five lines are set on every bind, so a copy with no due date hides that line even
        // when the reused view had shown one.
        showLine((TextView) convertView.findViewById(R.id.holding_call_number_text_view), R.string.HOLDING_CELL_CALL_NUMBER, holding.getCallNumber());
        showLine((TextView) convertView.findViewById(R.id.holding_status_text_view), R.string.HOLDING_CELL_STATUS, holding.getStatus());
        showLine((TextView) convertView.findViewById(R.id.holding_due_date_text_view), R.string.HOLDING_CELL_DUE_DATE, holding.getDueDate());
        showLine((TextView) convertView.findViewById(R.id.holding_item_type_text_view), R.string.HOLDING_CELL_ITEM_TYPE, holding.getItemType());
        showLine((TextView) convertView.findViewById(R.id.holding_location_text_view), R.string.HOLDING_CELL_LOCATION, holding.getCurrentLocation());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Copy rows only show data; returning false keeps them from being selected.
        return false;
    }

    /**
     * Shows the value in the labelled format, or hides the line when there is no value.
     */
    private void showLine(TextView view, int formatId, String value) {
        // GONE removes the line and its space entirely, so an absent value leaves no blank gap in
        // the row.
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // The value fills the placeholder of the labelled format string; for example, a status
            // of "In" is shown inside the HOLDING_CELL_STATUS text.
            view.setText(context.getString(formatId, value));
        }
    }
}
