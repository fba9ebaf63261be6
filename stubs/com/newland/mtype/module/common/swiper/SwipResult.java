// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.swiper.SwipResult): the
// outcome of reading a magnetic stripe.
package com.newland.mtype.module.common.swiper;

public class SwipResult {
    private final SwipResultType rsltType;
    private final AccountInfo account;
    private final byte[] secondTrackData;

    public SwipResult(SwipResultType rsltType, AccountInfo account, byte[] secondTrackData) {
        this.rsltType = rsltType;
        this.account = account;
        this.secondTrackData = secondTrackData;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public AccountInfo getAccount() {
        return account;
    }

    /** Track 2 as the ASCII bytes of its text (plain read) or as cipher bytes (calculateTrackData). */
    public byte[] getSecondTrackData() {
        return secondTrackData;
    }
}
