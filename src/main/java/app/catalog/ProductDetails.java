/*
 * Holds one catalog product. The constructor fills the basic fields from a search-result object,
 * and load or loadWithoutAvailability start a RequestBatch that reports back through onResponse.
 * Each response is routed by request type to applyMetadata or applyAvailability, which set their
 * own loaded flag, and the stored callback's onFinish fires once both flags are true. Related
 * items, set through applyRelated or setRelatedItems, override the availability getters. The
 * details HTML is built from whatever fields are filled when it is called.
 */
package app.catalog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request2.ApiRequest;
import app.request2.RequestBatch;
import app.config.BaseRecord;
import app.dates.DateUtils2;
import callback3.ResponseCallback;
import cover.CoverProvider;
import callbacks2.LoadCallback2;
import app.init.AppInitializer;
import util.JsonUtils;

public class ProductDetails extends BaseRecord implements ResponseCallback {

	private LoadCallback2 callback;
	private boolean loading = false;
	private boolean detailsLoaded = false;
	private boolean availabilityLoaded = false;
	private boolean available = false;
	private int copiesAvailable;
	/**
	 * Starts false and is set only by a successful availability response, as the inverse of
	 * available, so canRequest stays false until then.
	 */
	private boolean unavailable = false;
	private String id;
	protected String isbn;
	private String mediaType;
	private String title;
	private String subtitle;
	private String author;
	private String publisherName;
	private String publishedDate;
	private String coverUrl;
	private Bitmap coverBitmap;
	private String fullDescription;
	private List<Object> formats = new ArrayList<Object>();
	private List<Object> samples = new ArrayList<Object>();
	private List<Object> relatedItems = new ArrayList<Object>();

	public ProductDetails(JSONObject json) {

		this.id = json.optString("id");

		json.optString("crossRefId");

		this.mediaType = json.optString("mediaType");

		this.title = json.optString("title");

		this.subtitle = json.optString("subtitle");

		json.optString("series");

		// The cover URL comes only from images.cover300Wide.href; when it is absent, getCoverUrl
		// falls back to an ISBN lookup.
		JSONObject images = json.optJSONObject("images");
		if (images != null) {
			JSONObject cover = images.optJSONObject("cover300Wide");
			if (cover != null) {
				coverUrl = cover.optString("href");
			}
		}

		this.author = json.optString("author");
		this.publisherName = json.optString("publisherName");
		String date = json.optString("datePublished");
		date = DateUtils2.formatIsoDate(date);

		this.publishedDate = date;

		JSONArray formats = json.optJSONArray("formats");
		if (formats != null) {
			for (int i = 0; i < formats.length(); i++) {
				this.formats.add(new CheckoutFormat(formats.optJSONObject(i)));
			}
			// The first format's ISBN stands for the whole product; with no formats, isbn stays
			// null, which drops the ISBN row from the details HTML.
			if (this.formats.size() > 0) {
				this.isbn = ((CheckoutFormat) this.formats.get(0)).getIsbn();
			}
		}
	}

	@Override
	public boolean isBookmarked() {
		return relatedItems.size() > 0;
	}

	@Override
	public boolean isAvailable() {

		return available && relatedItems.size() == 0;
	}

	@Override
	public boolean isFullText() {

		return (samples.isEmpty() == false) && (relatedItems.size() == 0);
	}

	@Override
	public boolean isLoaded() {

		// Becomes true as soon as load or loadWithoutAvailability sets loading, before any
		// response arrives; loading is never cleared in this class.
		return loading || detailsLoaded;
	}

	@Override
	public void load(LoadCallback2 callback) {

		this.callback = callback;

		loading = true;

		// Unlike loadWithoutAvailability, this batch is built with an extra true argument; in both
		// cases responses arrive at onResponse, which uses the callback stored above.
		RequestBatch batch = new RequestBatch(this, true, callback);

		batch.load();
	}

	@Override
	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	@Override
	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
	}

	@Override
	public String getCoverUrl() {

		// Checks in this order: the product's own cover, then null if book jackets are turned off
		// in settings, then a CoverProvider URL built from isbn.
		if (coverUrl != null && !coverUrl.isEmpty()) {
			return coverUrl;
		} else if (AppInitializer.getAppSettings().isBookJacketEnabled() == false) {
			return null;
		}

		return CoverProvider.getCoverUrl(isbn, null, null);
	}

	public String getCallNumber() {

		return null;
	}

	@Override
	public String getLocation() {

		return null;
	}

	@Override
	public String getPublicationInfo() {

		// copiesAvailable stays 0 until a successful availability response, so this returns null
		// before then; for 3 copies the plural resource is picked and formatted with 3.
		if (copiesAvailable > 0) {

			Resources res = StacksApp.getInstance().getResources();

			return res.getQuantityString(R.plurals.available_copies, copiesAvailable,
					copiesAvailable);
		}

		return null;
	}

	@Override
	public List<Object> getFormats() {
		return this.formats;
	}

	@Override
	public String getIsbn() {
		return isbn;
	}

	public String getEdition() {

		return null;
	}

	public String getNotes() {

		return null;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	/**
	 * Each filled field becomes a "<br><br><b>label</b>: value" block in a fixed order; text
	 * values pass through TextUtils.htmlEncode, so an author "A & B" appears as "A &amp; B".
	 */
	private String buildDetailsHtml() {

		StringBuilder s = new StringBuilder();

		if (author != null && author.isEmpty() == false) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL));
			s.append("</b>: ");
			s.append(TextUtils.htmlEncode(author));

		}

		if (publisherName != null && publisherName.isEmpty() == false) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHER_LABEL));
			s.append("</b>: ");
			s.append(TextUtils.htmlEncode(publisherName));
		}

		if (publishedDate != null && publishedDate.isEmpty() == false) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance()
					.getString(R.string.RECORD_DETAILS_PUBLISHED_DATE_LABEL));
			s.append("</b>: ");
			s.append(TextUtils.htmlEncode(publishedDate));
		}

		if (isbn != null) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL));
			s.append("</b>: ");
			s.append(TextUtils.htmlEncode(isbn));
		}

		if (mediaType != null && mediaType.isEmpty() == false) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL));
			s.append("</b>: ");
			// The check is on mediaType, but the printed value is getExtraInfo(), which here also
			// returns mediaType.
			s.append(TextUtils.htmlEncode(this.getExtraInfo()));
		}

		if (copiesAvailable > 0) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance()
					.getString(R.string.RECORD_DETAILS_COPIES_AVAILABLE_LABEL));
			s.append("</b>: ");
			s.append(copiesAvailable);
		}

		if (fullDescription != null && fullDescription.isEmpty() == false) {

			s.append("<br><br><b>");
			s.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL));
			s.append("</b>: ");
			s.append(fullDescription);
		}

		s.append("<br><br><b>");
		s.append(getHelpLinkHtml());

		return s.toString();
	}

	private String getHelpLinkHtml() {

		return "<a href=\"https://help.overdrive.com/en-us/home.htm\"><img alt=\"Overdrive Help\" src=\"https://help.overdrive.com/en-us/resources/images/siteui/odlogo-mobile.png\"/></a>";
	}

	@Override
	public String getDetailsHtml() {

		return buildDetailsHtml();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getTitleLine() {

		// optString gives "" for a missing subtitle, so a title "Dune" yields "Dune " with a
		// trailing space.
		return title + " " + subtitle;
	}

	@Override
	public String getExtraInfo() {

		return mediaType;
	}

	@Override
	public List<Object> getSamples() {
		return samples;
	}

	@Override
	public boolean isLinkable() {
		return false;
	}

	@Override
	public boolean canRequest() {

		return unavailable && relatedItems.size() == 0;
	}

	@Override
	public void loadWithoutAvailability(LoadCallback2 callback) {

		this.callback = callback;

		loading = true;

		RequestBatch batch = new RequestBatch(this, callback);

		batch.load();
	}

	@Override
	public void onResponse(ApiRequest request, Bundle in) {

		if (request.getRequestType() == ApiRequest.RequestType.RECORD_METADATA_REQUEST) {
			applyMetadata(in);
		} else if (request.getRequestType() == ApiRequest.RequestType.AVAILABILITY_REQUEST) {
			applyAvailability(in);
		}

		// Both flags must be true, in either arrival order; a response whose payload carries an
		// error returns before setting its flag, so onFinish is not reached for that load.
		if (detailsLoaded && availabilityLoaded) {

			callback.onFinish();
		}
	}

	/**
	 * Returns the name of the first creator whose role equals "Author" exactly, case included, or
	 * null when none matches or the array is empty.
	 */
	private String findAuthor(JSONArray creators) {

		if (creators == null || creators.length() == 0) {
			return null;
		}

		for (int i = 0; i < creators.length(); i++) {

			JSONObject creator = creators.optJSONObject(i);

			String role = creator.optString("role");

			if (role.equals("Author")) {
				return creator.optString("name");
			}
		}
		return null;
	}

	/**
	 * Reads only the samples array of the first format, ignoring any under later formats, and
	 * returns an empty list rather than null for missing input.
	 */
	private List<Object> parseSamples(JSONArray samples) {

		ArrayList<Object> result = new ArrayList<Object>();

		if (samples == null || samples.length() <= 0) {
			return result;
		}

		JSONArray items = samples.optJSONObject(0).optJSONArray("samples");

		if (items != null && items.length() > 0) {

			for (int i = 0; i < items.length(); i++) {
				result.add(new SampleFormat(items.optJSONObject(i)));
			}

		}

		return result;
	}

	public void applyRelated(Bundle in) {

		if (in != null) {

			JSONObject json = JsonUtils.parse(in.getString("Payload"));

			if (json != null) {
				// The related payload is read as an ItemDetail whose formats become the related
				// items; any exception is printed and leaves relatedItems as it was.
				try {

					ItemDetail relatedItemDetails = new ItemDetail(json);

					List<Object> related = relatedItemDetails.getFormats();

					this.setRelatedItems(related);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void applyMetadata(Bundle in) {

		JSONObject json = JsonUtils.parse(in.getString("Payload"));

		String err = json.optString("error");

		// A non-empty error keeps the constructor's fields and leaves detailsLoaded false.
		if (err != null && err.isEmpty() == false) {
			return;
		}

		// Replaces the author from the search result, with null when no creator has the Author
		// role, which also removes the author row from the details HTML.
		this.author = findAuthor(json.optJSONArray("creators"));

		this.fullDescription = json.optString("fullDescription");

		JSONArray overdriveFormats = json.optJSONArray("formats");
		if (overdriveFormats != null) {

			// Clearing first also empties any list a caller already got from getSamples, before
			// the new list replaces it.
			samples.clear();

			this.samples = parseSamples(overdriveFormats);
		}

		detailsLoaded = true;
	}

	public void applyAvailability(Bundle in) {

		JSONObject json = JsonUtils.parse(in.getString("Payload"));

		String error = json.optString("errorCode");

		if (error != null && error.isEmpty() == false)
		{
			return;
		}

		// A missing flag counts as false, which makes unavailable true and lets canRequest succeed
		// when no related items are set.
		available = json.optBoolean("available", false);

		copiesAvailable = json.optInt("copiesAvailable");

		unavailable = !available;

		availabilityLoaded = true;
	}

	/**
	 * Stores the given list itself; any non-empty list makes isBookmarked true and isAvailable,
	 * isFullText and canRequest false.
	 */
	public void setRelatedItems(List<Object> relatedItems) {
		this.relatedItems = relatedItems;
	}
}
