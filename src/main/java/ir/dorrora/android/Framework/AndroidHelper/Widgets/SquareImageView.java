/*
 * An image view whose height always equals the width produced by the standard measuring.
 */
package ir.dorrora.android.Framework.AndroidHelper.Widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so that getMeasuredWidth holds a value. The height it
        // chose is then discarded, so 120 by 80 becomes 120 by 120.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int w = getMeasuredWidth();
        //Square
        setMeasuredDimension(w , w);
    }
}
