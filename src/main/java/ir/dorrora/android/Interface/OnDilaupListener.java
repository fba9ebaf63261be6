/*
 * Two-method listener: onDoCallBack receives Model.TransactionType, and onFinishCallBack takes
 * nothing.
 */
package ir.dorrora.android.Interface;

import ir.dorrora.android.Model.TransactionType;

public interface OnDilaupListener {
    void onDoCallBack(TransactionType type);
    void onFinishCallBack();
}
