/*
 * Draws a PIN keypad whose left three quarters hold ten digit cells, a 3-by-3 grid plus one bottom
 * cell, and whose right column holds cancel, delete and confirm keys chosen by the codes in
 * keyTypes. onMeasure fixes the width, a height of four fifths of it and the label text size
 * before drawing. loadRandomKeyboardfinished takes a 15-byte key layout to reorder digits and
 * function keys, and getCoordinate reports the matching 15 key rectangles in screen pixels as
 * bytes.
 */
package ir.dorrora.android.SDK.NewLand.PinHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import ir.dorrora.android.smartpos.R;

public class N900PinKeyBoard extends View {

	private Paint paint;
	private int contentsize;
	private float width;
	private float height;
	private Path path;
	/**
	 * Digits shown in the cells, read row by row; index 9 is the bottom cell.
	 */
	private int[] nums;
	/**
	 * Codes for the right-column keys from top to bottom: 27 shows the cancel label, 10 the delete
	 * glyph, 13 the confirm label; the lowest key spans the bottom half.
	 */
	private byte[] keyTypes = new byte[] { 27, 10, 13 };

	public static class PinKeySeq {
		public static final int NORMAL = 0;
		public static final int RANDOM_NUM = 1;
		public static final int RANDOM_ALL = 2;
	}

	/**
	 * Index 0 is the background, 1 the grid lines, 2 the function labels, 3 the digits, and 4, 5,
	 * 6 fill keys coded 27, 10, 13.
	 */
	private int[] colors = { 0xfff5f5f9, 0xffe1e1e1, 0xffffffff, 0xff000000,
			0xfff24c4d, 0xfff3e250, 0xff70d145 };

	public N900PinKeyBoard(Context context) {
		super(context);
		getScreenResolution(context);
		init();
	}

	public N900PinKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		getScreenResolution(context);
		init();
	}

	private DisplayMetrics dm;

	private void getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Log.i("N900PinKeyBoard----1", "height=" + dm.heightPixels
				+ ";width" + dm.widthPixels);
	}

	private void init() {
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		nums = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(colors[0]);

		// A code other than 27, 10 or 13 keeps whatever colour the paint already holds and gets no
		// label.
		if (keyTypes[0] == 27) {
			paint.setColor(colors[4]);
		} else if (keyTypes[0] == 10) {
			paint.setColor(colors[5]);
		} else if (keyTypes[0] == 13) {
			paint.setColor(colors[6]);
		}
		canvas.drawRect(width / 4 * 3 + 1, 0, width, height / 4, paint);

		if (keyTypes[1] == 27) {
			paint.setColor(colors[4]);
		} else if (keyTypes[1] == 10) {
			paint.setColor(colors[5]);
		} else if (keyTypes[1] == 13) {
			paint.setColor(colors[6]);
		}
		canvas.drawRect(width / 4 * 3 + 1, height / 4, width, height / 2, paint);

		if (keyTypes[2] == 27) {
			paint.setColor(colors[4]);
		} else if (keyTypes[2] == 10) {
			paint.setColor(colors[5]);
		} else if (keyTypes[2] == 13) {
			paint.setColor(colors[6]);
		}
		canvas.drawRect(width / 4 * 3 + 1, height / 2, width, height, paint);

		paint.setColor(colors[1]);

		paint.setStrokeWidth(1);
		canvas.drawLine(0, height / 4, width / 4 * 3, height / 4, paint);
		canvas.drawLine(0, height / 2, width / 4 * 3, height / 2, paint);
		canvas.drawLine(0, height / 4 * 3, width / 4 * 3, height / 4 * 3,
				paint);
		// The middle divider stops at three quarters of the height, so the bottom row has one cell
		// spanning the middle and right digit columns.
		canvas.drawLine(width / 4, 0, width / 4, height, paint);
		canvas.drawLine(width / 2, 0, width / 2, height / 4 * 3, paint);
		canvas.drawLine(width / 4 * 3, 0, width / 4 * 3, height, paint);
		paint.setColor(colors[2]);
		paint.setTextSize(contentsize);

		for (int i = 0; i < keyTypes.length; i++) {
			float x = 0;
			float y = 0;

			if (i == 0) {
				x = width / 8 * 7;
				y = height / 8;
			} else if (i == 1) {
				x = width / 8 * 7;
				y = height / 8 * 3;
			} else if (2 == i) {
				x = width / 8 * 7;
				y = height / 4 * 3;
			}

			if (keyTypes[i] == 27) {
				drawStringCenter(canvas, x, y, getResources().getString(
						R.string.keyboard_cancel));
			} else if (keyTypes[i] == 10) {
				drawdelete(canvas, x, y, height / 12);
			} else if (keyTypes[i] == 13) {
				drawStringCenter(canvas, x, y, getResources().getString(
						R.string.keyboard_confirm));
			}
		}

		paint.setColor(colors[3]);
		paint.setTextSize(contentsize + 10);
		drawStringCenter(canvas, width / 8, height / 8, nums[0] + "");
		drawStringCenter(canvas, width / 8 * 3, height / 8, nums[1] + "");
		drawStringCenter(canvas, width / 8 * 5, height / 8, nums[2] + "");
		drawStringCenter(canvas, width / 8, height / 8 * 3, nums[3] + "");
		drawStringCenter(canvas, width / 8 * 3, height / 8 * 3, nums[4] + "");
		drawStringCenter(canvas, width / 8 * 5, height / 8 * 3, nums[5] + "");
		drawStringCenter(canvas, width / 8, height / 8 * 5, nums[6] + "");
		drawStringCenter(canvas, width / 8 * 3, height / 8 * 5, nums[7] + "");
		drawStringCenter(canvas, width / 8 * 5, height / 8 * 5, nums[8] + "");
		drawStringCenter(canvas, width / 8 * 3, height / 8 * 7, nums[9] + "");
	}

	/**
	 * Centres text on (x, y): x moves left by half the measured width and the baseline goes to y -
	 * descent + height/2, so with ascent -30 and descent 8 the baseline is y + 11 and the glyphs
	 * run from y - 19 to y + 19. FILL is set each time because drawdelete leaves the paint in
	 * STROKE.
	 */
	private void drawStringCenter(Canvas canvas, float x, float y, String text) {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(4);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int txtwidth = (int) paint.measureText(text);
		int height = (int) Math.ceil(fm.descent - fm.ascent);
		int dent = (int) fm.descent;
		canvas.drawText(text, x - txtwidth / 2, y - dent + height / 2, paint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		this.width = width;
		this.height = this.width / 5 * 4;
		// Picks the first size from 15 upward at which the confirm label is taller than an eighth
		// of the height or wider than an eighth of the width; for width 480 (height 384) the
		// limits are 48 and 60. If no size up to 99 reaches them, contentsize keeps its earlier
		// value.
		for (int i = 15; i < 100; i++) {
			paint.setTextSize(i);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float txtheight = fm.descent - fm.ascent;
			float txtwidth = paint.measureText(getResources().getString(
					R.string.keyboard_confirm));

			if (txtheight > this.height / 8 || txtwidth > this.width / 8) {
				contentsize = i;
				break;
			}
		}
		setMeasuredDimension(width, (int) this.height);
	}

	/**
	 * Expects at least 15 bytes, laid out like getPinKeySeq(NORMAL).
	 */
	public void loadRandomKeyboardfinished(byte[] key) {
		// digits sit at indices 0-2, 4-6, 8-10 and 12; function keys at 3, 7 and 14
		byte[] bn = new byte[] { key[0], key[1], key[2], key[4], key[5],
				key[6], key[8], key[9], key[10], key[12] };

		int[] ar = new int[10];
		for (int i = 0; i < 10; i++) {
			// Digit bytes are character codes, so subtracting 0x30 turns '7' (0x37) into 7.
			ar[i] = ((int) bn[i] - 0x30);
		}

		keyTypes[0] = key[3];
		keyTypes[1] = key[7];
		keyTypes[2] = key[14];

		setRandomNumber(ar);
	}

	public void setRandomNumber(int[] a) {
		nums = a;
		invalidate();
	}

	private int[] coordinateInt;

	/**
	 * Returns 15 rectangles as left, top, right, bottom in screen pixels, one per key-sequence
	 * position: 11 is an empty rectangle at the view's top-left corner, 13 one at its bottom-right
	 * corner, 12 the bottom digit cell and 14 the bottom-half right key. The offsets come from
	 * onMeasure and are zero before measuring.
	 */
	public byte[] getCoordinate() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		int coordinateX = location[0];
		int coordinateY = location[1];

		int x1 = (int) (coordinateX + this.width / 4);
		int x2 = (int) (coordinateX + this.width / 2);
		int x3 = (int) (coordinateX + this.width / 4 * 3);
		int x4 = (int) (coordinateX + this.width);

		int y1 = (int) (coordinateY + this.height / 4);
		int y2 = (int) (coordinateY + this.height / 2);
		int y3 = (int) (coordinateY + this.height / 4 * 3);
		int y4 = (int) (coordinateY + this.height);

		// When the view's top is at screen Y 0, the array from the previous call is reused if one exists.
		if (coordinateY != 0 || coordinateInt == null) {
			coordinateInt = new int[] { coordinateX, coordinateY, x1,
					y1, x1, coordinateY, x2, y1, x2, coordinateY, x3, y1,
					x3, coordinateY, x4, y1, coordinateX, y1, x1, y2, x1, y1,
					x2, y2, x2, y1, x3, y2, x3, y1, x4, y2, coordinateX, y2, x1,
					y3, x1, y2, x2, y3, x2, y2, x3, y3, coordinateX,
					coordinateY, coordinateX, coordinateY, x1, y3, x3,
					y4, x4, y4, x4, y4, x3, y2, x4, y4, };
		}

		byte[] ba = new byte[coordinateInt.length * 2];

		// Each int becomes two big-endian bytes, so 600 yields 0x02, 0x58 and values above 65535
		// keep only their low 16 bits; the result is 120 bytes.
		for (int i = 0, j = 0; i < coordinateInt.length; i++) {
			ba[j] = (byte) ((coordinateInt[i] >> 8) & 0xFF);
			ba[j + 1] = (byte) (coordinateInt[i] & 0xFF);
			j += 2;
		}

		return ba;
	}

	/**
	 * Draws a left-pointing key outline 2*range wide and range tall, centred on (centerx,
	 * centery), with a cross inside inset 5 pixels sideways and 8 vertically; onDraw passes
	 * height/12 as range.
	 */
	private void drawdelete(Canvas canvas, float centerx, float centery,
			float range) {
		float left = centerx - range;
		float top = centery - range / 2;
		path.reset();
		path.moveTo(left, top + range / 2);
		path.lineTo(left + range / 2, top);
		path.lineTo(left + 2 * range, top);
		path.lineTo(left + 2 * range, top + range);
		path.lineTo(left + range / 2, top + range);
		path.close();
		path.moveTo(left + 2 * range / 8 * 3 + 5, top + 8);
		path.lineTo(left + 2 * range / 8 * 7 - 5, top + range - 8);
		path.moveTo(left + 2 * range / 8 * 7 - 5, top + 8);
		path.lineTo(left + 2 * range / 8 * 3 + 5, top + range - 8);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	/**
	 * NORMAL puts digits at 0-2, 4-6, 8-10 and 12 and the codes 27, 10, 13 at 3, 7 and 14,
	 * matching getCoordinate's positions. RANDOM_NUM returns null. Any other value marks digit
	 * slots with 0x7e and slots 3, 7 and 14 with 0x7f, keeping 11 and 13 as in NORMAL.
	 */
	public byte[] getPinKeySeq(int seq) {
		if (seq == PinKeySeq.NORMAL) {
			return new byte[] { 0x31, 0x32, 0x33, 0x1b, 0x34, 0x35, 0x36, 0x0a,
					0x37, 0x38, 0x39, 0x2e, 0x30, 0x1c, 0x0d };
		} else if (seq == PinKeySeq.RANDOM_NUM) {
			return null;
		} else {
			return new byte[] { 0x7e, 0x7e, 0x7e, 0x7f, 0x7e, 0x7e, 0x7e,
					0x7f, 0x7e, 0x7e, 0x7e, 0x2e, 0x7e, 0x1c, 0x7f };
		}
	}

	/**
	 * Returns the live array, so changes to it show on the next draw.
	 */
	public int[] getColors() {
		return colors;
	}

	/**
	 * The array must hold at least seven colours, since onDraw reads indices 0 to 6.
	 */
	public void setColors(int[] colors) {
		this.colors = colors;
	}
}
