/*
 * Holds one menu entry: an id, a display name, an icon path and a parent id, shared by expandable
 * and leaf entries. The name is fixed once built, while the id, icon and parent can be changed.
 */
package ir.dorrora.android.Adapter.data;

public class BaseItem {
    private int mId;
    private String mName;
    private String mIcon;
    /**
     * Holds -1 for top-level entries; sub-entries store their parent's id.
     */
    private int mParent;

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public BaseItem(final int id, final String name, final String icon, final int parent) {
        mId = id;
        mName = name;
        mIcon = icon;
        mParent = parent;
    }

    public String getName() {
        return mName;
    }

    public int getmParent() {
        return mParent;
    }

    public void setmParent(int mParent) {
        this.mParent = mParent;
    }
}
