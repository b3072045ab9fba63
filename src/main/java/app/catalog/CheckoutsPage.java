/*
 * Parses one checkouts response into item objects and pages through them in memory with PageMath,
 * passing the current page and the total count to every call. The total comes from the response
 * when it is given, so it can exceed the number of items held.
 */
package app.catalog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.BaseLoanList;
import util.JsonUtils;
import util.PageMath;

public class CheckoutsPage extends BaseLoanList {

	private int page = 1;
	private int count = 0;
	private String message;
	private String errorCode;

	public CheckoutsPage(Bundle in) {

		JSONObject json = JsonUtils.parse(in.getString("Payload"));

		this.errorCode = json.optString("errorCode");
		this.message = json.optString("message");

		// stop only when both a message and an error code are present
		if ((message != null && !message.isEmpty()) && errorCode != null && !errorCode.isEmpty()) {
			return;
		}

		JSONArray checkouts = json.optJSONArray("checkouts");
		if (checkouts != null) {
			for (int i = 0; i < checkouts.length(); i++) {

				ItemDetail item = new ItemDetail(checkouts.optJSONObject(i));

				this.checkouts.add(item);
			}
		}

		// Falls back to the parsed list size when totalCheckouts is absent; the early return above
		// leaves count at 0 and the list empty.
		count = json.optInt("totalCheckouts", this.checkouts.size());
	}

	public String getMessage() {
		return message;
	}

	public int getFirstPage() {
		return PageMath.startIndex(page, count) + 1;
	}

	public ArrayList<Object> getItems() {

		int start = PageMath.startIndex(page, count);
		int end = PageMath.endIndex(page, count);

		List<Object> items = PageMath.slice(checkouts, start, end);
		// Copies the slice, so callers can add or remove entries without changing checkouts.
		return new ArrayList<Object>(items);
	}

	public int getLastPage() {
		return PageMath.endIndex(page, count) + 1;
	}

	public int getTotalCount() {
		return count;
	}

	public void nextPage() {
		page = PageMath.nextPage(page, count);
	}

	public void previousPage() {
		page = PageMath.previousPage(page, count);
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor fills it, even though it is declared last.
	 */
	ArrayList<Object> checkouts = new ArrayList<Object>();
}
