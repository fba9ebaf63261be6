/*
 * Marks a menu entry as expandable, with parent -1 and a nesting level that starts at 0.
 */
package ir.dorrora.android.Adapter.data;

public class GroupItem extends BaseItem {

    private int mLevel = 0;

    public GroupItem(final int id, final String name, final String icon) {
        super(id, name, icon, -1);
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }
}
