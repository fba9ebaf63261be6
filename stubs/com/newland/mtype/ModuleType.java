// Stand-in for the Newland terminal SDK (com.newland.mtype.ModuleType).
package com.newland.mtype;

public enum ModuleType {
    COMMON_PININPUT, COMMON_PRINTER, COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARDREADER, COMMON_RFCARDREADER
}
