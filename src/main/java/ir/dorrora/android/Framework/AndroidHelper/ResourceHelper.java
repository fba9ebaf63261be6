package ir.dorrora.android.Framework.AndroidHelper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the drawer menu's array resources by name.
 */
public class ResourceHelper {

    /**
     * The array named key lists other arrays (items of the form @array/...); each of those is
     * returned as a TypedArray, in order.
     */
    public static List<TypedArray> getMultiTypedArray(Context context, String key) {
        Resources resources = context.getResources();
        List<TypedArray> result = new ArrayList<>();
        TypedArray references = resources.obtainTypedArray(
                resources.getIdentifier(key, "array", context.getPackageName()));
        for (int i = 0; i < references.length(); i++) {
            result.add(resources.obtainTypedArray(references.getResourceId(i, 0)));
        }
        references.recycle();
        return result;
    }

    /**
     * True when an array resource sub_categories_<id> exists.
     */
    public static boolean isExistsSubCategory(Context context, int id) {
        return context.getResources().getIdentifier("sub_categories_" + id, "array", context.getPackageName()) != 0;
    }
}
