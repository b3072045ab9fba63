/*
 * Builds the filters dialog's expandable list from facet groups and sorts each value into one of
 * three row kinds by its isDate and isCollapsible flags. Plain rows only show a value and its
 * count and stay selectable for the list's own click handling. Toggle rows write straight into
 * SearchManager's limiter or expander lists and call listener.onApply on each change. The date row
 * edits two Calendars held by the adapter and hands them to listener.onDateRangeChanged when Apply
 * is tapped.
 */
package app.records.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import app.config.FacetValueBase;
import app.config.ItemList;
import app.search2.SearchManager;
import app.search3.FiltersDialogFragment;

import com.stacksdiscovery.jplib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The filters dialog's list: one group per facet (each an ItemList of FacetValueBase). A plain
 * value is picked by tapping its row (the dialog reports it); limiters and expanders are check
 * boxes that rerun the search as they change; the date entry picks a range and applies it.
 */
public class FacetsAdapter extends BaseExpandableListAdapter {

    /**
     * Row kinds returned by getChildType; the list passes getChildView only convertViews inflated
     * for the same kind, which is why each builder can reuse one without checking its layout.
     */
    private static final int VALUE_ROW = 0;
    private static final int TOGGLE_ROW = 1;
    private static final int DATE_ROW = 2;

    private final Activity activity;
    private final List<Object> facetGroups;
    private final FiltersDialogFragment.FiltersListener listener;

    /**
     * Shared by the date row and kept for the adapter's life, so redrawing the row shows the last
     * picked months; both start at the current time.
     */
    private final Calendar fromDate = Calendar.getInstance();
    private final Calendar toDate = Calendar.getInstance();

    public FacetsAdapter(Activity activity, List<Object> facetGroups, FiltersDialogFragment.FiltersListener listener) {
        this.activity = activity;
        this.facetGroups = facetGroups;
        this.listener = listener;
    }

    /**
     * Each group must be an ItemList whose items are FacetValueBase, or the casts throw
     * ClassCastException.
     */
    private ItemList group(int groupPosition) {
        return (ItemList) facetGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list reads as empty here; the other group methods index it directly.
        return facetGroups == null ? 0 : facetGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return facetGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * Must equal the number of kinds getChildType returns, 0 through 2.
     */
    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        FacetValueBase value = (FacetValueBase) getChild(groupPosition, childPosition);
        // Checked first, so a value that is both a date entry and collapsible gets the date row.
        if (value.isDate()) {
            return DATE_ROW;
        }
        return value.isCollapsible() ? TOGGLE_ROW : VALUE_ROW;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_facet_group, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.facet_group_name_text_view);
        nameView.setText(group(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Cast for every row, though the date row ignores it and draws from the adapter's own
        // Calendars.
        final FacetValueBase value = (FacetValueBase) getChild(groupPosition, childPosition);
        switch (getChildType(groupPosition, childPosition)) {
            case DATE_ROW:
                return dateView(convertView, parent);
            case TOGGLE_ROW:
                return toggleView(value, convertView, parent);
            default:
                return valueView(value, convertView, parent);
        }
    }

    private View valueView(FacetValueBase value, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_facet_value, parent, false);
        }
        TextView valueView = convertView.findViewById(R.id.facet_value_text_view);
        TextView countView = convertView.findViewById(R.id.facet_count_text_view);
        valueView.setText(value.getDisplayValue());
        // The count appears only when above zero; zero or a negative count hides it, and
        // visibility is set both ways because rows are recycled.
        if (value.getCount() > 0) {
            countView.setText(String.valueOf(value.getCount()));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Limiters are kept in the search's applied filters and expanders in its excluded filters; a
     * change reruns the search with them.
     */
    private View toggleView(final FacetValueBase value, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_facet_toggle, parent, false);
        }
        CheckBox checkBox = convertView.findViewById(R.id.facet_toggle_check_box);
        // Cleared before setChecked so that restoring a recycled row's state does not fire the
        // previous value's listener and add or remove a filter while drawing.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(value.getDisplayValue());
        // A collapsible value that is not a limiter is handled as an expander; a null list from
        // SearchManager leaves the box unchecked.
        List<String> selected = value.isLimiter() ? SearchManager.getSelectedLimiters() : SearchManager.getSelectedExpanders();
        checkBox.setChecked(selected != null && selected.contains(value.getValue()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (value.isLimiter()) {
                    if (isChecked) {
                        SearchManager.addSelectedLimiter(value.getValue());
                    } else {
                        SearchManager.removeSelectedLimiter(value.getValue());
                    }
                } else {
                    if (isChecked) {
                        SearchManager.addSelectedExpander(value.getValue());
                    } else {
                        SearchManager.removeSelectedExpander(value.getValue());
                    }
                }
                // Called on every toggle, so each box checked or unchecked reruns the search once.
                listener.onApply();
            }
        });
        return convertView;
    }

    private View dateView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_facet_date, parent, false);
        }
        final Button fromButton = convertView.findViewById(R.id.facet_date_from_button);
        final Button toButton = convertView.findViewById(R.id.facet_date_to_button);
        Button applyButton = convertView.findViewById(R.id.facet_date_apply_button);
        // Labels are refreshed from the Calendars on every redraw, since a recycled row may carry
        // older text.
        fromButton.setText(formatDate(fromDate));
        toButton.setText(formatDate(toDate));
        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(fromDate, fromButton);
            }
        });
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(toDate, toButton);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the adapter's own Calendar objects, which later picks go
                // on changing.
                listener.onDateRangeChanged(fromDate, toDate);
            }
        });
        return convertView;
    }

    /**
     * Opens a picker preset to the Calendar's current day; on confirm the chosen day is written
     * into that same Calendar and its button is relabelled.
     */
    private void pickDate(final Calendar date, final Button button) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Both the picker and Calendar.set count months from 0, so the index passes
                // through unchanged; formatDate then prints it from 1, e.g. index 2 as "03".
                date.set(year, month, dayOfMonth);
                button.setText(formatDate(date));
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String formatDate(Calendar date) {
        // Only year and month are shown, as yyyy-MM in the default locale, although the Calendar
        // also keeps the picked day.
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(date.getTime());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only plain value rows deliver child clicks; check boxes and date buttons take their
        // input through their own widgets.
        return getChildType(groupPosition, childPosition) == VALUE_ROW;
    }
}
