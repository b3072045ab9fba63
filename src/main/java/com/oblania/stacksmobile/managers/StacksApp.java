package com.oblania.stacksmobile.managers;

import android.app.Application;

import java.util.Locale;

import app.init.PrefsStore;

/**
 * The application object: gives code without a context access to resources and strings, and sets
 * up the preferences store before any activity runs.
 */
public class StacksApp extends Application {

    private static StacksApp instance;

    public static StacksApp getInstance() {
        return instance;
    }

    /**
     * The locale the app's resources are shown in; the JVM default before the application exists.
     */
    public static Locale getCurrentLocale() {
        if (instance == null) {
            return Locale.getDefault();
        }
        // Follows the resources' configuration, which can differ from Locale.getDefault().
        return instance.getResources().getConfiguration().locale;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before PrefsStore.init so getInstance is non-null for anything run during init.
        instance = this;
        PrefsStore.init(this);
    }
}
