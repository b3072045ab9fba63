// Stand-in for the resource class of the it.moondroid.coverflow library, which no registry serves.
// The app's layouts hold the views, so its ids are the app's own (as aapt would merge them).
package it.moondroid.coverflow;

public final class R {
    public static final class id {
        public static final int icon = com.stacksdiscovery.jplib.R.id.icon;
    }
}
