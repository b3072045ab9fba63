package app.records.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.config.LibraryBranch;

import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * Expandable list of the library's branches: each group is a branch name, and its one child
 * shows the branch's addresses, phone and fax numbers and opening hours.
 */
public class LocationsListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<LibraryBranch> locations;

    public LocationsListAdapter(Context context, List<LibraryBranch> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getGroupCount() {
        return locations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each branch has exactly one child: its details row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return locations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same branch object as the group, since the details row is built from
        // the branch itself.
        return locations.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. hasStableIds returning false says they aren't kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are inflated only when nothing is recycled. The name is set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_location_group, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.location_name);
        nameView.setText(locations.get(groupPosition).getName());
        return convertView;
    }

    /**
     * The phone number and the addresses are linked in the layout (autoLink), so a tap dials the
     * number or opens the address in a maps app.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_location_details, parent, false);
        }
        // Every field is set on each bind, so a recycled details row never shows another branch's
        // text.
        LibraryBranch location = locations.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.location_address)).setText(location.getPhysicalAddress());
        ((TextView) convertView.findViewById(R.id.location_mailing_address)).setText(location.getMailingAddress());
        ((TextView) convertView.findViewById(R.id.location_phone)).setText(location.getPhoneNumber());
        ((TextView) convertView.findViewById(R.id.location_fax)).setText(location.getFaxNumber());
        // The labels and values columns have one line per day, so they line up row for row.
        ((TextView) convertView.findViewById(R.id.location_hours_labels)).setText(location.getHoursLabels());
        ((TextView) convertView.findViewById(R.id.location_hours_values)).setText(location.getHoursValues());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Details rows take no selection. Only the group rows expand and collapse on tap.
        return false;
    }
}
