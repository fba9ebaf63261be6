// Stand-in for the pl.melraro.multilevellistview library (OnItemClickListener), which no
// registry serves.
package pl.melraro.multilevellistview;

import android.view.View;

/**
 * Taps on the rows of a MultiLevelListView. A group row is already expanded or collapsed when
 * onGroupItemClicked runs, so itemInfo.isExpanded() gives the new state.
 */
public interface OnItemClickListener {

    void onItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);

    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, ItemInfo itemInfo);
}
