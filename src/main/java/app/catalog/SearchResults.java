/*
 * Parses one page of a product search into ProductDetails objects and works out page numbers and
 * the range text from offset and totalItems, using a fixed page size of 30.
 */
package app.catalog;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.SearchResultsSource;
import util.JsonUtils;

public class SearchResults extends SearchResultsSource {

	private int totalItems;
	private int offset;
	private int page;
	private String query;
	private String message;
	private String errorCode;

	public SearchResults(Bundle bundle, String q) throws JSONException {

		query = q;

		JSONObject json = JsonUtils.parse(bundle.getString("Payload"));

		this.errorCode = json.optString("errorCode");
		this.message = json.optString("message");

		// stop only when both a message and an error code are present
		if ((message != null && !message.isEmpty())
				&& (errorCode != null && !errorCode.isEmpty())) {
			return;
		}

		json.optString("id");

		totalItems = json.optInt("totalItems");

		offset = json.optInt("offset");
		// For example, offset 60 gives page 3.
		page = offset / 30 + 1;

		// getJSONArray throws JSONException when products is missing, and the constructor passes
		// that exception to its caller.
		JSONArray products = json.getJSONArray("products");
		if (products != null) {
			for (int i = 0; i < products.length(); ++i) {
				items.add(new ProductDetails(products.optJSONObject(i)));
			}
		}
	}

	@Override
	public ArrayList<Object> getResults() {
		return items;
	}

	@Override
	public int getTotalCount() {
		return totalItems;
	}

	public int getNextPage() {
		int pageCount = (int) Math.ceil(totalItems / 30.0);

		// Wraps around: with 95 items there are ceil(95/30) = 4 pages, so page 4 leads to page 1,
		// and getPreviousPage likewise sends page 1 to page 4.
		return page == pageCount ? 1 : page + 1;
	}

	public int getPreviousPage() {
		return page == 1 ? (int) Math.ceil(totalItems / 30.0) : page - 1;
	}

	public String getResultsRangeText() {

		if (items.size() == 0) {
			return StacksApp.getInstance().getResources()
					.getString(R.string.SEARCH_NONE_FOUND_FOR, query);
		}

		// The end is clamped to the total, so offset 60 with 75 items shows 61 to 75.
		int end = offset + 30;
		if (end > totalItems) {
			end = totalItems;
		}

		return StacksApp
				.getInstance()
				.getResources()
				.getString(R.string.SEARCH_RESULTS_RANGE, offset + 1, end,
						totalItems, query);
	}

	/**
	 * Initialized before the constructor body runs, even though it is declared last.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
}
