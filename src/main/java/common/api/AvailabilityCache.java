package common.api;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Provides capability caching.
 */
public final class AvailabilityCache {

    /**
     * Cached availability results keyed by API version.
     */
    private final SparseIntArray cache;

    /**
     * The checker used when a version isn't cached.
     */
    private GoogleApiAvailabilityLight availability;


    /**
     * Constructor for injecting a checker.
     *
     * @param availability The availability checker.
     */
    public AvailabilityCache(GoogleApiAvailabilityLight availability) {
        this.cache = new SparseIntArray();

        Preconditions.checkNotNull(availability);

        this.availability = availability;
    }

    /**
     * Returns the availability for the client's API version, using the cache where it can.
     * Clients that need no check get 0. An uncached version counts as 0 when a higher
     * version already has 0 cached; otherwise the checker is asked.
     *
     * @param context The active context.
     * @param api     Caller's API client.
     * @return The availability code.
     */
    public final int getPlayServicesAvailability(final Context context,
                                                 final Api.Client api) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(api);

        if (!api.requiresGooglePlayServices()) {
            return 0;
        } else {
            final int apiVersion = api.getMinApkVersion();
            // -1 marks "not cached", so a checker result of -1 would never count as a cache hit.
            int existingCache = cache.get(apiVersion, -1);
            int currentCache = -1;

            if (existingCache != -1) {
                currentCache = existingCache;
            } else {
                // A newer required version already found available (0) implies this lower version
                // is available too, so the checker is skipped.
                for (int index = 0; index < cache.size(); index++) {
                    final int key = cache.keyAt(index);
                    if (key > apiVersion && cache.get(key) == 0) {
                        currentCache = 0;
                        break;
                    }
                }
            }

            if (currentCache == -1) {
                // Asks the checker only on a miss with no higher available version found.
                currentCache = availability.isGooglePlayServicesAvailable(context, apiVersion);
            }

            // Every result is stored, including failures, so a failure stays cached until clear()
            // is called.
            cache.put(apiVersion, currentCache);
            return currentCache;
        }
    }

    /**
     * Clears cache of previously retrieved API availabilities.
     */
    public final void clear() {
        // Lets later calls ask the checker again, for example after the services state changes.
        cache.clear();
    }

}
