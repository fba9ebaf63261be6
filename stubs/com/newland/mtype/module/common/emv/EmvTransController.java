// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.EmvTransController):
// only what the app's (unused) EMV listener calls.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
    void doEmvFinish(boolean isSuccess);

    void secondIssuance(SecondIssuanceRequest request);

    void selectApplication(byte[] aid);

    void sendAmtInputResult(BigDecimal amount);

    void sendPinInputResult(byte[] pinBlock);

    void transferConfirm(boolean confirmed);
}
