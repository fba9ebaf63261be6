// Stand-in for the pl.melraro.multilevellistview library (MultiLevelListView), which no registry
// serves. Only the members the app uses; groups open and close independently of each other.
package pl.melraro.multilevellistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list of items in levels. Tapping a group row expands or collapses it and then reports
 * onGroupItemClicked; tapping any other row reports onItemClicked.
 */
public class MultiLevelListView extends FrameLayout {

    private final ListView listView;
    private MultiLevelListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MultiLevelListView(Context context) {
        this(context, null);
    }

    public MultiLevelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLevelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(view, position);
            }
        });
    }

    public void setAdapter(MultiLevelListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter.rowsAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void onRowClicked(View view, int position) {
        MultiLevelListAdapter.Node node = adapter.getNode(position);
        if (node.isExpandable()) {
            adapter.toggle(node);
            if (onItemClickListener != null) {
                onItemClickListener.onGroupItemClicked(this, view, node.object, node);
            }
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(this, view, node.object, node);
        }
    }
}
