// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.SecondIssuanceRequest).
package com.newland.mtype.module.common.emv;

public class SecondIssuanceRequest {
    private String authorisationResponseCode;

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }
}
