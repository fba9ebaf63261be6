/*
 * Leaf menu entry; being this type marks it as not expandable.
 */
package ir.dorrora.android.Adapter.data;

public class Item extends BaseItem {

    public Item(final int id, final String name, final String icon, final int parent) {
        super(id, name, icon, parent);
    }
}
