/*
 * Hosts every screen of the app in one container and is the callback target for initialisation,
 * login and drawer selection. onCreate installs the toolbar and runs the security check, which
 * either shows a warning or starts AppInitializer with this activity as its callback. A successful
 * init colours the toolbar and starts the account session; the login callbacks then set up the
 * drawer and select a first menu entry, whose fragment replaceFragment swaps into the container.
 * The scanner, the Google Pay result, permission answers and progress and message dialogs are also
 * handled here for the fragments it hosts.
 */
package com.oblania.stacksmobile.activities;

import app.config.MenuEntry;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.oblania.stacksmobile.fragments.NavigationDrawerFragment;
import com.oblania.stacksmobile.fragments.SimpleScannerFragment;
import com.oblania.stacksmobile.services.notifications.local.LocalNotificationReceiver;
import com.google.android.gms.common.GoogleApiAvailability;
import com.stacksdiscovery.jplib.R;

import account.AccountSession;
import callbacks2.InitCallback;
import callbacks.LoginCallback;
import callbacks.ScanListener;
import app.init.AnalyticsEvents;
import app.init.AppInitializer;
import app.init.ThemeHolder;
import app.account3.LoginFragment;
import security.SecurityState;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, InitCallback,
        LoginCallback {

    /**
     * Null until showToolbar, onLoginSuccess, or onLoginError with the global flag off looks it up
     * in the layout.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Set from the activity title on create and login, and replaced by a menu entry's title on
     * selection; only onNavigationDrawerItemSelected pushes it to the action bar.
     */
    private CharSequence currentTitle;
    private Toolbar toolbar;
    /**
     * Replaced on each startScanner call; showScannerFragment shows whichever instance was created
     * last.
     */
    private SimpleScannerFragment scannerFragment;
    /**
     * Created on first use and reused by every later showProgressDialog call.
     */
    private ProgressDialog progressDialog;

    /**
     * Show text if session expired.
     */
    public void showSessionExpired() {
        // The dialog opens first; the drawer refresh and the switch to a root login screen follow,
        // so refreshNavigationDrawer needs a drawer that has already been set up.
        showMessageDialog(
                getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_TITLE),
                getResources().getString(R.string.GLOBAL_SESSION_EXPIRED_MSG_DETAILS));
        refreshNavigationDrawer();
        replaceFragment(LoginFragment.newInstance(), false);
    }

    /**
     * On a compromised device only a warning appears and initialisation never starts. onCreate and
     * both retry paths in onInitFailed call this, so every retry runs the check again.
     */
    private void checkSecurityState() {
        // check security state
        if (SecurityState.isCompromised()) {
            showMessageDialog(
                    getResources().getString(R.string.GLOBAL_SECURITY_MSG_TITLE),
                    getResources().getString(R.string.GLOBAL_SECURITY_MSG_DETAILS));
        } else {
            AppInitializer.start(this, getApplicationContext());
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackstack) {

        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // Custom animations apply to operations added after this call, so it must come before
        // replace.
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);

        @SuppressWarnings("UnusedAssignment") FragmentTransaction usedTransaction = null;
        // With the back stack, Back returns to the previous screen; without it, a null name with
        // INCLUSIVE pops every entry, so the new fragment becomes the root and onBackPressed
        // ignores Back.
        if (addToBackstack) {
            usedTransaction =
                    fragmentTransaction.replace(R.id.container, fragment)
                            .addToBackStack(null);
        } else {
            // need to pop backstack before replacing it
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            usedTransaction =
                    fragmentTransaction.replace(R.id.container, fragment);
        }
        // The commit is asynchronous; the swap happens on a later pass of the main thread.
        usedTransaction.commit();
    }

    /**
     * Drawer positions index AppInitializer.getItems() directly, so the drawer order must
     * match that list. A position past its end throws.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // show loading text while initialising
        if (AppInitializer.getAppSettings() == null) {
            // Settings not loaded yet, so a placeholder is shown; position 0 becomes section 1.
            // Its onAttach calls updateTitleFromItem, which does nothing while the settings are
            // still null.
            replaceFragment(SectionFragment.newInstance(
                    position + 1), false);
        } else {
            if (AppInitializer.getItems()
                    != null) {
                if (AppInitializer.getItems()
                                .size()
                        == 0) {
                    // An empty list returns here and a null list skips the whole block, so neither
                    // case changes the screen.
                    return;
                }
                MenuEntry entry = AppInitializer.getItems()
                        .get(position);
                // Link entries open elsewhere and leave the current fragment and title unchanged.
                if (entry.isLinkType()) {
                    // Activities
                    entry.openLink(this);
                } else {
                    // if we get a valid fragment - lets
                    // show it otherwise do nothing for
                    // now
                    Fragment frag = entry.createFragment(this);
                    // A null fragment leaves the screen and the title as they were.
                    if (frag != null) {
                        replaceFragment(frag, false);
                        currentTitle = entry.getLocalizedTitle(this);
                        if (getSupportActionBar() != null) {
                            // the Logout entry takes the title of the Account entry
                            if (entry.getModuleId()
                                    .equals("Logout")) {
                                // If several Account entries exist the last one's title wins; if
                                // none exists, Logout keeps its own title.
                                for (MenuEntry other : AppInitializer.getItems()) {
                                    if (other.getModuleId()
                                            .equals("Account")) {
                                        currentTitle = other.getLocalizedTitle(this);
                                    }
                                }
                            }
                            getSupportActionBar()
                                    .setTitle(currentTitle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing before startScanner has run. The tag is the one startScanner looks up to remove
     * an earlier scanner.
     */
    private void showScannerFragment() {
        if (scannerFragment != null) {
            FragmentManager manager =
                    getSupportFragmentManager();
            scannerFragment.show(manager,
                    "scanner_fragment");
        }
    }

    @Override
    public void onBackPressed() {
        // At the root screen the count is 0 and Back is swallowed, so Back never finishes this
        // activity.
        int count =
                getSupportFragmentManager()
                        .getBackStackEntryCount();
        if (count != 0) {
            super.onBackPressed();
        }
    }

    /**
     * The dialog can be cancelled with Back or an outside tap as well as with OK.
     */
    public void showMessageDialog(String header, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(header);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The toolbar is stored before checkSecurityState because the init and login callbacks use
        // it.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        currentTitle = getTitle();

        checkSecurityState();
    }

    public void hideToolbar() {
        // INVISIBLE keeps the toolbar's space in the layout, so the content does not shift when it
        // returns.
        toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Brings back the toolbar hidden while login was required, with the drawer behind it set up
     * and filled for the signed-in user.
     */
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        // The drawer is looked up and set up only once; initialise runs on every call.
        if (navigationDrawerFragment == null) {
            navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            navigationDrawerFragment.setUp(
                    R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        }
        navigationDrawerFragment.initialise();
    }

    /**
     * Shows the screen of the menu entry at position, as a tap on the drawer would.
     */
    public void selectNavigationItem(int position) {
        onNavigationDrawerItemSelected(position);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitSucceeded() {
        // only once the init has been completed successfully do we show the toolbar
        toolbar.setBackgroundColor(ThemeHolder.getTheme()
                .getBarColor());
        toolbar.setVisibility(View.VISIBLE);

        // Initialise the Account Session
        AccountSession.init(this);
    }

    @Override
    public void onInitFailed(Bundle callbackResult) {
        // Both paths retry through checkSecurityState. Tapping Retry dismisses rather than cancels
        // the dialog, so only the click listener runs and one retry starts; Back or an outside tap
        // cancels it and runs the cancel listener instead.
        new AlertDialog.Builder(this)
                .setTitle(R.string.initialisation_fail_title)
                .setMessage(R.string.initialisation_fail_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // retry the initialisation
                        checkSecurityState();
                    }
                })
                .setPositiveButton(R.string.retry_initialisation, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // retry the initialisation
                        checkSecurityState();
                    }
                }).show();
    }

    /**
     * The guard checks the settings, not the list, and number indexes the items list directly.
     * Only the field changes; the action bar title is not set here.
     */
    public void updateTitleFromItem(int number) {
        // this method is called from the SectionFragment
        if (AppInitializer.getAppSettings() != null) {
            currentTitle = AppInitializer.getItems()
                    .get(number)
                    .getLocalizedTitle(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When Play services are missing, this may show a resolution dialog, and the result is
        // ignored.
        if (isPlayServicesAvailable(this)) {
            // request code of the save card to Google Pay flow
            if (requestCode == 888) {
                String message = "";
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        AnalyticsEvents.trackPassSaved("Card saved to Google Pay");
                        message = getString(R.string.SUCCESS_RESPONSE_TEXT);
                        break;
                    case Activity.RESULT_CANCELED:
                        message = getString(R.string.CANCELED_RESPONSE_TEXT);
                        break;
                    default:
                        // An Intent without the extra yields -1, so the message becomes the error
                        // prefix followed by -1.
                        int errorCode =
                                data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
                        message = getString(R.string.ERROR_PREFIX_TEXT)
                                + errorCode;
                }
                // The result text becomes the dialog title and the body is left empty.
                showMessageDialog(message, "");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 1 matches the request in startScanner. Only a denial is handled; a grant shows a
        // toast-free nothing, so the scanner appears only when startScanner is called again.
        switch (requestCode) {
            // camera permission request
            case 1: {
                // An empty result array means the request was interrupted and is treated as a
                // denial.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,
                            R.string.camera_permissions_text,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    public boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googlePlayServices = GoogleApiAvailability.getInstance();
        int status = googlePlayServices.isGooglePlayServicesAvailable(activity);
        // 0 means the services are available
        if (status != 0) {
            // 2404 is the request code for the resolution dialog; onActivityResult acts only on
            // 888, so that result is not handled there.
            if (googlePlayServices.isUserResolvableError(status)) {
                googlePlayServices.getErrorDialog(activity, status,
                        2404)
                        .show();
            }
            return false;
        }
        return true;
    }

    public void startScanner(ScanListener listener, boolean isUserBarcode) {
        FragmentManager fm =
                getSupportFragmentManager();
        Fragment existingFragment = fm.findFragmentByTag("scanner_fragment");
        // A scanner left over from an earlier call is removed, so the new one can be shown under
        // the same tag.
        if (existingFragment != null) {
            fm.beginTransaction()
                    .remove(existingFragment)
                    .commit();
        }
        // A new fragment is built each time so it carries the current listener and the
        // isUserBarcode argument.
        scannerFragment = new SimpleScannerFragment();
        scannerFragment.setResultListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("isUserBarcode", isUserBarcode);
        scannerFragment.setArguments(args);
        // Check to see if we have permission to access the camera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request permission
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    1);
        } else {
            // Already have permission, so just show the barcode fragment
            showScannerFragment();
        }
    }

    /**
     * Requires the drawer to have been set up by onLoginError or onLoginSuccess. Before that
     * navigationDrawerFragment is null.
     */
    public void refreshNavigationDrawer() {
        // showToolbar also assigns the field, while onLoginError assigns it only when the global
        // flag is off.
        navigationDrawerFragment.refresh();
    }

    public void scheduleLocalNotifications() {
        LocalNotificationReceiver.scheduleNotifications(this);
    }

    public void showProgressDialog(String message) {
        // A single dialog is reused; each call only updates its message before showing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        // The user cannot dismiss it, so every show needs a matching hideProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // The instance is kept after dismissal so a later show can reuse it.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginError(String errorMsg) {
        // Assumes initialisation has finished; getAppSettings() must not be null here.
        if (AppInitializer.getAppSettings().isGlobalFlagEnabled()) {
            // On this path the toolbar is hidden and login becomes the root screen; the drawer
            // field is left as it was.
            toolbar.setVisibility(View.INVISIBLE);
            replaceFragment(LoginFragment.newInstance(), false);
        } else {
            // The drawer is looked up and set up again on every call on this path, unlike
            // showToolbar, which does it once.
            navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            currentTitle = getTitle();
            // Set up the drawer.
            navigationDrawerFragment.setUp(
                    R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
            navigationDrawerFragment.initialise();

            // Off the UI thread this is posted to it; on the UI thread it runs at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onNavigationDrawerItemSelected(0);
                }
            });

        }

    }

    @Override
    public void onLoginSuccess() {
        toolbar.setVisibility(View.VISIBLE);
        // Always looks up and sets up the drawer again, then selects position 1, so the items list
        // needs at least two entries.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        currentTitle = getTitle();
        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        navigationDrawerFragment.initialise();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onNavigationDrawerItemSelected(1);
            }
        });
    }

    public static class SectionFragment
            extends Fragment {
        private Drawable getDrawableByName(String drawableName) {

            Resources r = getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException.
            int resourceId = r.getIdentifier(drawableName,
                    "drawable", getActivity()
                            .getPackageName());
            Drawable drawable = r.getDrawable(resourceId);
            return drawable;
        }

        private void bindCopyrightAndLogo(TextView copyrightTextView,
                                          ImageView logoImageView) {
            String copyright = getResources().getString(R.string.copyright);
            String logoName = getResources().getString(R.string.launch_image);

            // An empty resource string skips binding and leaves the layout's own text or image in
            // place.
            if (!copyright.equals("")) {
                copyrightTextView.setText(copyright);
            }
            if (!logoName.equals("")) {
                logoImageView.setImageDrawable(getDrawableByName(logoName));
            }
        }

        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment; the
         * arguments set in newInstance survive that recreation.
         */
        public SectionFragment() {

        }

        @Override
        public void onAttach(Activity activity) {
            // The host must be MainActivity, or the cast throws ClassCastException.
            super.onAttach(activity);
            ((MainActivity) activity)
                    .updateTitleFromItem(
                            getArguments()
                                    .getInt("section_number"));
        }

        @SuppressLint("ResourceType")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
            TextView copyrightTextView = (TextView) rootView
                    .findViewById(R.id.copyright);
            ImageView logoImageView = (ImageView) rootView
                    .findViewById(R.id.logo);
            bindCopyrightAndLogo(copyrightTextView, logoImageView);

            return rootView;
        }
    }

}
