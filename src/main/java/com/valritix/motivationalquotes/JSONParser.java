/*
 * Downloads a URL over HTTP, reads the whole body as UTF-8 text and parses it as one JSON object.
 * Any failure on the way is logged and turned into null, so callers need only a null check.
 */
package com.valritix.motivationalquotes;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

	// Returns the answer of the url as JSON, or null when it can't be fetched or parsed
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are put back as \n, which the JSON parser treats as whitespace.
				answer.append(line).append("\n");
			}
			reader.close();
			return new JSONObject(answer.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error getting " + url + ": " + e);
			return null;
		}
	}
}
