package ir.dorrora.android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.dorrora.android.Model.ViewModel;
import ir.dorrora.android.smartpos.R;

import java.util.List;

/**
 * The dashboard grid: one card per menu item, showing its text. A tap hands the tapped view and
 * its ViewModel to the registered listener.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private List<ViewModel> items;
    private OnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(List<ViewModel> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(items.get(position));
        holder.text.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ViewModel viewModel);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.recyclerItemText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The bound model is kept in the tag, so the click reports the item shown in this row.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, (ViewModel) v.getTag());
            }
        }
    }
}
