/*
 * Turns one JSON configuration object into the app's feature state. The constructor runs a fixed
 * sequence of loaders, and each loader reads one key, hands the parsed section to a static
 * configurator elsewhere in the app, and may record in a boolean field whether that feature came
 * up. The query methods then combine three sources: these per-instance load flags, the capability
 * maps exposed by IlsProvider and EbookFacade, and the static globalConfig built from the "global"
 * section. Because globalConfig is static, every instance answers global questions from the most
 * recently constructed one, so those queries need at least one successful construction first.
 */
package app.config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ils.IlsProvider;
import app.init.BranchLookup;
import app.init.FeatureFlags;
import app.init.LocationsConfig;
import app.init.ProviderHolder;
import app.init.ResourceFlowConfig;
import app.init.ThemeHolder;
import app.search.sources.DatabaseSource;
import app.search.sources.DirectorySource;
import app.search.sources.EventsSource;
import app.search.sources.FormsListener;
import app.search.sources.NewsSource;
import app.search.sources.SearchController;
import app.search.sources.SearchController2;
import app.search2.SearchManager;
import provider.dispatch.ProviderRouter;
import cover.CoverProvider;
import util.JsonUtils;
import singleton.SharedValue;
import app.related.RelatedService;
import ebook.EbookFacade;
import account.AccountSession;

public class AppConfig {
    /**
     * Shared by all instances and replaced on each successful construction; the query methods
     * below read it, including the static isRelatedEnabled.
     */
    private static LibraryFeatures globalConfig;

    private boolean ilsEnabled;
    private boolean ebookEnabled;
    private boolean ebscoEnabled;
    /**
     * Set only while building the menu, when a supported entry has module id Account; it gates the
     * hold, account and authenticated-search queries.
     */
    private boolean hasAccountMenuItem = false;
    private boolean internalSearchEnabled;
    private boolean bookJacketEnabled;
    private boolean passEnabled;
    /**
     * Holds the supported menu entries in config order, plus an extra EbookAccount entry after the
     * Account entry when ebooks are enabled; each loadMenuItems call replaces it with a new list.
     */
    private List<MenuEntry> menuItems;


    /**
     * Leaves every flag false and menuItems null, and does not touch globalConfig, so any global
     * query reads whatever an earlier construction stored.
     */
    public AppConfig() {
    }

    /**
     * Each loader except loadGlobal swallows its own failure, so a missing or malformed section
     * disables only that feature. Order matters: loadEbook must run before loadMenuItems, which reads ebookEnabled to
     * add the ebook account entry.
     */
    public AppConfig(JSONObject json) {

        // Runs outside any try block, so an exception from ThemeHolder.parseTheme ends
        // construction before any other section loads.
        loadTheme(json);

        String pushRegistrationUrl = json.optString("pushRegistrationUrl");

        // Runs ahead of the feature loaders, so a rejected global section stops construction
        // before any provider or source has been configured.
        loadGlobal(json);
        loadLanguage(json);
        loadResourceFlow(json);
        loadBookJacket(json);
        loadRelated(json);
        loadReviews(json);
        loadIls(json);
        loadEbook(json);
        loadEbsco(json);
        loadInternalSearch(json);
        loadAuth(json);
        loadLocations(json);
        loadBranches(json);
        loadDirectoryWeb(json);
        loadDirectoryNative(json);
        loadEventsWeb(json);
        loadEventsNative(json);
        loadForms(json);
        loadRooms(json);
        loadNews(json);
        loadDatabasesNative(json);
        loadNewsNative(json);
        loadMenuItems(json);
        loadPassConfig(json);

        Date buildOutDate = new Date();
    }

    private void loadAuth(JSONObject json) {

        try {
            AccountSession.configure(json.optJSONObject("authProvider"));
        } catch (Exception e) {

        }
    }

    private void loadIls(JSONObject json) {

        try {
            // getString throws when ilsProvider is absent, which lands in the catch and clears the
            // flag; the value is JSON text that JsonUtils parses a second time into an object.
            String ilsConfig = json.getString("ilsProvider");
            IlsProvider.loadProvider(JsonUtils.parseObject(ilsConfig));
            // Set only after loadProvider returns, so any exception in parsing or provider setup
            // leaves ILS disabled.
            ilsEnabled = true;
        } catch (Exception e) {
            ilsEnabled = false;
        }

    }

    /**
     * Follows the same pattern as loadIls: ebookEnabled becomes true only when the ebookProvider
     * text parses and EbookFacade accepts it.
     */
    private void loadEbook(JSONObject json) {

        try {
            String ebookConfig = json.getString("ebookProvider");
            EbookFacade.loadProviderFromJson(JsonUtils.parseObject(ebookConfig));
            ebookEnabled = true;
        } catch (Exception e) {
            ebookEnabled = false;
        }

    }

    /**
     * Enables EBSCO only when ebscoCredentials parses and SearchManager.loadLimits succeeds;
     * isEbscoSearchEnabled also requires the global EDS flag.
     */
    private void loadEbsco(JSONObject json) {
        try {
            String ebsco = json.getString("ebscoCredentials");
            JSONObject jCred = JsonUtils.parseObject(ebsco);
            SearchManager.loadLimits(jCred);
            ebscoEnabled = true;
        } catch (Exception e) {
            ebscoEnabled = false;
        }

    }

    /**
     * The catch does not assign bookJacketEnabled, so the flag stays false when the section is
     * missing or CoverProvider rejects it.
     */
    private void loadBookJacket(JSONObject json) {

        try {
            String bookJacket = json.getString("bookJacketProvider");
            JSONObject jobj = JsonUtils.parseObject(bookJacket);
            CoverProvider.configure(jobj);
            bookJacketEnabled = true;
        } catch (Exception e) {
        }

    }

    private void loadInternalSearch(JSONObject json) {

        try {
            // The setting is doubly encoded: internalSearch holds JSON text whose sitewide member
            // is itself JSON text, and only its url member is used. The outer catch handles a
            // missing key, and the inner one handles parse errors or a missing url; both disable
            // the feature.
            String internalSearch = json.getString("internalSearch");

            try {
                JSONObject sitewide = JsonUtils.parseObject(internalSearch);
                JSONObject siteData = JsonUtils.parseObject(sitewide.getString("sitewide"));
                // The same URL goes to SearchController and to the SharedValue singleton before
                // the flag is set, so a failure on the first call leaves both unchanged.
                SearchController.setSearchUrl(siteData.getString("url"));
                SharedValue.instance().setValue(siteData.getString("url"));
                internalSearchEnabled = true;
            } catch (Exception e) {
                internalSearchEnabled = false;
            }

        } catch (Exception e) {
            internalSearchEnabled = false;
        }

    }

    /**
     * The web sections for directory, events and news pass the raw string through unparsed; a
     * missing key only skips the setter.
     */
    private void loadDirectoryWeb(JSONObject json) {
        try {
            String directoryWeb = json.getString("directory_web");
            DirectorySource.setWebConfig(directoryWeb);
        } catch (Exception e) {

        }
    }

    private void loadEventsWeb(JSONObject json) {
        try {
            String eventsWeb = json.getString("events_web");
            EventsSource.setWebConfig(eventsWeb);
        } catch (Exception e) {

        }
    }

    private void loadDirectoryNative(JSONObject json) {
        try {
            // optString does not throw on a missing key, so JsonUtils.parseObject and parseFilters
            // decide whether an absent section is tolerated; any exception they raise is
            // swallowed.
            String directoryNative = json.optString("directory_native");
            JSONObject directory_native = JsonUtils.parseObject(directoryNative);
            DirectorySource.getInstance().parseFilters(directory_native);
        } catch (Exception e) {

        }
    }

    private void loadEventsNative(JSONObject json) {
        try {
            JSONObject events_native = JsonUtils.parseObject(json.optString("events_native"));
            EventsSource.getInstance().parseFilters(events_native);
        } catch (Exception e) {
        }
    }

    private void loadForms(JSONObject json) {

        try {
            String forms = json.getString("forms");
            FormsListener.setUrl(forms);
        } catch (Exception e) {

        }
    }

    public void loadLanguage(JSONObject json) {

        try {
            FeatureFlags.loadSettings(json.optJSONObject("language"));

        } catch (Exception e) {

        }

    }

    private void loadResourceFlow(JSONObject json) {
        try {
            // optJSONObject yields null when resourceFlow is absent or is not an object, and that
            // null is passed straight to parseItems.
            JSONObject resourceFlow = json.optJSONObject("resourceFlow");
            ResourceFlowConfig.parseItems(resourceFlow);
        } catch (Exception e) {

        }
    }

    private void loadRooms(JSONObject json) {

        try {
            String rooms = json.getString("rooms");
            SearchController2.setRoomsUrl(rooms);
        } catch (Exception e) {

        }

    }

    private void loadReviews(JSONObject json) {

        try {
            String reviews = json.getString("reviewsProvider");
            // Unlike the other provider sections, reviewsProvider is parsed as an array, and the
            // whole array goes to ProviderRouter.
            ProviderRouter.configureProvider(JsonUtils.parseArray(reviews));
        } catch (Exception e) {

        }

    }

    private void loadDatabasesNative(JSONObject json) {
        try {
            String databases_native = json.optString("databases_native");
            JSONObject databases_native_obj = JsonUtils.parseObject(databases_native);
            DatabaseSource.parseFilters(databases_native_obj);
        } catch (Exception e) {

        }
    }

    private void loadRelated(JSONObject json) {

        try {
            String relatedProvider = json.getString("relatedProvider");
            JSONObject jobj = JsonUtils.parseObject(relatedProvider);
            RelatedService.parseProvider(jobj);
        } catch (Exception e) {

        }

    }

    private void loadNews(JSONObject json) {
        try {
            String news = json.getString("news");
            NewsSource.setWebConfig(news);
        } catch (Exception e) {
        }
    }

    private void loadNewsNative(JSONObject json) {
        try {
            JSONObject news_native = JsonUtils.parseObject(json.optString("news_native"));
            NewsSource.parseFilters(news_native);
        } catch (Exception e) {
        }
    }

    private void loadGlobal(JSONObject json) {

        try {
            JSONObject global = json.optJSONObject("global");
            // If constructing LibraryFeatures throws, globalConfig keeps whatever an earlier
            // instance stored, or stays null, and the failure aborts the constructor.
            globalConfig = new LibraryFeatures(global);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid global configuration", e);
        }

    }

    private void loadTheme(JSONObject json) {
        ThemeHolder.parseTheme(json);
    }

    private void loadBranches(JSONObject json) {

        try {
            // branches may hold a single object or an array. The text is first parsed as an
            // object, and when that yields null it is parsed again as an array. For example, one
            // object registers one account through addAccount, while an array of two objects goes
            // to addAccounts.
            JSONObject branchesList = JsonUtils.parseObject(json.getString("branches"));
            if (branchesList != null) {
                BranchLookup.addAccount(branchesList);
            } else {
                JSONArray branches = JsonUtils.parseArray(json.getString("branches"));
                BranchLookup.addAccounts(branches);
            }

        } catch (Exception e) {
        }

    }

    private void loadLocations(JSONObject json) {
        try {
            JSONArray locations = JsonUtils.parseArray(json.getString("locations"));
            // A null parse result skips loading without raising an error.
            if (locations != null) {
                LocationsConfig.loadItems(locations);
            }
        } catch (Exception e) {
        }

    }

    private void loadMenuItems(JSONObject json) {
        // Runs without a try block, so an exception from parsing or from a MenuEntry constructor
        // propagates out of the AppConfig constructor; when parsing yields null the list stays
        // empty.
        JSONArray menuItems = JsonUtils.parseArray(json.optString("menuItems"));
        this.menuItems = new ArrayList<MenuEntry>();

        if (menuItems != null) {
            for (int i = 0; i < menuItems.length(); ++i) {
                JSONObject menuItem = JsonUtils.getObject(menuItems, i);
                MenuEntry menuEntry = new MenuEntry(menuItem);
                // Unsupported entries are dropped entirely, so they can never set the account
                // flag.
                if (menuEntry.isSupported()) {
                    this.menuItems.add(menuEntry);
                    if (menuEntry.getModuleId().equals("Account"))
                        hasAccountMenuItem = true;

                    // with an ebook provider, the account entry is followed by an ebook account entry
                    if (isEbookEnabled() && menuEntry.getModuleId().equals("Account")) {
                        try {
                            // Rewrites the source JSON object in place, so the item at index i of
                            // the parsed array now reads EbookAccount, and the second MenuEntry is
                            // built from it without an isSupported check. For example, Home,
                            // Account, Events with ebooks enabled gives Home, Account,
                            // EbookAccount, Events.
                            menuItem.put("moduleId", "EbookAccount");
                        } catch (JSONException e) {
                            // won't happen, "moduleId" is valid
                            e.printStackTrace();
                        }
                        menuEntry = new MenuEntry(menuItem);
                        this.menuItems.add(menuEntry);
                    }
                }
            }
        }
    }

    private void loadPassConfig(JSONObject json) {
        try {

            JSONObject passConfig = json.optJSONObject("passConfiguration");
            // When passConfiguration is absent, passConfig is null, this call throws, and the
            // catch leaves passEnabled false; only the android sub-object is forwarded to
            // ProviderHolder.
            passEnabled = passConfig.optBoolean("enabled");
            if (passEnabled) {
                JSONObject passInfo = passConfig.optJSONObject("android");
                ProviderHolder.setConfig(passInfo);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static, so it reads the shared globalConfig; it needs a prior successful construction, the
     * global novelist flag and stored provider credentials.
     */
    public static boolean isRelatedEnabled() {
        return globalConfig.isNovelist() && RelatedService.hasProviderCredentials();
    }

    public boolean isEbookEnabled() {
        return ebookEnabled;
    }

    public boolean isIlsEnabled() {
        return ilsEnabled;
    }

    public boolean isEbscoSearchEnabled() {
        // Requires both the local EBSCO load and the global EDS flag; the EBSCO capability queries
        // below build on this result.
        return ebscoEnabled && globalConfig.isSearchEds();
    }

    public boolean isGlobalFlagEnabled() {
        return globalConfig.isSitewideAuth();
    }

    public boolean isEbookSearchEnabled() {
        return ebookEnabled && globalConfig.isOverdrive();
    }

    public boolean isInternalSearchEnabled() {
        return internalSearchEnabled && globalConfig.isSearchInternal();
    }

    public boolean isGlobalSearchEnabled() {
        return globalConfig.isShowHoldQueue();
    }

    /**
     * Adds the global Overdrive flag on top of EBSCO search being enabled.
     */
    public boolean canUseEbscoSearch() {
        return isEbscoSearchEnabled() && globalConfig.isOverdrive();
    }

    public boolean canUseEbscoAccount() {
        return isEbscoSearchEnabled() && globalConfig.isButtonIlsReadOnline();
    }

    /**
     * The only ILS query that checks for missing provider settings; the others rely on
     * isIlsEnabled short-circuiting. The casts unbox the map values, so each capability key read
     * must map to a Boolean.
     */
    public boolean canSearchIls() {
        if (!isIlsEnabled())
            return false;

        if (IlsProvider.getProviderSettings() == null)
            return false;

        return ((boolean) IlsProvider.getProviderSettings().get("ILS_HAS_SEARCH")) && globalConfig.isSearchIls();
    }

    public boolean canCancelAllIls() {
        return this.isIlsEnabled() && ((boolean) IlsProvider.getProviderSettings().get("ILS_CAN_CANCEL_ALL"))
                && globalConfig.isCancelAllHolds();
    }

    public boolean canRenewAllIls() {
        return this.isIlsEnabled() && ((boolean) IlsProvider.getProviderSettings().get("ILS_CAN_RENEW_ALL_OUT"))
                && globalConfig.isRenewAllItems();
    }

    /**
     * Requires five conditions: ILS loaded, the provider allowing patron holds, the global request
     * button on, at least one branch account registered by loadBranches, and a supported Account
     * menu entry.
     */
    public boolean canPlaceIlsHold() {
        return this
                .isIlsEnabled() && ((boolean) IlsProvider.getProviderSettings().get("ILS_CAN_PATRON_HOLD")) &&
                globalConfig.isButtonRequestItem() && BranchLookup.getAccounts().size() > 0 && hasAccountMenuItem();
    }

    public boolean canUseIlsAccountFeatures() {
        return this.isIlsEnabled() && globalConfig.isButtonIlsReadOnline() && hasAccountMenuItem();
    }

    public boolean isPassEnabled() {
        return passEnabled;
    }

    public boolean canUseAuthEbsco() {
        return AccountSession.isEnabled() && isEbscoSearchEnabled() && globalConfig.isSearchInternal() && hasAccountMenuItem();
    }

    public boolean canUseAuthBookJacket() {
        return AccountSession.isEnabled() && isEbscoSearchEnabled() && globalConfig.isSitewideAuth() && hasAccountMenuItem();
    }

    public boolean isPickupBranchUpdatable() {
        return globalConfig.isPickupBranchUpdatable();
    }

    public boolean isBookJacketEnabled() {
        return bookJacketEnabled;
    }

    public boolean showReviewsTab() {
        return globalConfig.isReviews();
    }

    public boolean showRelatedTab() {
        return globalConfig.isRelated();
    }

    /**
     * The patron-detail queries check only the load flag and the provider capability, while the
     * fees, holds, checkout and history pairs below also require a matching global flag.
     */
    public boolean canShowIlsPatronDetails() {
        return isIlsEnabled() && (boolean) IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_DETAILS");
    }

    /**
     * The ebook variants read their capabilities from EbookFacade's support map, with the same
     * unboxing requirement as the ILS map.
     */
    public boolean canShowEbookPatronDetails() {
        return isEbookEnabled() && (boolean) EbookFacade.getProviderSupportMap().get("EBOOK_HAS_PATRON_DETAILS");
    }

    public boolean canShowIlsPatronFees() {
        return isIlsEnabled() && (boolean) IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_FEES") && globalConfig.isFees();
    }

    public boolean canShowEbookPatronFees() {
        return isEbookEnabled() && (boolean) EbookFacade.getProviderSupportMap().get("EBOOK_HAS_PATRON_FEES") && globalConfig.isFees();
    }

    public boolean canShowIlsPatronHolds() {
        return isIlsEnabled() && (boolean) IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HOLDS") && globalConfig.isHolds();
    }

    public boolean canShowEbookPatronHolds() {
        return isEbookEnabled() && (boolean) EbookFacade.getProviderSupportMap().get("EBOOK_HAS_PATRON_HOLDS") && globalConfig.isHolds();
    }

    public boolean canShowIlsPatronCheckout() {
        return isIlsEnabled() && (boolean) IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_CHECKOUT") && globalConfig.isItemsOut();
    }

    public boolean canShowEbookPatronCheckout() {
        return isEbookEnabled() && (boolean) EbookFacade.getProviderSupportMap().get("EBOOK_HAS_PATRON_CHECKOUT") && globalConfig.isItemsOut();
    }

    public boolean canShowIlsPatronHistory() {
        return isIlsEnabled() && (boolean) IlsProvider.getProviderSettings().get("ILS_HAS_PATRON_HISTORY") && globalConfig.isReadingHistory();
    }

    public boolean canShowEbookPatronHistory() {
        return isEbookEnabled() && (boolean) EbookFacade.getProviderSupportMap().get("EBOOK_HAS_PATRON_HISTORY") && globalConfig.isReadingHistory();
    }

    public boolean isHoldingsEnabled() {
        return globalConfig.isHoldings();
    }

    public boolean isQrCodeOverrideEnabled() {
        return globalConfig.isOverrideQrCode();
    }

    public boolean isRenewalsEnabled() {
        return globalConfig.isRenewAllItems();
    }

    public boolean isFinesEnabled() {
        return globalConfig.isFees();
    }

    public List<MenuEntry> getMenuItems() {
        return menuItems;
    }

    public boolean hasAccountMenuItem() {
        return hasAccountMenuItem;
    }

    /**
     * Reruns loadIls on a new configuration object and reports the result. A failure turns ILS off
     * for this instance even if it was on before, while all other flags keep their values.
     */
    public boolean reloadIls(JSONObject config) {
        loadIls(config);
        return ilsEnabled;
    }
}
