/*
 * Shows citation styles as groups that each open onto one read-only row; header and row read the
 * same LabelSource, the header showing its getUrl text and the row its getLabel HTML rendered as
 * styled text.
 */
package app.records.ui;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.config.LabelSource;

import com.stacksdiscovery.jplib.R;

import java.util.List;

/**
 * One group per citation style, opening on the formatted citation. Each element must be a
 * LabelSource; a citation's getUrl gives the style name and getLabel the citation (HTML).
 */
public class CitationsAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * An element that is not a LabelSource makes the view methods throw ClassCastException when
     * its row is drawn; an empty list shows no groups.
     */
    private final List<Object> citations;

    public CitationsAdapter(Activity activity, List<Object> citations) {
        this.activity = activity;
        this.citations = citations;
    }

    @Override
    public int getGroupCount() {
        return citations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every style has exactly one child, the citation itself.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return citations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's own element; childPosition is ignored because it can only be 0.
        return citations.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since each group holds one child; with hasStableIds false the list does not
        // depend on these ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled header keeps its inflated layout; only the text is reset on each call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_citation_group, parent, false);
        }
        TextView styleView = convertView.findViewById(R.id.citation_style_text_view);
        styleView.setText(((LabelSource) citations.get(groupPosition)).getUrl());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_citation_item, parent, false);
        }
        TextView citationView = convertView.findViewById(R.id.citation_text_view);
        // Html.fromHtml turns the citation's markup into styled text, so its tags show as
        // formatting rather than as raw text.
        citationView.setText(Html.fromHtml(((LabelSource) citations.get(groupPosition)).getLabel()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Citation rows deliver no child clicks; they are only for reading.
        return false;
    }
}
