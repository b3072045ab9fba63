/*
 * Builds one search record's detail data from a JSON record. parseRecord pulls ids, holdings, the
 * cover image, full-text and catalog links, ISBNs and the field list, then buildCitation renders
 * the fields as HTML. A record can be filled in later: loadWithoutAvailability stores the callback
 * and starts a RetrieveRequest, and onComplete parses the returned record and copies its link and
 * text fields over this one through copyFrom. The updated flag set there gates getReadUrl, and
 * loading or updated gates isLoaded.
 */
package app.search.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequest;
import app.api.RetrieveRequest;
import callback.BundleCallback;
import app.config.BaseRecord;
import cover.CoverProvider;
import app.init.AppInitializer;
import app.search2.SearchManager;
import util.JsonUtils;
import util.PageMath;
import callbacks2.LoadCallback2;

public class RecordDetail extends BaseRecord implements BundleCallback {
    private String resultId;
    private String dbId;

    private String plink;
    /**
     * Holds every identifier whose Type contains "isbn" in the first IsPartOf relationship, in
     * order. bestIsbn is the longest of them.
     */
    protected List<String> isbns = new ArrayList<>();
    protected String bestIsbn;

    private String shortAn;
    private String pubType;
    private String pubTypeId;

    private String imageUrl;
    private String catalogUrl;
    private String finderUrl;
    private String fullTextUrl;
    private String otherUrl;
    private String pdfUrl;
    private String linkUrl;

    /**
     * Set from outside through setCoverBitmap; nothing in this class loads it.
     */
    private Bitmap coverBitmap;

    private List<FieldItem> items;

    private String title;
    private String author;
    private String citation;
    private String resolvedUrl;

    private String an;

    /**
     * Null until loadWithoutAvailability stores the callback; onComplete calls onFinish on it.
     */
    private LoadCallback2 view;

    /**
     * Becomes true when a retrieve starts and is never cleared here, so isLoaded reports true from
     * then on.
     */
    private boolean loading = false;
    private boolean hasHoldings = false;

    private List<Object> holdings = new ArrayList<>();

    /**
     * Set by buildCitation when it writes a field labelled ISBN, which stops the fallback ISBN
     * line from being added.
     */
    private Boolean isbnFound = false;

    /**
     * True only after copyFrom has merged a retrieved record.
     */
    private boolean updated;

    /**
     * Turns each searchLink tag into an anchor to AdvancedSearch. Its query is the URL-encoded
     * field code plus a space, followed by the term with double quotes changed to %22. For
     * fieldCode "SU" and term "cats", the query is "SU+cats". The term is otherwise left
     * unencoded.
     */
    public static String linkifySearchLinks(String text) {
        Pattern q = Pattern.compile("<searchLink fieldCode=\\\"([^\\\"]*)\\\" term=\\\"([^\\\"]*)\\\">");
        Matcher m = q.matcher(text);
        while (m.find()) {
            String query = URLEncoder.encode(m.group(1) + " ") + m.group(2).replace("\"","%22");
            // replaceFirst rewrites the leftmost tag still in text, which is the one just found,
            // because earlier matches were already rewritten. The matcher scans the original
            // string, so each match causes exactly one rewrite.
            text = text.replaceFirst("<searchLink fieldCode=\\\"([^\\\"]*)\\\" term=\\\"([^\\\"]*)\\\">", "<a href='AdvancedSearch?query=" + query + "'>");
            // Every closing tag is replaced on the first pass, so later passes find none left.
            text = text.replace("</searchLink>", "</a>");
        }

        return text;
    }

    /**
     * Walks items in order, skips title fields, and writes each new group-and-label pair as a bold
     * label followed by its data. A field with the same group and label as the previous non-title
     * field is added on a new line under the same heading. For example, two consecutive Au fields
     * labelled Authors with data "A" and "B" render as <b>Authors</b>: A<br>B.
     */
    private String buildCitation() {
        boolean firstField = true;
        String citation = "";
        String current, last = "";
        for (int i=0; i<items.size();i++) {
            if (items.get(i).getGroup().equals("Ti")){
                // the title is left out; it is exposed through getTitle()
            }
            else {
                current = String.format("%s %s", items.get(i).getGroup(),items.get(i).getLabel());
                if (last.equals(current)) {
                    citation += "<br>" + items.get(i).getData();
                } else {
                    if (firstField) {
                        citation += "<b>" + items.get(i).getLabel() + "</b>";
                        firstField = false;
                    } else {
                        citation += "<br><br><b>" +  items.get(i).getLabel() + "</b>";
                    }
                    if (items.get(i).getLabel().equalsIgnoreCase("ISBN") ||
                            items.get(i).getLabel().equalsIgnoreCase("OCLC") ||
                            items.get(i).getLabel().equalsIgnoreCase("LCCN")) {
                        // Inside ISBN, OCLC and LCCN fields, a digit followed by whitespace
                        // becomes that digit plus a comma and a space, so "123 456" reads "123,
                        // 456".
                        citation += ": " + items.get(i).getData().replaceAll("(\\d)\\s","$1, ");
                        if (items.get(i).getLabel().equalsIgnoreCase("ISBN")) {
                            isbnFound = true;
                        }
                    } else {
                        citation += ": " + items.get(i).getData();
                    }
                }
                last = String.format("%s %s", items.get(i).getGroup(),items.get(i).getLabel());
            }
        }

        // When no ISBN field was written, the identifiers gathered from the relationship data are
        // listed instead, joined by " ,". For "111" and "222" the line ends "111 ,222".
        if (!isbnFound && isbns.size()>0) {
            citation += "<br><br><b>ISBN: </b>";
            for (int i=0; i<isbns.size();i++) {
                citation += (i==0) ? isbns.get(i) : (" ," + isbns.get(i));
            }
        }

        // Linkifying runs last, over the assembled HTML, so search links inside any field's data
        // become anchors.
        citation = linkifySearchLinks(citation);
        return citation;
    }

    /**
     * The Bundle carries JSON text under "Payload" with the record under "Record". onComplete
     * builds its retrieved record through this constructor.
     */
    public RecordDetail(Bundle results) {
        JSONObject data = JsonUtils.parse(results.getString("Payload"));
        parseRecord(data.optJSONObject("Record"));
        updated = false;
    }

    /**
     * Leaves updated false, so getReadUrl returns null until a retrieve completes and copyFrom
     * runs.
     */
    public RecordDetail(JSONObject record) {
        parseRecord(record);
    }

    private void parseRecord(JSONObject record) {
        resultId = record.optString("ResultId");

        // appendAuthParams reads SearchManager's search limits, so those limits must be set before
        // any record is parsed.
        plink = appendAuthParams(record.optString("PLink"));
        JSONObject header = record.optJSONObject("Header");
        pubType = header.optString("PubType");
        pubTypeId = header.optString("PubTypeId");
        dbId = header.optString("DbId");
        header.optString("DbLabel");
        an = header.optString("An");

        // shortAn is the accession number after its first dot; see stripPrefix.
        shortAn = stripPrefix(an);

        JSONArray loc = record.optJSONArray("Holdings");
        if(loc != null) {
            // Only the first holdings entry is read. Each copy becomes its own HoldingGroup named
            // after its sublocation, so two copies in the same sublocation give two groups with
            // the same key.
            JSONObject holding = loc.optJSONObject(0);
            if(holding != null) {
                JSONObject simpleInfo = holding.optJSONObject("HoldingSimple");
                if(simpleInfo != null) {
                    JSONArray locations = simpleInfo.optJSONArray("CopyInformationList");
                    // hasHoldings, which canRequest returns, is true whenever the copy list is
                    // non-empty, even if every entry is later skipped.
                    hasHoldings = locations.length() > 0;

                    for(int i = 0; i < locations.length(); i++) {
                        try {
                            ShelfLocation l = new ShelfLocation(locations.getJSONObject(i));
                            HoldingGroup g = new HoldingGroup(l.getSublocation());
                            g.addLocation(l);
                            holdings.add(g);
                        } catch (JSONException je) {
                        }
                    }
                }
            }
        }


        JSONArray imageInfo = record.optJSONArray("ImageInfo");
        if(imageInfo != null) {
            ImageInfo thumb = null;
            ImageInfo medium = null;
            ImageInfo large = null;
            // When several images share a size, the last one wins. The chosen target prefers
            // medium, then large, then thumb, and stays null when none of these sizes appears. In
            // that case getCoverUrl may fall back to an ISBN-based cover.
            for(int i = 0; i < imageInfo.length(); i++) {
                ImageInfo img = new ImageInfo((JSONObject)imageInfo.opt(i));
                if(img.getSize().equals("thumb")) {
                    thumb = img;
                }
                if(img.getSize().equals("medium")) {
                    medium = img;
                }
                if(img.getSize().equals("large")) {
                    large = img;
                }
            }
            if(medium != null) {
                imageUrl = medium.getTarget();
            } else {
                if(large != null) {
                    imageUrl = large.getTarget();
                } else {
                    if(thumb != null) {
                        imageUrl = thumb.getTarget();
                    }
                }
            }
        }

        JSONObject fullText = record.optJSONObject("FullText");
        if(fullText != null) {
            JSONArray customLinks = fullText.optJSONArray("CustomLinks");
            if(customLinks != null) {
                if(customLinks.length() > 0) {
                    // Every matching custom link overwrites the previous one. So the last link
                    // whose name contains "finder" (any case) becomes finderUrl, and the last with
                    // category "fulltext" (any case) becomes fullTextUrl.
                    for(int i = 0; i < customLinks.length(); i++) {
                        JSONObject clink = customLinks.optJSONObject(i);
                        String name = clink.optString("Name", "");
                        if(name.toLowerCase().contains("finder")) {
                            finderUrl = clink.optString("Url");
                        }
                        String category = clink.optString("Category", "");
                        if(category.toLowerCase().equals("fulltext")) {
                            fullTextUrl = clink.optString("Url");
                        }
                    }
                }
            }
            JSONArray links = fullText.optJSONArray("Links");
            if(links != null) {
                if (links.length() > 0) {
                    // Links of type "other" and "pdflink" likewise keep the last match; other
                    // types are ignored.
                    for(int i = 0; i < links.length(); i++) {
                        JSONObject link = (JSONObject)links.opt(i);
                        String type = link.optString("Type");
                        if(type != null) {
                            if(type.equals("other")) {
                                otherUrl = link.optString("Url");
                            }
                            if(type.equals("pdflink")) {
                                pdfUrl = link.optString("Url");
                            }
                        }
                    }
                }
            }
        }

        JSONArray customLinks = record.optJSONArray("CustomLinks");
        if(customLinks != null) {
            if (customLinks.length() > 0) {
                // Only the first top-level custom link is examined, and it sets catalogUrl only if
                // its category is exactly "libCatalog".
                JSONObject clink = customLinks.optJSONObject(0);
                String category = clink.optString("Category", "");
                if (category.equals("libCatalog")) {
                    catalogUrl = clink.optString("Url", "");
                }
            }
        }

        JSONObject recordInfo = record.optJSONObject("RecordInfo");
        if(recordInfo != null) {
            JSONObject bibRecord = recordInfo.optJSONObject("BibRecord");
            if(bibRecord != null) {
                JSONObject bibRelations = bibRecord.optJSONObject("BibRelationships");
                if(bibRelations != null) {
                    JSONArray isPartOfRels = bibRelations.optJSONArray("IsPartOfRelationships");
                    if(isPartOfRels != null) {
                        if (isPartOfRels.length() > 0) {
                            JSONObject bibEntity = (JSONObject) isPartOfRels.opt(0);
                            if (bibEntity != null) {
                                JSONObject bibEntity2 = bibEntity.optJSONObject("BibEntity");
                                if (bibEntity2 != null) {
                                    JSONArray idents = bibEntity2.optJSONArray("Identifiers");
                                    if (idents != null) {
                                        // bestIsbn is reset to empty only when an identifier array
                                        // exists. Otherwise it stays null, and getCoverUrl passes
                                        // that null on.
                                        bestIsbn = "";
                                        if (idents != null) {
                                            if (idents.length() > 0) {
                                                for (int i = 0; i < idents.length(); i++) {
                                                    JSONObject ident = (JSONObject) idents.opt(i);
                                                    String type = ident.optString("Type");
                                                    // the longest ISBN is kept as the preferred one
                                                    if (type != null && type.contains("isbn")) {
                                                        isbns.add(ident.optString("Value"));
                                                        // For "0123456789" and "9780123456789", the
                                                        // 13-character value becomes bestIsbn. On equal
                                                        // length the earlier value stays, because the
                                                        // comparison is strict.
                                                        if (bestIsbn.length() < ident.optString("Value").length())
                                                            bestIsbn = ident.optString("Value");
                                                    }
                                                }
                                            }
                                        }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }

        JSONArray it = record.optJSONArray("Items");
        items = new ArrayList<>();
        if(it != null) {
            for(int i = 0; i < it.length(); i++) {
                FieldItem f = new FieldItem((JSONObject)it.opt(i));
                // Only the first Au field sets author, a later Ti field overwrites title, and the
                // last URL field supplies linkUrl. Every field, including these, is also kept in
                // items.
                if (f.getGroup().equals("Au") && author == null) {
                    author = f.getData();
                }
                else {
                    if (f.getGroup().equals("Ti")) {
                        title = f.getData();
                    }
                    else {
                        if (f.getGroup().equals("URL")) {
                            linkUrl = f.getData();
                        }
                    }
                }
                items.add(f);
            }
            // The citation is built only when an Items array exists. Otherwise it stays null and
            // getDetailsHtml returns null.
            citation = buildCitation();
        }
    }


    @Override
    public void setCoverBitmap(Bitmap bmp) {
        coverBitmap = bmp;
    }

    public String getAn() {
        return an;
    }

    public String getDbId() {
        return dbId;
    }

    public List<Object> getHoldings() { return holdings; }

    public String getShortAn() {
        return shortAn;
    }

    public List<String> getIsbns() {
        return isbns;
    }

    public String getPubType() {
        return pubType;
    }

    /**
     * Copies the link, text and ISBN fields from a freshly retrieved record but keeps this
     * object's ids, holdings, image URL, catalog URL and ISBN list. The items list is shared with
     * the other record, not duplicated. Setting updated enables getReadUrl.
     */
    public void copyFrom(RecordDetail d) {
        plink = d.plink;
        finderUrl = d.finderUrl;
        fullTextUrl = d.fullTextUrl;
        otherUrl = d.otherUrl;
        pdfUrl = d.pdfUrl;
        linkUrl = d.linkUrl;
        pubTypeId = d.pubTypeId;
        items = d.items;
        title = d.title;
        author = d.author;
        citation = d.citation;
        bestIsbn = d.bestIsbn;
        updated = true;
    }

    @Override
    public void onComplete(ApiRequest req, Bundle results) {
        // Other request types are ignored. When an error is parsed, the view is still told to
        // finish, but nothing is copied and updated stays false, so getReadUrl keeps returning
        // null.
        if (req.getType() == ApiRequest.RequestType.RETRIEVE_REQUEST) {
            String error = SearchManager.parseError(results);
            if (error != null) {
                view.onFinish();
                return;
            }
            RecordDetail detail = new RecordDetail(results);
            copyFrom(detail);
            view.onFinish();
        }

    }

    @Override
    public boolean isBookmarked() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isFullText() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return loading || updated;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    @Override
    public String getCoverUrl() {
        // The ISBN-based cover is used only when no medium, large or thumb image was found and the
        // app settings enable book jackets. Otherwise imageUrl is returned, possibly null.
        if(imageUrl == null && AppInitializer.getAppSettings().isBookJacketEnabled()) {
            return CoverProvider.getCoverUrl(bestIsbn,"","");
        }
        return imageUrl;
    }

    @Override
    public String getCatalogUrl() {
        return catalogUrl;
    }

    @Override
    public String getConnectUrl() {
        return finderUrl;
    }

    public String getSeries() {
        return null;
    }

    public List<Object> getRelatedItems() {
        return null;
    }

    @Override
    public String getIsbn() {
        return bestIsbn;
    }

    // later candidates win: full text, other, item URL, then PDF
    @Override
    public String getReadUrl() {
        // If both fullTextUrl and pdfUrl are valid, pdfUrl is returned. The choice is stored in
        // resolvedUrl, so if no candidate passes on a later call, the previous call's value comes
        // back.
        if(!updated) {
            return null;
        }

        if(fullTextUrl != null && !fullTextUrl.isEmpty() && PageMath.isValidUrl(fullTextUrl)) {
            resolvedUrl = fullTextUrl;
        }
        if(otherUrl != null && !otherUrl.isEmpty() && PageMath.isValidUrl(otherUrl)) {
            resolvedUrl = otherUrl;
        }
        if(linkUrl != null && !linkUrl.isEmpty() && PageMath.isValidUrl(linkUrl)) {
            resolvedUrl = linkUrl;
        }
        if(pdfUrl != null && !pdfUrl.isEmpty() && PageMath.isValidUrl(pdfUrl)) {
            resolvedUrl = pdfUrl;
        }
        return resolvedUrl;
    }

    @Override
    public String getOnlineUrl() {
        return plink;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getDetailsHtml() {
        return citation;
    }

    @Override
    public String getRecordId() {
        return resultId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getExtraInfo() {
        return getPubType() != null ? getPubType() : "";
    }

    public List<Object> getSubjects() {
        return null;
    }

    @Override
    public boolean isLinkable() {
        return true;
    }

    @Override
    public boolean canRequest() {
        // hasHoldings comes from the copy list of the first holdings entry in parseRecord.
        return hasHoldings;
    }

    @Override
    public void loadWithoutAvailability(LoadCallback2 cb) {
        view = cb;
        loading = true;
        // The request is created with this object as its callback, so its result arrives in
        // onComplete, which then calls cb.onFinish.
        RetrieveRequest req = new RetrieveRequest(getDbId(), getAn(), this);
        req.ensureAuth();
    }

    // drops everything up to and including the first dot
    private String stripPrefix(String id) {
        if(id == null) {
            return null;
        }
        // For "abc.12345" the result is "12345"; an id without a dot is returned as it is.
        int i = id.indexOf(".");
        if(i != -1) {
            id = id.substring(i + 1);
        }
        return id;
    }

    private String appendAuthParams(String url) {
        // When the link option in the search limits is on, the authype, custid and groupid
        // parameters are appended with a leading "&", not "?", and their values are not
        // URL-encoded.
        if(SearchManager.getSearchLimits().isSearchEdsPlinkEnabled()) {
            url += "&authype=" + SearchManager.getSearchLimits().getPlinkAuthType() + "&custid=" + SearchManager.getSearchLimits().getPlinkCustId() + "&groupid=" + SearchManager.getSearchLimits().getPlinkGroupId();
        }
        return url;
    }
}
