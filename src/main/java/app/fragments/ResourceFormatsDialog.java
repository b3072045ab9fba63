/*
 * Lists the extra formats of an eResource in a title-less dialog, using the item list and listener
 * passed to newInstance. Both are held only in fields, and the adapter is built from them when the
 * view is created.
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
import app.records.ui.ResourceFormatsAdapter;

/**
 * Dialog for displaying eResource additional formats
 */
public class ResourceFormatsDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private ResourceFormatsAdapter.ResourceFormatsListener listener;
    private List<Object> items;
    private ResourceFormatsAdapter adapter;

    public static ResourceFormatsDialog newInstance(
            ResourceFormatsAdapter.ResourceFormatsListener listener,
            List<Object> items) {
        ResourceFormatsDialog dialogFragment = new ResourceFormatsDialog();
        dialogFragment.listener = listener;
        dialogFragment.items = items;
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_eresource_formats_list, container, false);

        recyclerView = v.findViewById(R.id.eResource_formats_list_view);

        // items must be non-null. When it is empty, no adapter is set and the list stays blank.
        if (!items.isEmpty()) {
            adapter = new ResourceFormatsAdapter(items, listener);
            recyclerView.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This event name is the same one logged by the other format dialogs.
        AnalyticsEvents.trackEvent("eResourceFormatsModal");
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        if (window != null) {
            // Requested in onCreateDialog, before the dialog's content is set, as requestFeature
            // requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }

}
