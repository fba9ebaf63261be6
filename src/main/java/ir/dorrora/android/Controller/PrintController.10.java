package ir.dorrora.android.Controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

/**
 * Print item variants and the shared row and column layout helpers used to build printed receipts.
 */
public class PrintController {
    /**
     * Fixed width in pixels of the bitmap and the logo row built by ItemForBarcode.
     */
    int width = 380;
    private Context _context;
    /**
     * Width in pixels that ItemForPrint gives every row layout, wider than the 380 used by
     * ItemForBarcode.
     */
    int LinearLayoutWidth = 450;

    /**
     * Default size for two-column rows; the row builders subtract 1 or 2, so 8 prints at 6 or 7.
     */
    int textSize = 8;
    /**
     * Used only for bold single-column text containing either listed word: 11 - 1 = 10.
     */
    int textSizeBold = 11;

    /**
     * Rows for the printed receipt. Each view is measured and laid out as soon as it is created,
     * so it already has a size before it is added to a parent.
     */
    class ItemForPrint extends absPrint {
        ItemForPrint() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);
            float ww = 1;
            // The gravity argument also picks the column weight. A right-aligned text under 15
            // characters gets 0.5 and a longer one gets 2. For example, a 6-character label gets
            // 0.5 and a 20-character one gets 2, so the longer text takes four times as much spare
            // width.
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.5f;
                else
                    ww = 2f;
            }
            // A width of 1 with a weight lets the parent share out the free width by weight
            // instead of by text length.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT, ww);
            textView.setLayoutParams(llp);

            textView.setTextColor(color);
            textView.setText(text);
            // This is only a default; every row builder overrides the size.
            textView.setTextSize(12);
            textView.setDrawingCacheEnabled(true);
            textView.setGravity(gravity);
            // An unspecified spec measures the text at its natural size, with no width limit.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());


            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            // The row is pinned to the fixed print width, not to its parent.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(llp);
            linearLayout.setOrientation(orientation);
            linearLayout.setDrawingCacheEnabled(true);
            linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
            return linearLayout;
        }

        @Override
        public Bitmap createBitmap(Context context, View view) {

            // Screen size used to measure and lay out the view
            DisplayMetrics dm = new DisplayMetrics();
            // If the context is not an Activity, the cast throws and the metrics stay at their
            // defaults.
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
            }

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(dm.widthPixels, dm.heightPixels);

            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
            view.buildDrawingCache();

            // A view that measures to zero width or height makes this call throw
            // IllegalArgumentException.
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // Draw the view onto a white canvas
            Canvas c = new Canvas(b);
            // The white fill must come before drawing, or the areas without a background stay
            // transparent.
            c.drawColor(Color.WHITE);
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            DisplayMetrics dm = new DisplayMetrics();
            try {
                ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            } catch (Exception e) {
            }

            // The screen width picks the logo size. A device name check then adjusts the height.
            int height = dm.heightPixels;
            int wedth = dm.widthPixels;
            ImageView imv = null;

            // If the display metrics were not read, the width is 0, so this goes to the else
            // branch.
            if (wedth == 480) {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80"))
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 70);
                else
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 100);


                // These params replace the fixed-width ones set by createLinearLayout.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.START;
                linearLayout.setLayoutParams(llp);

            } else

            {
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A930"))
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 439, 62);
                else
                    imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 389, 70);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.gravity = Gravity.START;
                // Only this branch adds a 7 px start margin, next to the narrower 389 px logo.
                llp.setMarginStart(7);
                linearLayout.setLayoutParams(llp);
            }

            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            // The format arguments are used in reverse order, so the text ends with " 12345 -
            // 000". absPrint here is the outer field, not this object. The footer is therefore
            // built with that field's item type and needs the field to be set.
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);

        }
    }

    /**
     * Rows for on-screen display. Views are left unmeasured until createBitmap lays them out.
     */
    class ItemForView extends absPrint {
        ItemForView() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);

            float ww = 1;
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.5f;
                else
                    ww = 2f;
            }
            // A zero width with a weight makes the column width come only from its weight share.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, ww));
            textView.setTextColor(color);
            textView.setText(text);
            textView.setDrawingCacheEnabled(true);
            textView.setGravity(gravity);
            textView.setTextSize(20);

            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(orientation);
            return linearLayout;
        }

        @Override
        public Bitmap createBitmap(Context context, View view) {

            // Screen size used to measure and lay out the view
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure((int) dm.widthPixels, (int) dm.heightPixels);

            view.layout(0, 0, (int) dm.widthPixels, (int) dm.heightPixels);
            view.buildDrawingCache();

            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            // A width of 0 makes createImageView wrap the width; only the height is fixed at 128.
            ImageView imv = createImageView(R.drawable.sep_logo, Gravity.CENTER, 0, 128);
            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);
        }
    }

    /**
     * Rows for the barcode image, drawn at the fixed `width` of 380 px.
     */
    class ItemForBarcode extends absPrint {
        ItemForBarcode() {
        }

        @Override
        public TextView createTextView(String text, int gravity, int color) {
            TextView textView = new TextView(_context);

            float ww = 1;
            if (gravity == Gravity.RIGHT) {
                if (text.length() < 15)

                    ww = 0.6f;
                else
                    ww = 2f;
            }

            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, ww));
            textView.setTextColor(color);
            textView.setText(text);
            textView.setGravity(gravity);
            textView.setTextSize(11);


            return textView;
        }

        @Override
        public LinearLayout createLinearLayout(int orientation) {
            LinearLayout linearLayout = new LinearLayout(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);

            linearLayout.setLayoutParams(llp);
            linearLayout.setOrientation(orientation);
            return linearLayout;
        }

        @Override
        public Bitmap createBitmap(Context context, View view) {
            // Only the measured height is used. The bitmap width is always `width`, whatever the
            // view measures.
            view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The bitmap has the fixed print width and the measured height of the view
            Bitmap b = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            // Draw the view onto a white canvas
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            // Layout must come before draw; without it the children have no positions and draw at
            // zero size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);

            return b;


        }

        @Override
        public LinearLayout createLinearLogo() {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, 0, 0);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(llp);
            // Keeps the row at least 380 px wide, so the centered 350 x 60 logo has the same side
            // space as in the bitmap.
            linearLayout.setMinimumWidth(width);
            ImageView imv = new ImageView(_context);

            LinearLayout.LayoutParams imllp = new LinearLayout.LayoutParams(350, 60);
            imllp.setMargins(0, 0, 0, 0);
            imv.setLayoutParams(imllp);
            imv.setScaleType(ImageView.ScaleType.CENTER);
            // As a background, the logo is stretched to the 350 x 60 bounds.
            imv.setBackgroundResource(R.drawable.logoshaparak);
            linearLayout.addView(imv);
            return linearLayout;
        }

        @Override
        public LinearLayout createLinearFooterLogo() {
            return absPrint.createLinearOneCol(String.format("    \u0634\u0631\u06A9\u062A \u0646\u0645\u0648\u0646\u0647 " + " %2$s" + " - %1$s", "000", "12345"), textSize);
        }
    }

    /**
     * The shared instance that each footer builder goes through.
     */
    absPrint absPrint;

    /**
     * Common builder for the three targets. Subclasses set sizing and drawing, and the row helpers
     * here combine them.
     */
    abstract class absPrint {
        abstract public TextView createTextView(String text, int gravity, int color);

        abstract public LinearLayout createLinearLayout(int orientation);

        abstract public LinearLayout createLinearLogo();

        abstract public LinearLayout createLinearFooterLogo();

        abstract public Bitmap createBitmap(Context context, View view);

        public View createLargeTextView(String text) {
            TextView textView = new TextView(_context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(text);
            textView.setTextSize(18);
            textView.setTextColor(Color.BLACK);
            return textView;

        }

        /**
         * Text is wrapped to a fixed 370 px width. The bitmap is as tall as the wrapped lines, so
         * longer text gives a taller image of the same width.
         */
        public Bitmap drawText(String text, int textSize) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(textSize);

            StaticLayout staticLayout = new StaticLayout(text,
                    textPaint,
                    370,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false);

            // RGB_565 has no alpha, so the white fill below is the only background.
            Bitmap myBitmap = Bitmap.createBitmap(370, staticLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas myCanvas = new Canvas(myBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            myCanvas.drawPaint(paint);

            // Save and restore keep the canvas state from being changed by the layout draw.
            myCanvas.save();
            myCanvas.translate(0, 0);
            staticLayout.draw(myCanvas);
            myCanvas.restore();

            return myBitmap;


        }


        /**
         * Views are added in argument order, which is top-to-bottom or start-to-end in the
         * printout. A view that already has a parent makes addView throw.
         */
        public void AddChild(LinearLayout layout, View... views) {
            for (View item : views) {
                layout.addView(item);

            }
        }

        /**
         * Solid separator 5 px high.
         */
        public View createLine() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }

        /**
         * Blank spacer 10 px high.
         */
        public View createEmptyLine() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        /**
         * The argument is the spacer height in pixels, not a count of lines.
         */
        public View createEmptyLine(int lineNumber) {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineNumber);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        public View createLineThin() {
            View view = new View(_context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(llp);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }

        /**
         * Single-column rows are centered, since the builders use CENTER gravity when col is 1.
         */
        public LinearLayout createLinearOneCol(String text, int textSize) {
            return createLinearRows(null, 1, Color.BLACK, textSize, text);
        }

        public LinearLayout createLinearOneCol(String tag, String text, int textSize) {
            return createLinearRows(tag, 1, Color.BLACK, textSize, text);
        }

        public LinearLayout createLinearOneCol(String text, int color, int textSize) {
            return createLinearRows(null, 1, color, textSize, text);
        }

        /**
         * Goes to the overload that can make text bold and takes its text size from
         * createTextView.
         */
        public LinearLayout createLinearOneCol(String text, int color, boolean isBold) {
            return createLinearRows(1, color, isBold, text);
        }

        public LinearLayout createLinearTwoCol(String s1, String s2) {
            return createLinearRows(null, 2, Color.BLACK, textSize, s1, s2);
        }

        public LinearLayout createLinearTwoCol(String s1, String s2, int textSize) {
            return createLinearRowsAdaptive(null, 2, Color.BLACK, textSize, s1, s2);
        }
        public LinearLayout createLinearTwoColRightBold(String s1, String s2, int textSize) {
            return createLinearRowsAdaptive("bold", 2, Color.BLACK, textSize, s1, s2);
        }

        /**
         * The columns are swapped compared with createLinearRows: the first column gets LEFT and
         * the second RIGHT, so only the second column gets the length-based weight.
         */
        public LinearLayout createLinearTwoColForIBAN(String s1, String s2) {
            return createLinearRows1(null, 2, Color.BLACK, textSize, s1, s2);
        }

        public LinearLayout createLinearTwoCol(String s1, String s2, int color, int textSize) {
            return createLinearRows(null, 2, color, textSize, s1, s2);
        }

        public LinearLayout createLinearTwoColBold(String[] texts, int color, int textSize) {
            return createLinearRows2(null, 2, color, textSize, texts);
        }


        public LinearLayout createLinearThreeCol(String s1, String s2) {
            return createLinearRows(null, 3, Color.BLACK, textSize, s1, s2);
        }

        public LinearLayout createLinearThreeCol(String s1, String s2, String s3, int color, int textSize) {
            return createLinearRows(null, 3, color, textSize, s1, s2, s3);
        }


        /**
         * data must hold at least col strings, in column order. A null tag leaves the first column
         * untagged.
         */
        public LinearLayout createLinearRows(String tag, int col, int color, int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);

            TextView tv;
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);

                    } else {
                        // RIGHT is passed so that createTextView picks the length-based weight.
                        // The text alignment set next decides where the text sits, because it
                        // takes precedence over gravity.
                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                        tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    }
                    // Overrides the default size from createTextView, so the row builder controls
                    // the final size.
                    tv.setTextSize(textSize - 2);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    // Wrap-content width plus the weight means each column takes its text width
                    // and then its share of the space left over.
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    // Later columns always get weight 1, since the weight rule in createTextView
                    // applies only to RIGHT.
                    tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);

                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        public LinearLayout createLinearRows1(String tag, int col, int color, int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);

            TextView tv;
            for (int i = 1; i <= col; i++) {

                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    }
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextSize(textSize - 2);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * Every column is bold and one size smaller: a textSize of 8 gives 7.
         */
        public LinearLayout createLinearRows2(String tag, int col, int color, int textSize, String[] data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            final Typeface bold = Typeface.create(plain, Typeface.BOLD);

            TextView tv = null;
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {

                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    }
                    tv.setTypeface(bold);
                    tv.setTextSize(textSize - 1);
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setPadding(0, 0, 0, 6);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    linearLayout.addView(tv);


                } else {
                    TextView tv1 = createTextView(data[i - 1], Gravity.LEFT, color);
                    tv1.setTypeface(bold);
                    tv1.setTextSize(textSize - 1);
                    // The layout params of the first column are reused here
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Both columns now hold the same params object. The second column therefore
                    // takes the first column's weight, and any later change to the params applies
                    // to both.
                    tv1.setLayoutParams(params);
                    tv1.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);

                    linearLayout.addView(tv1);
                }


            }
            return linearLayout;
        }

        /**
         * Sizes come from createTextView unless the first column is bold and contains one of the
         * listed words.
         */
        public LinearLayout createLinearRows(int col, int color, boolean isBold, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            TextView tv = null;
            final Typeface bold = Typeface.create(plain, Typeface.BOLD);
            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.LEFT, color);
                    }

                    if (isBold) {
                        tv.setTypeface(bold);
                        // When a word matches, the size becomes textSizeBold - 1 = 10. Other bold
                        // text keeps the default size.
                        if (tv.getText().toString().contains("مبلغ") || tv.getText().toString().contains("پرداختی"))
                            tv.setTextSize(textSizeBold - 1);
                    }
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);

                    linearLayout.addView(tv);


                } else {
                    // Every column after the first is bold, whatever isBold is.
                    tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    tv.setTypeface(bold);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * The "bold" tag makes the second column bold and one size larger than the first. Any
         * other tag gives a plain row with both columns at textSize - 2.
         */
        public LinearLayout createLinearRowsAdaptive(String tag, int col, int color, final int textSize, String... data) {
            LinearLayout linearLayout = createLinearLayout(LinearLayout.HORIZONTAL);
            TextView tv = null;

            // The string "null" stands in for a missing tag, so equalsIgnoreCase below never runs
            // on null. That string also becomes the view tag.
            if (tag == null)
                tag = "null";

            for (int i = 1; i <= col; i++) {
                if (i == 1) {
                    if (col == 1) {
                        tv = createTextView(data[i - 1], Gravity.CENTER, color);
                    } else {
                        tv = createTextView(data[i - 1], Gravity.RIGHT, color);
                    }
                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);
                    tv.setTag(tag);
                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                    tv.setTextSize(textSize - 2);
                    tv.setTypeface(plain);

                    linearLayout.addView(tv);


                } else {
                    tv = createTextView(data[i - 1], Gravity.LEFT, color);

                    if (tag.equalsIgnoreCase("bold")) {
                        tv.setTypeface(plain, Typeface.BOLD);
                        tv.setTextSize(textSize - 1);
                    } else {
                        tv.setTypeface(plain);
                        tv.setTextSize(textSize - 2);
                    }

                    ViewGroup.LayoutParams params = tv.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv.setLayoutParams(params);

                    tv.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                    linearLayout.addView(tv);
                }


            }
            return linearLayout;
        }

        /**
         * A size of 0 means wrap content for that dimension. The image is a background, so it
         * stretches to the given size.
         */
        public ImageView createImageView(int res, int gravity, int width, int heigh) {
            ImageView imv = new ImageView(_context);

            LinearLayout.LayoutParams imllp = null;
            if (width == 0 && heigh == 0)
                imllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            else if (width > 0 && heigh == 0)
                imllp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            else if (width == 0 && heigh > 0)
                imllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heigh);
            else
                imllp = new LinearLayout.LayoutParams(width, heigh);

            imv.setLayoutParams(imllp);
            imv.setBackgroundResource(res);
            return imv;
        }

        /**
         * This initializer runs while each subclass is being constructed, so _context must be set
         * before any item object is created.
         */
        Typeface plain = Typeface.createFromAsset(_context.getAssets(), "fonts/Dana-DemiBold.ttf");
        int footerHeigh = 80;


    }


}
