package ui.volumes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.volumes.VolumeListAdapter;

/**
 * Creates and shows a list of volume results.
 */
public class VolumeListFragment extends DialogFragment {

    /**
     * Action when a volume is selected from the list.
     */
    VolumeListAdapter.VolumeListener listener;

    /**
     * Number of columns in the list.
     */
    private int columns = 1;


    /**
     * Constructs the fragment and applies the required parameters.
     *
     * @param volumeListener Action on volume selection.
     * @return The instance.
     */
    public static VolumeListFragment newInstance(VolumeListAdapter.VolumeListener volumeListener) {
        VolumeListFragment fragment = new VolumeListFragment();
        fragment.listener = volumeListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_volume_list, container, false);

        Bundle bundleArguments = getArguments();

        // Without arguments the list is left with no adapter, showing an empty view.
        if(bundleArguments != null) {
            // Assumes "volumes_array" is present whenever arguments exist; Arrays.asList throws on
            // a null array.
            String[] volumesStrings = bundleArguments.getStringArray("volumes_array");
            ArrayList<String> volumesList = new ArrayList<>(Arrays.asList(volumesStrings));

            RecyclerView recyclerView = rootView.findViewById(R.id.volume_list);

            Context context = rootView.getContext();

            // Any value of one or less uses a single-column linear list; larger values switch to a
            // grid of that many columns.
            if (columns <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
            }

            // listener is only set by newInstance, so a fragment recreated by the system reaches
            // here with a null listener; that picker closes, and the hold is asked for again.
            if (listener == null) {
                dismiss();
            }
            recyclerView.setAdapter(new VolumeListAdapter(volumesList, listener));
        }

        return rootView;
    }
}
