/*
 * Turns one search-result document from the JSON payload into a record the app can display and
 * request. The constructor reads all the fields up front. It joins the author and publisher
 * arrays, picks one ISBN and reads the call number from enrichment data. It then scans the
 * delivery block for a thumbnail, for holdings grouped by library code and for an online link.
 * Later calls only read those fields: getDetailsHtml renders them as labelled HTML sections, and
 * getCoverUrl prefers the delivered thumbnail over a CoverProvider URL.
 */
package app.library.data;

import android.graphics.Bitmap;

import app.config.BaseRecord;
import cover.CoverProvider;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description A plain old java object representing a search result record
 */
public class SearchRecord extends BaseRecord {
	
	private String title;
	private String type;
	private String date;
	private String format;
	/**
	 * Taken from addsrcrecordid and returned as the record id.
	 */
	private String addSourceRecordId;
	private String authors;
	private String publishers;
	private String callNumber;
	private String description;
	/**
	 * Kept after parsing; isbn holds the single value chosen from it.
	 */
	private JSONArray isbnArray;
	private String isbn;
	private Bitmap cover;
    private String onlineLink;
	/**
	 * Set only from a delivery link of the thumbnail type; while null, getCoverUrl falls back to
	 * the ISBN lookup.
	 */
	private String thumbnailUrl;


	/**
	 * Fixed capabilities: a search record is never a preview, bookmarkable, expandable or local,
	 * and it can always be requested.
	 */
	public boolean isPreview() {
		return false;
	}

	public boolean isBookmarkable() {
		return false;
	}

	public boolean isExpandable() {
		return false;
	}

	@Override
	public boolean canRequest() {
		return true;
	}

	public boolean isLocal() {
		return false;
	}

	@Override
	public Bitmap getCoverBitmap() {
		return cover;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return null;
	}

	@Override
	public String getRecordId() {
		return addSourceRecordId;
	}

	public String getNotes() {
		return null;
	}

	public String getRights() {
		return null;
	}

	public String getType() {
		return type;
	}
	
	@Override
	public void setCoverBitmap(Bitmap cover) {
		this.cover = cover;
	}

	/**
	 * Scans each GetIt entry's links in order and keeps the link text of the first one flagged
	 * isLinktoOnline. The flag check after the inner loop also ends the outer loop, so later
	 * matches never overwrite it. With no flagged link, onlineLink stays unset and getOnlineUrl
	 * returns null.
	 */
	private void findOnlineLink(JSONArray getItJSONArray) {

        boolean isLinkToOnline = false;

        for(int i = 0; i < getItJSONArray.length(); i++) {
            JSONObject getItJSONObject = getItJSONArray.optJSONObject(i);
            JSONArray linksArray = getItJSONObject.optJSONArray("links");

            for (int i1 = 0; i1 < linksArray.length(); i1++) {
                JSONObject linkObject = linksArray.optJSONObject(i1);
                isLinkToOnline = linkObject.optBoolean("isLinktoOnline", false);
                if (isLinkToOnline) {
                    onlineLink = linkObject.optString("link", "");
                    break;
                }
            }

            if (isLinkToOnline)
                break;
        }
    }



	/**
	 * Emits one section for each non-empty field in a fixed order: author, call number, summary,
	 * publisher, date, ISBN, format. Each section starts with two line breaks and a bold localized
	 * label, so the result begins with <br><br>; when every field is empty it is the empty string.
	 */
	@Override
	public String getDetailsHtml() {

		StringBuilder builder = new StringBuilder();

		if(authors != null && !authors.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL))
					.append("</b>: ").append(authors);
		}

		if(callNumber != null && !callNumber.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_CALL_NUM_LABEL))
					.append("</b>: ").append(callNumber);
		}

		if(description != null && !description.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL))
					.append("</b>: ").append(description);
		}

		if(publishers != null && !publishers.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHER_LABEL))
					.append("</b>: ").append(publishers);
		}

		if(date != null && !date.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHED_DATE_LABEL))
					.append("</b>: ").append(date);
		}

		if(isbn != null && !isbn.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL))
					.append("</b>: ");

			boolean isFirstIsbn = true;

			for(int i=0; i<isbnArray.length() ; i++) {

				String anIsbnString = (String) isbnArray.opt(i);
				if (anIsbnString != null) {
					if (isFirstIsbn) {
						isFirstIsbn = false;
					}
				}
			}
			// Only the single chosen ISBN is shown, not the whole array.
			builder.append(isbn);
		}

		if(format != null && !format.isEmpty()) {
			builder.append("<br><br><b>")
					.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL))
					.append("</b>: ").append(format);
		}


		return builder.toString();
	}

	@Override
	public String getIsbn() {
		return isbn;
	}

	@Override
	public String getOnlineUrl() {
		return onlineLink;
	}


	public String getLabel() {
		return null;
	}

	@Override
	public String getAuthors() {
		return authors;
	}

	/**
	 * optString returns an empty string for a missing key, not null, so title, type, date and
	 * format are never null; only the branches below set fields to null explicitly.
	 */
	public SearchRecord(JSONObject record) {
		
		JSONArray array;
		JSONObject object;
		
		title = record.optString("title", "");
		record.optString("sourcerecordid");
		record.optString("creator");
		type = record.optString("@TYPE");
		date = record.optString("date");
		format = record.optString("format");

		addSourceRecordId = record.optString("addsrcrecordid");

		array = record.optJSONArray("au");
		if (array != null) {
			try {
				StringBuilder authorsBuilder = new StringBuilder();
				boolean isFirstAuthor = true;
				// Joins the entries with ", ", so ["A", "B"] gives "A, B"; a JSONException leaves
				// authors null rather than partly joined.
				for (int i = 0; i < array.length(); i++) {
					if (isFirstAuthor) {
						authorsBuilder.append(array.getString(i));
						isFirstAuthor = false;
					} else {
						authorsBuilder.append(", " + array.getString(i));
					}
				}

				authors = authorsBuilder.toString();
			} catch (JSONException e) {
				authors = null;
			}
		} else {
			authors = null;
		}

		array = record.optJSONArray("publisher");
		if (array != null) {
			try {
				StringBuilder publishersBuilder = new StringBuilder();
				boolean isFirstPublisher = true;
				for (int i = 0; i < array.length(); i++) {
					if (isFirstPublisher) {
						publishersBuilder.append(array.getString(i));
						isFirstPublisher = false;
					} else {
						publishersBuilder.append(", " + array.getString(i));
					}
				}

				publishers = publishersBuilder.toString();
			} catch (JSONException e) {
				publishers = null;
			}
		} else {
			publishers = null;
		}

		// The call number comes from enrichment.virtualBrowseObject; if either level is missing it
		// is null.
		object = record.optJSONObject("enrichment");
		if (object != null) {
			object = object.optJSONObject("virtualBrowseObject");

			if (object != null) {
				callNumber = object.optString("callNumber");
			} else {
				callNumber = null;
			}
		} else {
			callNumber = null;
		}

		array = record.optJSONArray("description");
		if (array != null) {
			try {
				// Only the first description is kept; an empty array makes getString(0) throw,
				// which leaves description null.
				description = array.getString(0);
			} catch (JSONException e) {
				description = null;
			}
		} else {
			description = null;
		}

		isbnArray = record.optJSONArray("isbn");
		if(isbnArray != null){
			try {
				// Starting from the empty string, an entry replaces the current choice only if it
				// is strictly longer, so the longest ISBN wins and the earliest one wins a tie. An
				// empty array leaves isbn as "", which getDetailsHtml treats as absent.
				isbn = "";
				for(int i=0; i<isbnArray.length() ; i++) {
					String anIsbn = isbnArray.getString(i);
					if(anIsbn.length()>isbn.length())
						isbn = anIsbn;
				}
			} catch (JSONException e) {
				isbn = null;
			}
		} else {
			isbn = null;
		}

		object = record.optJSONObject("delivery");
		thumbnailUrl = null;
		if (object != null) {


			array = object.optJSONArray("link");
			for (int i = 0; i < array.length(); i++) {
				JSONObject linkObject = array.optJSONObject(i);
				String currLinkType = linkObject.optString("linkType");
				String url = linkObject.optString("linkURL");
				// The first thumbnail-typed link with a non-empty URL is used; later ones are
				// ignored.
				if ( currLinkType.equals("http://purl.org/pnx/linkType/thumbnail") && !url.isEmpty()) {
					thumbnailUrl = url;
					break;
				}
			}

			// Holdings with a non-empty libraryCode are grouped by code, with one ItemGroup
			// created the first time each code appears; holdings without a code are skipped.
			Map<String,ItemGroup> groups = new HashMap<>();
			JSONArray holdingsArray = object.optJSONArray("holding");
			if(holdingsArray != null){
				for (int i = 0; i < holdingsArray.length(); i++) {
					JSONObject item = holdingsArray.optJSONObject(i);
					if(item != null) {

						String libraryCode = item.optString("libraryCode");
						if (libraryCode != null && !libraryCode.isEmpty()) {
							JSONArray jaMatchForHoldings = item.optJSONArray("matchForHoldings");
							String matchForHoldingString = null;
							for (int j = 0; jaMatchForHoldings != null && j < jaMatchForHoldings.length(); j++) {
								JSONObject jaMatchForHoldingObject = jaMatchForHoldings.optJSONObject(0);

								if (jaMatchForHoldingObject != null) {
									matchForHoldingString = jaMatchForHoldingObject.optString("matchOn");
									break;
								}
							}

							// The matchOn value is passed only when a library's group is first
							// created, so later holdings of the same library do not change it.
							ItemGroup g = groups.get(libraryCode);
							if (g == null) {
								g = new ItemGroup(matchForHoldingString, libraryCode);
								groups.put(libraryCode, g);
							}
							Holding h = new Holding(item);
							g.getItems().add(h);
						}
					}
				}
			}

            List<ItemGroup> itemGroups = new ArrayList<>(groups.values());

            // The online link is searched only when a GetIt1 array is present; otherwise
            // onlineLink stays null.
            JSONArray getItArray = object.optJSONArray("GetIt1");
			if (getItArray != null)
				findOnlineLink(getItArray);
		}
	}

	/**
	 * When no thumbnail link was delivered, asks CoverProvider using the chosen ISBN, which may be
	 * null or empty.
	 */
	@Override
	public String getCoverUrl() {

		if(thumbnailUrl != null)
			return thumbnailUrl;
		else
			return CoverProvider.getCoverUrl(isbn, "", "");
	}

	public List<Object> getExtras() {
		return null;
	}

	public List<Object> getChildren() {
		return null;
	}

}
