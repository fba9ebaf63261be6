package ir.dorrora.android.Framework.AndroidHelper.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {
    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout animation math below uses the span count, so only a GridLayoutManager is
     * accepted.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }
        super.setLayoutManager(layout);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {

        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {

            GridLayoutAnimationController.AnimationParameters animParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animParams == null) {
                animParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animParams;
            }

            final int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animParams.count = count;
            animParams.index = index;
            animParams.columnsCount = columns;
            // Rounded up, so 10 items in 3 columns give 4 rows and the partial row is
            // counted.
            animParams.rowsCount = (count + columns - 1) / columns;

            // Positions are counted from the last child, so the final row is full and any partial
            // row sits at the top. With count 10 and columns 3, index 1 maps to column 0, row 1,
            // and index 9 maps to column 2, row 3.
            final int invertedIndex = count - 1 - index;
            animParams.column = columns - 1 - (invertedIndex % columns);
            animParams.row = animParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
