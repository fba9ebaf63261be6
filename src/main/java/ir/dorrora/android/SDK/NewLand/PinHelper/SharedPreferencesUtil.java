package ir.dorrora.android.SDK.NewLand.PinHelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the EMV choices of the PIN helpers in the "newlandParams" preferences.
 */
public class SharedPreferencesUtil {

	public static void setIntParam(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("newlandParams", Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.apply();
	}
}
