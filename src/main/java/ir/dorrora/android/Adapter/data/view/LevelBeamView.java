/*
 * Draws `level` vertical beams side by side and measures itself just wide enough for them.
 * setLevel asks for a new measure as well as a redraw, because the width depends on the level.
 */
package ir.dorrora.android.Adapter.data.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the depth of a drawer menu row with one vertical beam per level: none for top-level
 * rows, one for their children, and so on. Its width grows with the level.
 */
public class LevelBeamView extends View {

    /**
     * The colours cycle by beam index: at level 6 the beams take colours 0, 1, 2, 3, 0, 1.
     */
    private static final int[] BEAM_COLORS = {Color.parseColor("#3F51B5"), Color.parseColor("#009688"),
            Color.parseColor("#FF9800"), Color.parseColor("#9C27B0")};

    private int level;
    private final Paint paint = new Paint();
    private final float beamWidth;
    private final float beamMargin;

    public LevelBeamView(Context context) {
        this(context, null);
    }

    public LevelBeamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelBeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp turned into pixels. At density 2 a beam is 6 px wide, with a 10 px gap
        // before it.
        float density = getResources().getDisplayMetrics().density;
        beamWidth = 3 * density;
        beamMargin = 5 * density;
    }

    public void setLevel(int level) {
        this.level = level;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each beam is preceded by its margin, so the last one ends exactly at this width. At
        // density 2, level 2 gives 2 × 16 = 32 px, and level 0 gives 0.
        int width = (int) Math.ceil(level * (beamWidth + beamMargin));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < level; i++) {
            paint.setColor(BEAM_COLORS[i % BEAM_COLORS.length]);
            // Beam i starts after i beam-plus-gap steps and one leading gap. At density 2, beam 1
            // spans 26 to 32 px.
            float left = beamMargin + i * (beamWidth + beamMargin);
            canvas.drawRect(left, 0, left + beamWidth, getHeight(), paint);
        }
    }
}
