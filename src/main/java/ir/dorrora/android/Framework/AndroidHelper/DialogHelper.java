package ir.dorrora.android.Framework.AndroidHelper;

import android.content.DialogInterface;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.dorrora.android.smartpos.MyApplication;

/**
 * One progress dialog at a time, shown on the current screen (MyApplication.context, which must
 * be an Activity). Call show and dismiss on the UI thread.
 */
public class DialogHelper {

    private static DialogHelper Instance;
    private SweetAlertDialog dialog;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        if (Instance == null)
            Instance = new DialogHelper();
        return Instance;
    }

    /**
     * Replaces a dialog still showing. An empty content shows the title alone; the listeners may
     * be null.
     */
    public void show(String title, String content, boolean cancelable,
                     SweetAlertDialog.OnSweetClickListener onConfirm,
                     SweetAlertDialog.OnSweetClickListener onCancel,
                     DialogInterface.OnDismissListener onDismiss) {
        dismiss();
        dialog = new SweetAlertDialog(MyApplication.getInstance().context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(title);
        if (content != null && !content.isEmpty())
            dialog.setContentText(content);
        dialog.setCancelable(cancelable);
        dialog.setConfirmClickListener(onConfirm);
        dialog.setCancelClickListener(onCancel);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
