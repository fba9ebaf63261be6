// Stand-in for the pl.melraro.multilevellistview library (ItemInfo), which no registry serves.
package pl.melraro.multilevellistview;

/**
 * Where one row of a MultiLevelListView sits in the tree, and its expansion state.
 */
public interface ItemInfo {

    /**
     * 0 for top-level items.
     */
    int getLevel();

    /**
     * 0-based index among the item's siblings.
     */
    int getIdxInLevel();

    /**
     * Number of the item's siblings, itself included.
     */
    int getLevelSize();

    boolean isExpandable();

    boolean isExpanded();
}
