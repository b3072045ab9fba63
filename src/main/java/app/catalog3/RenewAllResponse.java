/*
 * Tallies the outcome of a renew-all request from NCIPMessage.Ext.RenewAllItemResponse in the
 * Bundle's "Payload" JSON. Each RenewInformation entry counts as a success unless it carries a
 * Problem. A problem detail that has a known message in RenewalErrors adds that message to a
 * sorted set.
 */
package app.catalog3;

import android.os.Bundle;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.webaccount.RenewalErrors;
import json.JsonDocument;

public class RenewAllResponse {

	private int problemCount;
	private int successCount;
	/**
	 * The TreeSet drops repeated messages and keeps them sorted, so three items failing for the
	 * same reason give problemCount 3 but only one message.
	 */
	private Set<String> problems;

	public RenewAllResponse(Bundle args) {
		this.problemCount = 0;
		this.successCount = 0;
		this.problems = new TreeSet<String>();
		String json = args.getString("Payload");
		if (json == null) {
			return;
		}
		final JsonDocument.JsonDocumentReader reader = new JsonDocument.JsonDocumentReader(json);
		// As in the other parsers, a null result from read() yields empty results.
		final JsonDocument document = reader.read();
		if (document == null) {
			return;
		}
		final JSONObject root = document.getRoot();
		if (root == null) {
			return;
		}
		final JSONObject ncipJson = root.optJSONObject("NCIPMessage");
		if (ncipJson == null) {
			return;
		}
		final JSONObject extJson = ncipJson.optJSONObject("Ext");
		if (extJson == null) {
			return;
		}
		final JSONObject renewAllItemRespJson = extJson.optJSONObject("RenewAllItemResponse");
		if (renewAllItemRespJson == null) {
			return;
		}
		JSONArray renewInfosJson = renewAllItemRespJson.optJSONArray("RenewInformation");
		// A single RenewInformation comes as an object. Wrapping it in a one-element array lets
		// the loop below handle both forms.
		if (renewInfosJson == null && renewAllItemRespJson.optJSONObject("RenewInformation") != null) {
			renewInfosJson = new JSONArray().put(renewAllItemRespJson.optJSONObject("RenewInformation"));
		}
		if (renewInfosJson == null) {
			return;
		}
		for (int x = 0; x < renewInfosJson.length(); ++x) {
			final JSONObject renewInfoJson = renewInfosJson.optJSONObject(x);
			final JSONObject problemJson = renewInfoJson.optJSONObject("Problem");
			if (problemJson != null) {
				++this.problemCount;
				final String problemDetail = problemJson.optString("ProblemDetail");
				// A detail with no mapped message is still counted as a problem but adds no text.
				if (RenewalErrors.renewalErrorMessages.get(problemDetail) != null) {
					this.problems.add(RenewalErrors.renewalErrorMessages.get(problemDetail));
				}
			}
			else {
				++this.successCount;
			}
		}
	}	public Set<String> getProblems() {
		return this.problems;
	}

	public int getSuccessCount() {
		return this.successCount;
	}

	public int getProblemCount() {
		return this.problemCount;
	}
}
