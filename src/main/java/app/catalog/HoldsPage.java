/*
 * Parses one holds response into hold objects and serves them a page at a time through PageMath,
 * with the count taken from how many holds were parsed.
 */
package app.catalog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.BaseHoldList;
import util.JsonUtils;
import util.PageMath;

public class HoldsPage extends BaseHoldList {

	private int page = 1;
	private int count = 0;
	private String message;

	public HoldsPage(Bundle in) {

		JSONObject json = JsonUtils.parse(in.getString("Payload"));

		json.optString("errorCode");
		message = json.optString("message");

		// Unlike the checkouts page, a non-empty message on its own stops parsing, leaving no
		// holds and a count of 0.
		if (message != null && !message.isEmpty()) {
			return;
		}

		JSONArray holds = json.optJSONArray("holds");
		if (holds != null) {
			for (int i = 0; i < holds.length(); i++) {

				HoldItem hold = new HoldItem(holds.optJSONObject(i));

				this.holds.add(hold);
			}
		}

		count = this.holds.size();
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

		List<Object> items = PageMath.slice(holds, start, end);

		// Copied, so callers can change the returned list without touching holds.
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
	 * Initialized before the constructor body runs, even though it is declared last.
	 */
	ArrayList<Object> holds = new ArrayList<Object>();
}
