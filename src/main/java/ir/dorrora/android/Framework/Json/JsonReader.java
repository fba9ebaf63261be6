/*
 * Maps the "products" array of a JSON object into Slider items in array order, storing each
 * entry's id, its name as the description, and its image_url.
 */
package ir.dorrora.android.Framework.Json;

import ir.dorrora.android.Model.Slider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
	public static List<Slider> getHome(JSONObject json) throws JSONException {
		List<Slider> items = new ArrayList<Slider>();
		// A missing "products" array, or a missing or mistyped key in any entry, throws
		// JSONException, so no partial list is returned.
		JSONArray products = json.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			Slider item = new Slider();
			JSONObject obj = products.getJSONObject(i);
			item.setId(obj.getInt("id"));
			item.setDescription(obj.getString("name"));
			item.setImageUrl(obj.getString("image_url"));
			items.add(item);
		}
		return items;
	}

}
