/*
 * Lists eResource formats in a title-less dialog, using its own fragment_sample_options layout and
 * an EResourceFormatsAdapter built from the items and click listener passed to newInstance. Both
 * are held only in fields and are read when the view is created.
 */
package app.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import java.util.List;

import app.init.AnalyticsEvents;
import app.records.ui.EResourceFormatsAdapter;

/**
 * Dialog Class used to display eResource additional formats.
 */
public class SampleOptionsDialog extends DialogFragment {

    private EResourceFormatsAdapter.FormatClickListener listener;
    private RecyclerView recyclerView;
    private EResourceFormatsAdapter adapter;
    private List<Object> items;


    public static SampleOptionsDialog newInstance(
            EResourceFormatsAdapter.FormatClickListener listener,
            List<Object> items) {
        SampleOptionsDialog dialogFragment = new SampleOptionsDialog();
        dialogFragment.listener = listener;
        dialogFragment.items = items;
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sample_options, container, false);

        recyclerView = v.findViewById(R.id.eResource_formats_list_view);

        // items must be non-null; an empty list leaves the list without an adapter.
        if (!items.isEmpty()) {
            adapter = new EResourceFormatsAdapter(items, listener);
            recyclerView.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Logs the same event name as the other format dialogs, then drops the title bar before
        // the content is set, as requestFeature requires.
        AnalyticsEvents.trackEvent("eResourceFormatsModal");
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }

}
