/*
 * Binds two parallel arrays to rows of the layout given as layoutId. getView fills a row by
 * setting its image from flags and its text from names at the same position. The item count, the
 * item itself and the id all come from names alone.
 */
package ir.dorrora.android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.dorrora.android.smartpos.R;

/**
 * Spinner rows of a flag and a name, both taken at the same position. The row layout must hold
 * an ImageView img and a TextView tv.
 */
public class CustomAdapter extends BaseAdapter {

    Context _context;
    int[] flags;
    String[] names;
    int layoutId;
    LayoutInflater inflater;

    public CustomAdapter(Context _context, int[] flags, String[] names, int layoutId) {
        this._context = _context;
        this.flags = flags;
        this.names = names;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        // names sets the row count, so flags needs at least as many entries or getView fails at
        // the first position past its end.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only while the arrays stay unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its image and text are overwritten. Passing false
        // leaves attaching the new row to the spinner.
        if (convertView == null)
            convertView = inflater.inflate(layoutId, parent, false);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img);
        TextView name = (TextView) convertView.findViewById(R.id.tv);
        icon.setImageResource(flags[position]);
        name.setText(names[position]);
        return convertView;
    }
}
