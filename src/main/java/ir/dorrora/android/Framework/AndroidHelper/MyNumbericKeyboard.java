package ir.dorrora.android.Framework.AndroidHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.dorrora.android.smartpos.R;

/**
 * The on-screen amount keypad: digit keys tagged "number_button" (TextViews whose text is the
 * digit), a clear key t9_key_clear and a backspace key t9_key_backspace. The click listener set
 * on the keypad is set on every key, so the listener receives the key that was pressed.
 */
public class MyNumbericKeyboard extends LinearLayout {

    public MyNumbericKeyboard(Context context) {
        this(context, null);
    }

    public MyNumbericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.my_numberic_keyboard, this, true);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        setListenerOnKeys(this, listener);
    }

    private void setListenerOnKeys(ViewGroup group, OnClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setListenerOnKeys((ViewGroup) child, listener);
            } else {
                child.setOnClickListener(listener);
            }
        }
    }
}
