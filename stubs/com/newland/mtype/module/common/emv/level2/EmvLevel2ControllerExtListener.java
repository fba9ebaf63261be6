// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener):
// the EMV process callbacks that the app's (unused) SimpleTransferListener implements.
package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface EmvLevel2ControllerExtListener {
    boolean isLCDMsgInterceptor();

    boolean isAccountTypeSelectInterceptor();

    int accTypeSelect();

    boolean isEcSwitchInterceptor();

    int ecSwitch();

    boolean cardHolderCertConfirm(EmvCardholderCertType type, String certNo);

    boolean isCardHolderCertConfirmInterceptor();

    boolean isTransferSequenceGenerateInterceptor();

    int incTsc();

    int lcdMsg(String line1, String line2, boolean isPostiveSeq, int timeouts);

    void onEmvFinished(boolean isSuccess, EmvTransInfo approveInfo) throws Exception;

    void onError(EmvTransController transController, Exception e);

    void onFallback(EmvTransInfo approveInfo) throws Exception;

    void onRequestOnline(EmvTransController transController, EmvTransInfo approveInfo) throws Exception;

    void onRequestSelectApplication(EmvTransController transController, EmvTransInfo approveInfo) throws Exception;

    void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo approveInfo) throws Exception;

    void onRequestPinEntry(EmvTransController transController, EmvTransInfo approveInfo) throws Exception;

    void onRequestAmountEntry(EmvTransController transController, EmvTransInfo approveInfo);
}
