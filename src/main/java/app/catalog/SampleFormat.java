/*
 * Turns one sample JSON entry into media info: formatType serves as the media key, its title comes
 * from CheckoutFormat.FORMAT_LABELS, and the sample URL is what getMediaType returns.
 */
package app.catalog;

import org.json.JSONObject;

import app.config.MediaTypeInfo;

public class SampleFormat extends MediaTypeInfo {

	/**
	 * Fields start as "", so a null JSON leaves every getter except getMediaLabel returning an
	 * empty string.
	 */
	private String formatType = "";
	private String formatName = "";
	private String formatLabel = "";
	private String url = "";
	private String selectedFormat;

	public SampleFormat(JSONObject json) {

		if (json != null) {
			this.parse(json);
		}
	}

	private void parse(JSONObject sample) {

		sample.optString("source");

		this.url = sample.optString("url");

		this.formatType = sample.optString("formatType");

		this.formatName = this.formatType;

		// An unknown type keeps the raw formatType as its label.
		this.formatLabel = CheckoutFormat.FORMAT_LABELS.containsKey(formatName) ? CheckoutFormat.FORMAT_LABELS
				.get(formatName) : formatName;
	}

	@Override
	public String getMediaKey() {

		return formatName;
	}

	@Override
	public String getMediaTitle() {

		return formatLabel;
	}

	@Override
	public String getMediaLabel(String collection) {

		selectedFormat = CheckoutFormat.FORMAT_CATEGORIES
				.get(collection);

		return selectedFormat;
	}

	@Override
	public String getMediaType() {
		return url;
	}
}
