/*
 * Turns the bootstrap answer's local push array into LocalPushData items and drops entries that
 * could not be shown.
 */
package com.quadeno.mb.sdk.pushlocal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the local push items from the bootstrap answer: an array under "local_push" whose items
 * hold "id", "title", "message" and "timer".
 */
public class JSONParser {
	public static final String LOCAL_PUSH = "local_push";

	/**
	 * Returns null when the answer has no local push array or cannot be read; items without a
	 * message or timer are skipped.
	 */
	public static List<LocalPushData> parse(String data) {
		try {
			JSONArray items = new JSONObject(data).optJSONArray(LOCAL_PUSH);
			if (items == null)
				return null;
			List<LocalPushData> list = new ArrayList<LocalPushData>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				// optString gives "" for a missing key, so an item with no "message" or no "timer"
				// counts as empty and is dropped; a missing title stays "" and the receiver later
				// shows the app name instead.
				if (item == null || item.optString("message").isEmpty() || item.optString("timer").isEmpty())
					continue;
				// A missing "id" falls back to the array index, so the third item with no id gets
				// id 2; the id decides which alarm and notification an item replaces.
				list.add(new LocalPushData(item.optInt("id", i), item.optString("title"),
						item.optString("message"), item.optString("timer")));
			}
			// An array with no usable items gives an empty list, not null.
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
