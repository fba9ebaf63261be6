package ir.dorrora.android.Framework.AndroidHelper;

import android.content.Context;
import android.content.SharedPreferences;

import ir.dorrora.android.Model.SharedPrefrenceModel;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The dial-up settings (NII, on/off, three phone numbers), kept in the "dialupSetting"
 * preferences under the field names of SharedPrefrenceModel.
 */
public class SharedPreferenceHelper {

    private static final String PREF_NAME = "dialupSetting";

    private SharedPreferences _preferences;

    public static SharedPreferenceHelper getInstance(Context context) {
        return new SharedPreferenceHelper(context);
    }

    private SharedPreferenceHelper(Context context) {
        _preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads each field's key and passes the values to the model's constructor in their Order.
     * A key never written reads as "".
     */
    public SharedPrefrenceModel get() {
        String[] values = new String[5];
        for (Field field : SharedPrefrenceModel.class.getDeclaredFields()) {
            SharedPrefrenceModel.Order order = field.getAnnotation(SharedPrefrenceModel.Order.class);
            if (order != null) {
                values[order.value() - 1] = _preferences.getString(field.getName(), "");
            }
        }
        return new SharedPrefrenceModel(values[0], values[1], values[2], values[3], values[4]);
    }

    /**
     * Writes every pair; keys are the model's field names.
     */
    public void set(Map<String, String> values) {
        SharedPreferences.Editor editor = _preferences.edit();
        for (Map.Entry<String, String> pair : values.entrySet()) {
            editor.putString(pair.getKey(), pair.getValue());
        }
        editor.apply();
    }
}
