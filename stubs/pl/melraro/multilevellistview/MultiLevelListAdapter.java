// Stand-in for the pl.melraro.multilevellistview library (MultiLevelListAdapter), which no
// registry serves. Only the members the app uses.
package pl.melraro.multilevellistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tree of a MultiLevelListView. Sub-items of a group are asked for each time the
 * group is expanded; the visible rows are the top-level items with the sub-items of every
 * expanded group under them.
 */
public abstract class MultiLevelListAdapter {

    private List<Node> roots = new ArrayList<>();
    private final List<Node> visibleNodes = new ArrayList<>();

    /**
     * Feeds the visible rows to the ListView inside MultiLevelListView.
     */
    final BaseAdapter rowsAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return visibleNodes.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleNodes.get(position).object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = visibleNodes.get(position);
            return getViewForObject(node.object, convertView, node);
        }
    };

    public abstract List<?> getSubObjects(Object object);

    public abstract boolean isExpandable(Object object);

    public abstract View getViewForObject(Object object, View convertView, ItemInfo itemInfo);

    /**
     * Replaces the top-level items; every group starts collapsed.
     */
    public void setDataItems(List<?> dataItems) {
        roots = createNodes(dataItems, 0);
        notifyDataSetChanged();
    }

    /**
     * Lays the visible rows out again and redraws them.
     */
    public void notifyDataSetChanged() {
        visibleNodes.clear();
        addVisible(roots);
        rowsAdapter.notifyDataSetChanged();
    }

    Node getNode(int position) {
        return visibleNodes.get(position);
    }

    /**
     * Expands a collapsed group (asking for its sub-items) or collapses an expanded one.
     */
    void toggle(Node node) {
        if (node.expanded) {
            node.expanded = false;
        } else {
            node.children = createNodes(getSubObjects(node.object), node.level + 1);
            node.expanded = true;
        }
        notifyDataSetChanged();
    }

    private void addVisible(List<Node> nodes) {
        for (Node node : nodes) {
            visibleNodes.add(node);
            if (node.expanded) {
                addVisible(node.children);
            }
        }
    }

    private List<Node> createNodes(List<?> objects, int level) {
        List<Node> nodes = new ArrayList<>();
        if (objects == null) {
            return nodes;
        }
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            nodes.add(new Node(object, level, i, objects.size(), isExpandable(object)));
        }
        return nodes;
    }

    static class Node implements ItemInfo {
        final Object object;
        final int level;
        final int idxInLevel;
        final int levelSize;
        final boolean expandable;
        boolean expanded;
        List<Node> children = new ArrayList<>();

        Node(Object object, int level, int idxInLevel, int levelSize, boolean expandable) {
            this.object = object;
            this.level = level;
            this.idxInLevel = idxInLevel;
            this.levelSize = levelSize;
            this.expandable = expandable;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public int getIdxInLevel() {
            return idxInLevel;
        }

        @Override
        public int getLevelSize() {
            return levelSize;
        }

        @Override
        public boolean isExpandable() {
            return expandable;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }
    }
}
