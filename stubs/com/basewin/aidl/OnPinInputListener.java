// Stand-in for the Basewin terminal SDK (com.basewin.aidl.OnPinInputListener): PIN pad callbacks.
package com.basewin.aidl;

import android.os.RemoteException;

public interface OnPinInputListener {
    void onInput(int len, int key) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException;

    void onCancel() throws RemoteException;

    void onPinpadShow(byte[] keyLayout) throws RemoteException;
}
