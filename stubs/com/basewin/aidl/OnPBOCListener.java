// Stand-in for the Basewin terminal SDK (com.basewin.aidl.OnPBOCListener): the card-read callbacks
// that the app's (unused) PBOCListener implements.
package com.basewin.aidl;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

public interface OnPBOCListener {
    void onError(Intent intent) throws RemoteException;

    void onFindingCard(int cardType, Intent info) throws RemoteException;

    void onStartPBOC() throws RemoteException;

    void onSelectApplication(List<String> applications) throws RemoteException;

    void onConfirmCertInfo(String certType, String certInfo) throws RemoteException;

    void onConfirmCardInfo(Intent info) throws RemoteException;

    void onRequestInputPIN(boolean isOnlinePin, int retryTimes) throws RemoteException;

    void onAARequestOnlineProcess(Intent actionData) throws RemoteException;

    void onTransactionResult(int result, Intent data) throws RemoteException;

    void onRequestAmount() throws RemoteException;

    void onReadECBalance(Intent balance) throws RemoteException;

    void onReadCardOfflineRecord(Intent records) throws RemoteException;
}
