/*
 * Shows eResource formats in a title-less dialog, binding the items and selection listener from
 * newInstance to a FormatListAdapter. It uses the same layout and list id as ResourceFormatsDialog
 * but a different adapter and listener type.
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
import app.records.ui.FormatListAdapter;

/**
 * Dialog for displaying eResource additional formats
 */
public class ResourceFormatsPanelDialog extends DialogFragment {

    private FormatListAdapter.FormatSelectionListener listener;
    private List<Object> items;

    public static ResourceFormatsPanelDialog newInstance(
            FormatListAdapter.FormatSelectionListener listener,
            List<Object> items) {
        ResourceFormatsPanelDialog dialogFragment = new ResourceFormatsPanelDialog();
        dialogFragment.listener = listener;
        dialogFragment.items = items;
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_eresource_formats_list, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.eResource_formats_list_view);

        // Unlike the other format dialogs, this one sets the adapter even for an empty list; items
        // must still be non-null.
        recyclerView.setAdapter(new FormatListAdapter(items, listener));
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("eResourceFormatsModal");
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        if (window != null) {
            // The title bar is dropped before the content is set, as requestFeature requires. The
            // event name matches the other format dialogs.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return d;
    }

}
