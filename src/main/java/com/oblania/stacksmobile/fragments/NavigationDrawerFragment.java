package com.oblania.stacksmobile.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

import app.config.MenuEntry;
import app.init.AppInitializer;
import app.init.PrefsStore;
import app.init.ThemeHolder;

/**
 * The drawer listing the configured menu entries, each with its downloaded icon and its title.
 * Rows keep the positions of AppInitializer.getItems(), so the position handed to the activity
 * indexes that list; entries without a title in the current state (e.g. the ebook account while
 * signed out) keep their row but show nothing.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Any stored value counts as learned; only its absence makes the drawer open by itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View fragmentContainerView;
    private ListView drawerListView;
    private ImageView headerImageView;
    private List<MenuEntry> entries = new ArrayList<MenuEntry>();

    public NavigationDrawerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement NavigationDrawerCallbacks fails here with
        // ClassCastException when the fragment is attached.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late click cannot reach a detached activity; selectItem checks for null.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        headerImageView = (ImageView) rootView.findViewById(R.id.drawer_header_image);
        drawerListView = (ListView) rootView.findViewById(R.id.drawer_list);
        // The adapter reads the entries field on every call, so refresh can swap in a new list and
        // only needs to notify.
        drawerListView.setAdapter(new MenuEntryAdapter());
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed on unchanged because rows are never filtered, so it
                // indexes AppInitializer.getItems().
                selectItem(position);
            }
        });
        return rootView;
    }

    /**
     * Connects the drawer to its layout and to the toolbar's drawer button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run after the activity has set its content view, since the views are looked up
        // there. requireActivity throws IllegalStateException if the fragment is not attached.
        fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // setUp may run more than once; the old toggle is removed so two toggles do not both react
        // to drawer events.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.tool_bar);
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // once the user has seen the drawer, it no longer opens by itself
                PrefsStore.putValue(PREF_USER_LEARNED_DRAWER, "true");
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Aligns the toolbar's drawer icon with whether the drawer is open now.
        drawerToggle.syncState();

        // until the user has seen the menu once, the drawer opens by itself to show where it is
        if (PrefsStore.getValue(PREF_USER_LEARNED_DRAWER) == null) {
            // The toggle is registered above, so this automatic opening also stores the flag once
            // it has fully opened.
            drawerLayout.openDrawer(fragmentContainerView);
        }
    }

    /**
     * Fills the drawer from the loaded configuration: the header logo and the menu entries.
     */
    public void initialise() {
        // initialise may run before onCreateView or before a theme is loaded. In that case only
        // the entries are reloaded.
        if (headerImageView != null && ThemeHolder.getTheme() != null) {
            Bitmap header = ThemeHolder.getTheme().getHeaderBitmap();
            if (header != null) {
                headerImageView.setImageBitmap(header);
                headerImageView.setVisibility(View.VISIBLE);
            } else {
                // Hidden with GONE so the list starts at the top with no blank header.
                headerImageView.setVisibility(View.GONE);
            }
        }
        refresh();
    }

    /**
     * Reloads the entries and their titles, which depend on the sign-in state.
     */
    public void refresh() {
        entries = new ArrayList<MenuEntry>();
        // Without loaded settings the drawer shows no rows instead of reading unloaded items.
        if (AppInitializer.getAppSettings() != null) {
            entries.addAll(AppInitializer.getItems());
        }
        if (drawerListView != null) {
            ((BaseAdapter) drawerListView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void selectItem(int position) {
        if (drawerListView != null) {
            // Highlights the chosen row. The callback below still fires if the list view is gone.
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null && fragmentContainerView != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    private Bitmap loadIcon(MenuEntry entry) {
        // the icon file's path is kept in the preferences under the entry's module id
        String path = PrefsStore.getValue(entry.getModuleId());
        // With no stored path, or a file that no longer decodes (decodeFile returns null), the
        // entry's own icon is used. That icon may itself be null.
        if (path != null) {
            Bitmap icon = BitmapFactory.decodeFile(path);
            if (icon != null) {
                return icon;
            }
        }
        return entry.getIcon();
    }

    private class MenuEntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay stable across a refresh.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows with an empty title are disabled, so a hidden row cannot be clicked.
            return getTitle(position).length() != 0;
        }

        private String getTitle(int position) {
            // requireContext throws if the list asks for a row after the fragment is detached.
            String title = entries.get(position).getLocalizedTitle(requireContext());
            return title == null ? "" : title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every visibility below is set in both branches. Otherwise a
            // hidden row's state would carry over into a reused one.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_drawer_item, parent, false);
            }
            ImageView iconView = (ImageView) row.findViewById(R.id.drawer_item_icon);
            TextView titleView = (TextView) row.findViewById(R.id.drawer_item_title);

            String title = getTitle(position);
            titleView.setText(title);
            Bitmap icon = loadIcon(entries.get(position));
            iconView.setImageBitmap(icon);
            if (ThemeHolder.getTheme() != null) {
                // SRC_IN paints every opaque pixel in the theme colour, keeping only the icon's
                // shape.
                iconView.setColorFilter(ThemeHolder.getTheme().getIconsColor(), PorterDuff.Mode.SRC_IN);
            }

            // an entry with no title in the current state keeps its position but takes no space
            if (title.length() == 0) {
                iconView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the icon's space so titles stay aligned when an icon is missing.
                iconView.setVisibility(icon != null ? View.VISIBLE : View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
            return row;
        }
    }
}
