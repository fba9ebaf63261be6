package ir.dorrora.android.Framework.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a GET on the given address.
 */
public class JSONParser {

	/**
	 * The HTTP client of old platforms is gone, so this reads the same way as
	 * getJSONHttpURLConnection.
	 */
	public JSONObject getJSONHttpClient(String url) throws IOException, JSONException {
		return getJSONHttpURLConnection(url);
	}

	public JSONObject getJSONHttpURLConnection(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
