/*
 * Single callback with no arguments and no result, named onLoadMore.
 */
package ir.dorrora.android.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
