/*
 * Shows citations in an expandable list inside a dialog, with a close button that passes dismissal
 * to a caller-supplied listener. newInstance stores the list and the listener. onCreateView then
 * wires the button, builds the adapter over the list, reports each group expansion to analytics
 * and opens the first group.
 */
package app.citations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import com.stacksdiscovery.jplib.R;

import app.config.LabelSource;
import app.init.AnalyticsEvents;
import app.records.ui.CitationsAdapter;

public class CitationsFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Each element is cast to LabelSource when its group expands, so every entry must be one.
     */
    private ArrayList<Object> citations;

    public static CitationsFragment newInstance(CloseListener disclaimerListener, ArrayList<Object> citations) {
        CitationsFragment frag = new CitationsFragment();
        frag.citations = citations;
        frag.closeListener = disclaimerListener;
        return frag;
    }

    private CloseListener closeListener;

    private ExpandableListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("CitationsList");

        View v = inflater.inflate(R.layout.fragment_citations_expandable_list, container, false);

        Button closeButton = v.findViewById(R.id.citations_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissal is left to the listener given to newInstance; the fragment does not
                // close itself here.
                closeListener.close();
            }
        });

        listView = v.findViewById(R.id.citations_list_view);

        CitationsAdapter adapter = new CitationsAdapter(getActivity(), citations);
        listView.setAdapter(adapter);

        // Report which citation the user opened
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The group position indexes the list directly, so the adapter's group order must
                // match the list order.
                String url = ((LabelSource) citations.get(groupPosition)).getUrl();
                AnalyticsEvents.trackCitationViewed(url);
            }
        });

        // The guard skips expanding on an empty list, where group 0 does not exist.
        if (citations.size() > 0) {
            listView.expandGroup(0);
        }

        return v;
    }

    public interface CloseListener {

        public void close();
    }
}
