package ir.dorrora.android.SDK.NewLand.ReaderHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PIN entry dialog for the PIN pad: shows the card number, amount and one " * " per digit. It is
 * shown as soon as it is built.
 */
public class PinInputDialog extends Dialog {
    private final String cardNo;
    private final String title;
    private final String amount;
    private final OnPinDialogListener listener;
    private TextView txtPins;
    private byte[] keyLayout;

    public PinInputDialog(Context context, String cardNo, String title, String amount, OnPinDialogListener listener) {
        super(context);
        this.cardNo = cardNo;
        this.title = title;
        this.amount = amount;
        this.listener = listener;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView txtCard = new TextView(getContext());
        txtCard.setText(cardNo);
        layout.addView(txtCard);
        TextView txtAmount = new TextView(getContext());
        txtAmount.setText(amount);
        layout.addView(txtAmount);
        txtPins = new TextView(getContext());
        layout.addView(txtPins);
        setContentView(layout);
        listener.OnCreateOver();
    }

    /**
     * pinlen is the number of digits entered so far; the key itself is not shown.
     */
    public void setPins(int pinlen, int key) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < pinlen; i++) {
            buffer.append(" * ");
        }
        txtPins.setText(buffer.toString());
        listener.OnPinInput(pinlen);
    }

    /**
     * Takes the PIN pad's key layout and reports when it is in place.
     */
    public void setKeyShow(byte[] layout, OnGetLayoutSucListener sucListener) {
        keyLayout = layout;
        sucListener.onSuc();
    }

    public byte[] getKeyLayout() {
        return keyLayout;
    }
}
