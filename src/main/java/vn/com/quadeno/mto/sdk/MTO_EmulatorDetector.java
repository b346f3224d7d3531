/*
 * Gathers a fixed set of Build fields as name and value pairs and renders that one list in two
 * forms, so both outputs always name the same fields.
 */
package vn.com.quadeno.mto.sdk;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the build properties that tell a device from an emulator, for the logs: as JSON for the
 * "device_info" request field, and as readable lines for the debug log.
 */
public class MTO_EmulatorDetector {

	private static String[][] listing() {
		return new String[][] {
				{ "Build.PRODUCT", Build.PRODUCT },
				{ "Build.MANUFACTURER", Build.MANUFACTURER },
				{ "Build.BRAND", Build.BRAND },
				{ "Build.DEVICE", Build.DEVICE },
				{ "Build.MODEL", Build.MODEL },
				{ "Build.HARDWARE", Build.HARDWARE },
				{ "Build.FINGERPRINT", Build.FINGERPRINT } };
	}

	public static String getDeviceListing() {
		JSONObject json = new JSONObject();
		try {
			// Null values become "" so every key is present in the JSON.
			for (String[] entry : listing())
				json.put(entry[0], entry[1] == null ? "" : entry[1]);
		} catch (JSONException e) {
		}
		// The JSON is returned even after an exception, with whatever keys were added before it.
		return json.toString();
	}

	public static String getDeviceListingDebug() {
		StringBuilder sb = new StringBuilder();
		// Unlike the JSON form, a null value prints here as "null".
		for (String[] entry : listing())
			sb.append(entry[0]).append(": ").append(entry[1]).append('\n');
		return sb.toString();
	}
}
