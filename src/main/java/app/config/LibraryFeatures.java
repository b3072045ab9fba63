/*
 * Turns the library's feature JSON into boolean switches that decide which search sources, account
 * functions and buttons the app offers. Every flag is read once in the constructor and exposed
 * through a plain getter. Most flags fall back to false when their key is absent. Three
 * hold-and-renewal flags fall back to true instead.
 */
package app.config;

import org.json.JSONObject;

public class LibraryFeatures {

    private boolean searchEds = false;
    private boolean searchIls = false;
    private boolean searchInternal = false;
    private boolean overdrive = false;
    private boolean reviews = false;
    private boolean related = false;
    private boolean holdings = false;
    private boolean readingHistory = false;
    private boolean fees = false;
    private boolean holds = false;
    private boolean itemsOut = false;
    private boolean buttonRequestItem = false;
    private boolean buttonIlsReadOnline = false;
    private boolean pickupBranchUpdatable = false;
    /**
     * These three initial true values match the true fallback used in the constructor, while every
     * other field ends up false unless the JSON enables it.
     */
    private boolean renewAllItems = true;
    private boolean cancelAllHolds = true;
    private boolean showHoldQueue = true;
    private boolean novelist = false;
    private boolean sitewideAuth = false;
    private boolean overrideQrCode = false;

    /**
     * optBoolean without a fallback returns false for a missing key or for a value that cannot be
     * read as a boolean, so the feature stays off.
     */
    public LibraryFeatures(JSONObject jsonFeatures) {
        searchEds = jsonFeatures.optBoolean("search_eds");
        searchIls = jsonFeatures.optBoolean("search_ils");
        searchInternal = jsonFeatures.optBoolean("search_internal");
        overdrive = jsonFeatures.optBoolean("overdrive");
        reviews = jsonFeatures.optBoolean("reviews");
        related = jsonFeatures.optBoolean("related");
        holdings = jsonFeatures.optBoolean("holdings");
        readingHistory = jsonFeatures.optBoolean("reading_history");
        fees = jsonFeatures.optBoolean("fees");
        holds = jsonFeatures.optBoolean("holds");
        itemsOut = jsonFeatures.optBoolean("items_out");
        buttonRequestItem = jsonFeatures.optBoolean("button_request_item");
        buttonIlsReadOnline = jsonFeatures.optBoolean("button_ils_read_online");
        pickupBranchUpdatable = jsonFeatures.optBoolean("pickup_branch_updatable");
        // These three calls pass true as the fallback, so a missing or unreadable value turns the
        // feature on. renewAllItems is looked up under the literal key "renew_all_tems".
        renewAllItems = jsonFeatures.optBoolean("renew_all_tems", true);
        cancelAllHolds = jsonFeatures.optBoolean("cancel_all_holds", true);
        showHoldQueue = jsonFeatures.optBoolean("show_hold_queue", true);
        novelist = jsonFeatures.optBoolean("novelist");
        sitewideAuth = jsonFeatures.optBoolean("sitewide_auth");
        // This key is camel-case, unlike the snake_case keys above, and must match exactly.
        overrideQrCode = jsonFeatures.optBoolean("overrideQRCode");
    }

    public boolean isCancelAllHolds() { return cancelAllHolds; }

    public boolean isFees() {
        return fees;
    }

    public boolean isHoldings() {
        return holdings;
    }

    public boolean isHolds() {
        return holds;
    }

    public boolean isButtonIlsReadOnline() { return buttonIlsReadOnline; }

    public boolean isItemsOut() {
        return itemsOut;
    }

    public boolean isNovelist() { return novelist; }

    public boolean isOverrideQrCode() { return overrideQrCode; }

    public boolean isPickupBranchUpdatable() { return pickupBranchUpdatable; }

    public boolean isReadingHistory() {
        return readingHistory;
    }

    public boolean isRelated() {
        return related;
    }


    public boolean isRenewAllItems() { return renewAllItems; }

    public boolean isButtonRequestItem() { return buttonRequestItem; }

    public boolean isReviews() {
        return reviews;
    }

    public boolean isOverdrive() {
        return overdrive;
    }

    public boolean isSearchEds() {
        return searchEds;
    }

    public boolean isSearchIls() {
        return searchIls;
    }

    public boolean isSearchInternal() {
        return searchInternal;
    }

    public boolean isSitewideAuth() { return sitewideAuth; }

    public boolean isShowHoldQueue() { return showHoldQueue;}

}
