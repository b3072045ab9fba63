/*
 * Shows an About screen whose version line comes from the app's installed package info.
 * onCreateView logs an analytics event, inflates the layout, finds the version TextView and only
 * then calls setVersionText, which writes into that view.
 */
package app.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.stacksdiscovery.jplib.R;

import app.init.AnalyticsEvents;

public class AboutFragment extends Fragment {

    private TextView versionText;

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();

        return fragment;
    }

    /**
     * Looks up this app's own package through the host activity's PackageManager and formats its
     * versionName into ABOUT_VERSION. If the package cannot be found, the ABOUT_VERSION_UNKNOWN
     * text is shown instead. The fragment must be attached, since this uses getActivity().
     */
    private void setVersionText() {
        Resources res = getResources();
        PackageManager pm = getActivity().getPackageManager();
        String pkgName = getActivity().getPackageName();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);

            String versionInfo = res.getString(R.string.ABOUT_VERSION,
                    pkgInfo.versionName);
            versionText.setText(versionInfo);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(R.string.ABOUT_VERSION_UNKNOWN);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsEvents.trackEvent("About");
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        versionText = (TextView) v.findViewById(R.id.txtVersionInfo);
        setVersionText();
        return v;
    }

}
