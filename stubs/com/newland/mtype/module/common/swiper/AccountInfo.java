// Stand-in for the Newland terminal SDK: the card account of a swipe (its PAN).
package com.newland.mtype.module.common.swiper;

public class AccountInfo {
    private final String acctNo;

    public AccountInfo(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getAcctNo() {
        return acctNo;
    }
}
