// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.printer.PrinterResult).
package com.newland.mtype.module.common.printer;

/**
 * toString gives the description, not the constant's name.
 */
public enum PrinterResult {
    SUCCESS("Success"), OUTOF_PAPER("Out of paper");

    private final String description;

    PrinterResult(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
