/*
 * Lazily created shared helper that turns a JSON string into a list with Gson, where the given
 * Type decides the element class.
 */
package ir.dorrora.android.Framework.Json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonHelper {

	private static JsonHelper _instance;

	public static JsonHelper getInstance() {
		if (_instance == null)
			_instance = new JsonHelper();
		return _instance;
	}

	/**
	 * The Type must describe a list, such as a Gson TypeToken of List<Slider>, because the result
	 * is returned as List<T> without a check.
	 */
	public <T> List<T> parser(String json, Type type) {
		Gson gson = new Gson();

		return gson.fromJson(json, type);

	}
}
