package ir.dorrora.android.Framework.AndroidHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image view that plays an animated GIF resource in a loop. A resource that is not a GIF is
 * shown as an ordinary still image.
 */
public class GifImageView extends AppCompatImageView {

    private Movie movie;
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGifImageResource(int resId) {
        InputStream stream = getResources().openRawResource(resId);
        movie = Movie.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        movieStart = 0;
        if (movie == null) {
            setImageResource(resId);
        } else {
            // Movie draws only on a software canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(null);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0)
            movieStart = now;
        // A GIF without a duration is shown as its first frame.
        int duration = movie.duration() > 0 ? movie.duration() : 1;
        movie.setTime((int) ((now - movieStart) % duration));
        // Scaled to fit the view, centred.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
