// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.cardreader.OpenCardReaderResult):
// the kinds of card found.
package com.newland.mtype.module.common.cardreader;

public class OpenCardReaderResult {
    private final CommonCardType[] responseCardTypes;

    public OpenCardReaderResult(CommonCardType[] responseCardTypes) {
        this.responseCardTypes = responseCardTypes;
    }

    public CommonCardType[] getResponseCardTypes() {
        return responseCardTypes;
    }
}
