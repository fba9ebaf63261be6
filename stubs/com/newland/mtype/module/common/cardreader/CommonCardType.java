// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.cardreader.CommonCardType).
package com.newland.mtype.module.common.cardreader;

public enum CommonCardType {
    MSCARD, ICCARD
}
