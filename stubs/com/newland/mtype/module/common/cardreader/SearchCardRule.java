// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.cardreader.SearchCardRule).
package com.newland.mtype.module.common.cardreader;

public enum SearchCardRule {
    NORMAL
}
