/*
 * Manages the dashboard menu entries. SetMenu clears the Slider table and stores four fixed
 * MenuItems rows. GetMenu turns the stored rows into display items by matching their ids against
 * two parallel string-array resources. When no rows can be read, GetMenu falls back to every
 * resource entry.
 */
package ir.dorrora.android.Controller;

import android.content.Context;
import android.util.Log;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Model.MenuItems;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

public class SettingController {

    private Context context;

    public SettingController(Context _context) {
        this.context = _context;

    }

    /**
     * One MenuItems instance is reconfigured and passed to insert four times, with priorities 1 to
     * 4. Any exception stops the remaining inserts and is only logged, so the caller cannot tell
     * how many rows were written.
     */
    public void SetMenu() {

        try {

            AbstractDAO abstractDAO = new AbstractDAO(context);
            abstractDAO.truncated("Slider");
            MenuItems managedUser = new MenuItems();

            managedUser.setName("ticket");
            managedUser.setDescription("بلیط");
            managedUser.setPriority(1);
            managedUser.setIsEnable(true);
            abstractDAO.insert(managedUser);

            managedUser.setName("charge");
            managedUser.setDescription("شارژ");
            managedUser.setPriority(2);
            managedUser.setIsEnable(true);
            abstractDAO.insert(managedUser);

            managedUser.setName("billpayment");
            managedUser.setDescription("پرداخت قبض");
            managedUser.setPriority(3);
            managedUser.setIsEnable(true);
            abstractDAO.insert(managedUser);

            managedUser.setName("setting");
            managedUser.setDescription("تنظیمات");
            managedUser.setPriority(4);
            managedUser.setIsEnable(true);
            abstractDAO.insert(managedUser);

        } catch (Exception e) {
            Log.e("sasa", e.getMessage());
        }

    }


    /**
     * Names and ids come from the parallel arrays dashboard_menu_item_name and
     * dashboard_menu_item_id, so the name array needs at least as many entries as the id array,
     * and each id must parse as a number. A failed query leaves result null and takes the fallback
     * branch.
     */
    public List<MenuItems> GetMenu() {


        List<MenuItems> list = new ArrayList<MenuItems>();
        String[] names = context.getResources().getStringArray(R.array.dashboard_menu_item_name);
        String[] id = context.getResources().getStringArray(R.array.dashboard_menu_item_id);


        AbstractDAO abstractDAO = new AbstractDAO(context);
        List<MenuItems> result = null;
        try {
            result = (List<MenuItems>) abstractDAO.selectMany(MenuItems.class, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
//setDefaultMenuItem

        if (result == null) {
            // With no stored rows, every resource entry becomes an item, in resource order.
            for (int index = 0; index < id.length; index++) {
                MenuItems menuItems = new MenuItems();
                menuItems.setName(names[index]);
                menuItems.setId(Long.parseLong(id[index]));
                list.add(menuItems);
            }
        } else {

            String[] datastorage = new String[result.size()];

            // For each stored row in query order, the first resource id equal to its id supplies
            // the id and name of a new item, and rows with no matching id are dropped. Example: a
            // stored row with id 3 and id entries 1, 2, 3 yields an item named by the third name
            // entry. An empty but non-null result gives an empty list.
            for (MenuItems menuItems : result) {
                for (int index = 0; index < id.length; index++) {
                    if (Integer.parseInt(id[index]) == menuItems.getId()) {

                        MenuItems menuItemsobj = new MenuItems();
                        menuItemsobj.setId(Long.parseLong(id[index]));
                        menuItemsobj.setName(names[index]);
                        list.add(menuItemsobj);
                        // Setting index to id.length ends the inner search after the first match.
                        index = id.length;
                    }
                }

            }

        }
        return list;


    }
}
