package app.init;

import app.config.AppConfig;
import app.search.model.LibraryConfig;
import app.search2.SearchManager;

/**
 * Which search sources are on, and which record buttons and notes the configuration shows: the
 * source switches come from the app settings, the discovery buttons from the discovery settings
 * (off while discovery is not configured).
 */
public class Holding {

    /**
     * Created when the class loads. Every switch reads the settings again on each call, so a
     * change shows without a new instance.
     */
    private static Holding instance = new Holding();

    public static Holding getInstance() {
        return instance;
    }

    /**
     * Each source switch dereferences this, so the app settings must exist before any switch is
     * read.
     */
    private AppConfig settings() {
        return AppInitializer.getAppSettings();
    }

    private LibraryConfig discovery() {
        return SearchManager.getSearchLimits();
    }

    public boolean isDiscoveryEnabled() {
        return settings().isEbscoSearchEnabled();
    }

    public boolean isCatalogEnabled() {
        return settings().canSearchIls();
    }

    public boolean isEResourcesEnabled() {
        return settings().isEbookSearchEnabled();
    }

    public boolean isInternalEnabled() {
        return settings().isInternalSearchEnabled();
    }

    // holds go to the ILS
    public boolean isRequestEnabled() {
        return settings().canPlaceIlsHold();
    }

    // discovery records are placed on hold and located through the ILS
    public boolean useIlsForDiscovery() {
        return settings().canUseEbscoAccount();
    }

    // the ILS read-online button
    public boolean showCatalogAvailabilityNote() {
        return settings().canUseIlsAccountFeatures();
    }

    // Catalog button
    public boolean showCatalogButton() {
        // The null check keeps all four buttons off while discovery has no limits loaded.
        return discovery() != null && discovery().isCatalogButtonEnabled();
    }

    // Connect button
    public boolean showConnectButton() {
        return discovery() != null && discovery().isConnectButtonEnabled();
    }

    // Read (full text) button
    public boolean showEResourceLink() {
        return discovery() != null && discovery().isEdsReadOnlineButtonEnabled();
    }

    // Online button (the record's permanent link)
    public boolean showOnlineButton() {
        return discovery() != null && discovery().isReadMoreButtonEnabled();
    }
}
