/*
 * Builds a navigation menu from Android resources: top-level entries from the "categories" typed
 * arrays, and the children of an entry from string arrays named after its id. Children of entries
 * 1 and 2 are then trimmed by fixed position, depending on switch type, total-inquiry setting,
 * device name, device brand and pin-pad setting. A single static instance keeps the Context given
 * on the first getInstance call.
 */
package ir.dorrora.android.Adapter.data;

import android.content.Context;
import android.content.res.TypedArray;

import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.ResourceHelper;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.smartpos.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the initial menu items and the subitems for items which are expandable.
 */
public class CustomDataProvider {

    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int MAX_LEVELS = LEVEL_3;
    private static CustomDataProvider _instance;
    private static List<BaseItem> mMenu = new ArrayList<>();
    private static Context _context;

    /**
     * Later calls reuse the first instance and ignore the Context they pass.
     */
    public static CustomDataProvider getInstance(Context context) {
        if (_instance == null) {
            _instance = new CustomDataProvider();
            _context = context;
        }
        return _instance;
    }

    private CustomDataProvider() {
    }

    public List<BaseItem> getInitialItems() {
        List<BaseItem> items = new ArrayList<>();
        String icon = "";
        // In each typed array, index 0 is the category id, 1 its name and 2 the icon name, which
        // gets the "drawable/" prefix; each array is recycled once read.
        for (TypedArray typedArray : ResourceHelper.getMultiTypedArray(_context, "categories")) {
            icon = "drawable/" + typedArray.getString(2);
            if (ResourceHelper.isExistsSubCategory(_context, typedArray.getInt(0, 0))) {
                int id = typedArray.getInt(0, 0);
                items.add(new GroupItem(id, typedArray.getString(1), icon));
            } else {
                // Top-level entries without children get id -1, so their id does not say which
                // category they are.
                items.add(new Item(-1, typedArray.getString(1), icon, -1));
            }
            typedArray.recycle();
        }
        return items;
    }

    public List<BaseItem> getSubItems(BaseItem item) {
        List<BaseItem> subItems = new ArrayList<>();
        // Names are built from the parent id, so id 1 reads "sub_categories_1" and
        // "sub_categories_img_1"; the image array must have at least as many entries as the name
        // array.
        String[] items = _context.getResources()
                .getStringArray(_context.getResources()
                        .getIdentifier("sub_categories_" + item.getId(), "array", _context.getPackageName()));
        String[] itemsImg = _context.getResources()
                .getStringArray(_context.getResources()
                        .getIdentifier("sub_categories_img_" + item.getId(), "array", _context.getPackageName()));

        String icon = "";
        for (int i = 0; i < items.length; i++) {
            icon = "drawable/" + itemsImg[i];
            // The child's id is its position in the array and its parent is the given item's id.
            subItems.add(new Item(i, items[i], icon, item.getId()));
        }
        // countRemove shifts the fixed indexes by the number of items already removed
        if (item.getId() == 1) {
            // Example: with index 1 already removed, the entry first at index 4 now sits at 3,
            // which remove(4 - 1) hits.
            int countRemove = 0;
            if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2 || !MyApplication.getInstance().isTotalInquiryEnable) {
                subItems.remove(1);
                countRemove++;
            }
            if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
                subItems.remove(4 - countRemove);
                countRemove++;
            }
            // On a device other than the A80 both original indexes 4 and 5 go; with index 1 also
            // removed, countRemove is 2 here and remove(3) takes the entry first at 5.
            if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
                subItems.remove(5 - countRemove);
                countRemove++;
            } else {
                // On the A80, original index 5 is removed only when the switch is not Sep2 and the
                // pin pad is disabled.
                if (!(MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) && !new TerminalConfigController(_context).GetTerminalInfo().isPinPadEnabled()) {
                    subItems.remove(5 - countRemove);
                    countRemove++;
                }
            }

            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                subItems.remove(7 - countRemove);
            }
        }
        if (item.getId() == 2) {
            int countRemove = 0;
            // Exactly one of original indexes 6 (not an A80) or 9 (A80) is removed, so countRemove
            // is always 1 below.
            if (!MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
                subItems.remove(6);
                countRemove++;
            }
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
                subItems.remove(9 - countRemove);
                countRemove++;

            }
            // Off Newland devices this removes the entry first at index 11, now at 10; the array
            // must be long enough for these fixed indexes.
            if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() != DeviceType.Newland)
                subItems.remove(11 - countRemove);
        }
        return subItems;
    }

    /**
     * Expandable only when the entry was built as a GroupItem, meaning its category had children.
     */
    public boolean isExpandable(BaseItem item) {
        return item instanceof GroupItem;
    }

}
