/*
 * Turns one catalogue record from JSON into display fields. The record may arrive directly or
 * wrapped under "bib". Id, title, author, year and material type come from plain keys. ISBN,
 * summary and publisher are picked out of the "varFields" array by matching a field tag and MARC
 * tag pair. getDetailsHtml joins the non-empty fields into labelled HTML using localized strings.
 * getCoverUrl builds a cover link from the ISBN only when book jackets are enabled in the app
 * settings. The remaining getters return fixed values.
 */
package model;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.BaseRecord;
import app.init.AppInitializer;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;
import cover.CoverProvider;
import util.PageMath;

public class BibRecord extends BaseRecord {
    /**
     * Key names used to read entries of the "varFields" array.
     */
    private static String FIELD_TAG_KEY = "fieldTag";
    private static String MARC_TAG_KEY = "marcTag";
    private static String SUBFIELDS_KEY = "subfields";
    private static String CONTENT_KEY = "content";
    private static String SUMMARY_FIELD_TAG = "n";
    private static String SUMMARY_MARC_TAG = "520";

    /**
     * Fallback names for single-character material type codes, used only when the record carries
     * no "value" text. Lookups are case-sensitive, and a code not listed yields null, which leaves
     * materialType null.
     */
    public static final Map<String,String> MATERIAL_TYPE_NAMES = Collections.unmodifiableMap(new LinkedHashMap<String,String>(){{
        put("-", "");
        put("a", "Book");
        put("c", "Sheet");
        put("e", "Map");
        put("g", "DVD");
        put("i", "Audio Book CD");
        put("j", "Music CD");
        put("k", "2D Graphic");
        put("m", "Software");
        put("o", "Kit");
        put("p", "Mixed Material");
        put("r", "3D Object");
        put("t", "Manuscript");
        put("z", "E-Books");
        put("1", "Video Games");
        put("2", "Equipment");
        put("3", "Audio Book Mp3");
        put("5", "MicroForm");
        put("6", "Music Cassette");
        put("7", "Audio Book Cassette");
        put("8", "Music Vinyl");
        put("9", "PreLoaded Video");
        put("h", "Magazine");
        put("l", "Large Print Book");
        put("n", "Newspaper");
        put("q", "E-Audio Book");
        put("u", "Blu-Ray Disc");
        put("v", "VHS");
        put("W", "Internet Site");
        put("x", "E-Video");
        put("y", "PreLoaded Book");
    }});

    /**
     * The ISBN and publisher rules share the field tag "i" and are told apart only by their MARC
     * tag.
     */
    private static String ISBN_FIELD_TAG = "i";
    private static String ISBN_MARC_TAG = "020";

    private static String PUBLISHER_FIELD_TAG = "i";
    private static String PUBLISHER_MARC_TAG = "028";
    private static String PUBLISHER_SUBFIELD_CODE = "b";

    private String author;
    private String callNumber;
    private String summary;
    private String isbn;
    private String publisher;
    private String publishYear;
    private String id;
    private String title;
    private String materialTypeCode;
    private String materialType;
    private Bitmap coverImage;

    /**
     * summary and isbn start empty so the length comparisons below have a baseline. publisher,
     * materialTypeCode and materialType stay null when their data is absent.
     */
    public BibRecord(JSONObject json) {
        this.summary = "";
        this.isbn = "";

        // When the object wraps the record under "bib", the inner object is parsed; otherwise the
        // object itself is the record.
        if (json.optJSONObject("bib") != null){
            json = json.optJSONObject("bib");
        }

        this.id = json.optString("id");
        this.title = json.optString("title");
        this.author = json.optString("author");
        this.publishYear = json.optString("publishYear");

        JSONObject materialTypeJsonObj = json.optJSONObject("materialType");
        if (materialTypeJsonObj != null) {
            // The code is trimmed so that a padded code such as "a " still matches a key of
            // MATERIAL_TYPE_NAMES.
            this.materialTypeCode = materialTypeJsonObj.optString("code").trim();

            this.materialType = materialTypeJsonObj.optString("value");

            // A missing or empty "value" falls back to the name table, keyed by the trimmed code.
            if (this.materialType == null || this.materialType.isEmpty()) {
                this.materialType = MATERIAL_TYPE_NAMES.get(materialTypeCode);
            }
        }


        JSONArray varFields = json.optJSONArray("varFields");
        if (varFields != null) {
            // Each field is tested against all three tag pairs independently, so one loop collects
            // ISBN, summary and publisher together.
            for (int i = 0; i < varFields.length(); i++) {
                JSONObject field = varFields.optJSONObject(i);

                // Only the first subfield of each ISBN field is read. The candidate's normalized
                // length is compared with the raw text kept so far, and the raw text is stored.
                // For example, a stored 10-character value is replaced by a candidate that
                // normalizes to 13 characters, but not by one that normalizes to 10.
                if (field.optString(FIELD_TAG_KEY).equals(ISBN_FIELD_TAG) &&
                        field.optString(MARC_TAG_KEY).equals(ISBN_MARC_TAG)){

                    JSONArray isbnSubfields = field.optJSONArray(SUBFIELDS_KEY);
                    if (isbnSubfields != null && isbnSubfields.length() > 0) {
                        JSONObject isbnSubfield = isbnSubfields.optJSONObject(0);
                        String content = PageMath.normalizeIsbn(isbnSubfield.optString(CONTENT_KEY));
                        if (this.isbn.length() < content.length()) {
                            this.isbn = isbnSubfield.optString(CONTENT_KEY);
                        }
                    }
                }

                // Across every subfield of every summary field, the longest content wins, and on a
                // tie the earlier one is kept.
                if (field.optString(FIELD_TAG_KEY).equals(SUMMARY_FIELD_TAG) &&
                        field.optString(MARC_TAG_KEY).equals(SUMMARY_MARC_TAG)){

                    JSONArray summarySubfields = field.optJSONArray(SUBFIELDS_KEY);
                    if (summarySubfields != null && summarySubfields.length() > 0) {
                        for (int j = 0; j < summarySubfields.length(); j++) {
                            JSONObject summarySubfield = summarySubfields.optJSONObject(j);
                            String content = summarySubfield.optString(CONTENT_KEY);

                            if (content.length() > this.summary.length()) {
                                this.summary = content;
                            }
                        }

                    }
                }


                // Within one publisher field, the first subfield tagged "b" is taken. A later
                // matching field overwrites it, so the last such field wins.
                if (field.optString(FIELD_TAG_KEY).equals(PUBLISHER_FIELD_TAG) &&
                        field.optString(MARC_TAG_KEY).equals(PUBLISHER_MARC_TAG)){

                    JSONArray subfields = field.optJSONArray(SUBFIELDS_KEY);
                    if (subfields != null && subfields.length() > 0) {
                        for (int j = 0; j < subfields.length(); j++) {
                            JSONObject publisherSubfield = subfields.optJSONObject(j);
                            if (publisherSubfield.opt("tag").equals(PUBLISHER_SUBFIELD_CODE)) {
                                this.publisher = publisherSubfield.optString(CONTENT_KEY);
                                break;
                            }
                        }

                    }
                }

            }
        }
    }

    @Override
    public void setCoverBitmap(Bitmap coverImage) {
        this.coverImage = coverImage;
    }

    public boolean canRenew() {
        return false;
    }

    public boolean canHold() {
        return false;
    }

    public boolean isDigital() {
        return false;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return coverImage;
    }

    /**
     * Returns null when book jackets are disabled. Otherwise the ISBN is passed as stored, which
     * may be empty when the record had none.
     */
    @Override
    public String getCoverUrl() {
        if (AppInitializer.getAppSettings().isBookJacketEnabled()) {
            return CoverProvider.getCoverUrl(this.isbn, "", "");
        }
        return null;
    }

    public String getSeries() {
        return null;
    }

    public String getEdition() {
        return null;
    }

    public String getVolume() {
        return null;
    }

    @Override
    public List<Object> getLinks() {
        return null;
    }

    @Override
    public String getIsbn() {
        return this.isbn;
    }

    public String getNotes() {
        return null;
    }

    @Override
    public String getOnlineUrl() {
        return null;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    /**
     * Each non-empty field becomes a bold localized label and its value, preceded by two line
     * breaks, in a fixed order: author, call number, summary, publisher, year, ISBN, format. The
     * result is an empty string when every field is empty.
     */
    @Override
    public String getDetailsHtml() {
        StringBuilder html = new StringBuilder();

        if ( this.author != null && !this.author.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL));
            html.append("</b>: ");
            html.append(this.author);
        }

        if ( this.callNumber != null && !this.callNumber.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_CALL_NUM_LABEL));
            html.append("</b>: ");
            html.append(this.callNumber);
        }

        if ( this.summary!= null && !this.summary.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL));
            html.append("</b>: ");
            html.append(this.summary);
        }

        if ( this.publisher != null && !this.publisher.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHER_LABEL));
            html.append("</b>: ");
            html.append(this.publisher);
        }

        if ( this.publishYear != null && !this.publishYear.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHED_DATE_LABEL));
            html.append("</b>: ");
            html.append(this.publishYear);
        }

        if ( this.isbn != null && !this.isbn.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL));
            html.append("</b>: ");
            html.append(this.isbn);
        }

        if ( this.materialType != null && !this.materialType.isEmpty() ) {
            html.append("<br><br><b>");
            html.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL));
            html.append("</b>: ");
            html.append(this.materialType);
        }

        return html.toString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the material type name; BibPageLoader stores this as a reading history entry's item
     * type.
     */
    @Override
    public String getExtraInfo() {
        return this.materialType;
    }

    public List<Object> getSubjects() {
        return null;
    }


    public boolean isReserved() {
        return  false;
    }

    /**
     * Always returns true, unlike the other capability checks here, which always return false.
     */
    @Override
    public boolean canRequest() {
        return  true;
    }

}
