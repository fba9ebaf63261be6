/*
 * Fetches a URL and parses its body into a JSONObject through JSONParser, using its
 * HttpURLConnection path above SDK level 8 and its HttpClient path otherwise.
 */
package ir.dorrora.android.Framework.Json;

import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObject {

	public static JSONObject getJSONObject(String URL) throws IOException,
			JSONException {

		JSONParser jsonParser = new JSONParser();
		if (Build.VERSION.SDK_INT > 8) {
			return jsonParser.getJSONHttpURLConnection(URL);
		} else {
			return jsonParser.getJSONHttpClient(URL);
		}

	}
}
