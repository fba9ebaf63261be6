package ir.dorrora.android.Framework.AndroidHelper;

import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

/**
 * The prompt shown while a charge PIN voucher waits to be reprinted: the cardholder swipes the
 * card the charge was bought with. Cancelling it takes the reader out of charge-PIN mode.
 * Shown on the current screen (MyApplication.context, an Activity), on the UI thread.
 */
public class ChargeDialogHelper {

    private static ChargeDialogHelper Instance;
    private SweetAlertDialog dialog;

    private ChargeDialogHelper() {
    }

    public static ChargeDialogHelper getInstance() {
        if (Instance == null)
            Instance = new ChargeDialogHelper();
        return Instance;
    }

    public void show() {
        dismiss();
        dialog = new SweetAlertDialog(MyApplication.getInstance().context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("لطفا کارت خرید شارژ را بکشید");
        dialog.setCancelable(false);
        dialog.setCancelText(MyApplication.getInstance().context.getString(R.string.lbl_Cancel));
        dialog.showCancelButton(true);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                MyApplication.getInstance().SDK.getPayment().setIsChargePin(false);
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * May be called when nothing is showing, and from the doChargePinPrint path more than once.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
