/*
 * Maps one loan JSON object onto the BaseLoan getters, normalising the id and item references with
 * Parsing.extractId and both dates with Parsing.formatDate. isDueToday parses the formatted due
 * date back through DateFormatter, so the output of formatDate has to be something parseDate can
 * read.
 */
package model;

import android.text.format.DateUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.BaseLoan;
import parsing.Parsing;

/**
 * A loan read from JSON; bibId and title come only from their setters.
 */
public class Checkout extends BaseLoan {

    private String checkoutId;
    private String outDate;
    private String bibId;
    private String itemId;
    private String dueDate;
    private String renewals;
    private String title;

    public Checkout(JSONObject json) {
        // A missing id reaches extractId as an empty string, because optString returns "" for
        // absent keys.
        checkoutId = Parsing.extractId(json.optString("id"));
        itemId = Parsing.extractId(json.optString("item"));
        // The result is discarded, so bibId stays null until setBibId.
        json.optString("callNumber", "");
        // The renewal count is kept as the raw string and is empty when the field is absent.
        renewals = json.optString("numberOfRenewals", "");
        outDate = Parsing.formatDate(json.optString("outDate", ""));
        dueDate = Parsing.formatDate(json.optString("dueDate", ""));
    }

    public String getBibId() {
        return bibId;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public String getCheckoutDate() {
        return outDate;
    }

    @Override
    public String getDueDate() {
        return dueDate;
    }

    @Override
    public String getId() {
        return checkoutId;
    }

    /**
     * The library description is always empty, and getFormats and getRenewalsRemaining return
     * null, so BaseLoan callers must allow for both.
     */
    @Override
    public String getLibraryDescription() {
        return "";
    }

    @Override
    public List<Object> getFormats() {
        return null;
    }

    @Override
    public String getRenewalsRemaining() {
        return null;
    }

    @Override
    public String getRenewals() {
        return renewals;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDueToday() {
        // A missing or empty due date counts as not due today, and so does a date that
        // DateFormatter cannot parse.
        if ((dueDate == null) || dueDate.isEmpty()) return false;
        Date date = DateFormatter.parseDate(dueDate);
        if (date == null) return false;
        // DateUtils.isToday compares the instant with the current day in the device's default time
        // zone.
        return DateUtils.isToday(date.getTime());
    }

    public void setBibId(String val) {
        this.bibId = val;
    }

    public void setTitle(String val) {
        this.title = val;
    }
}
