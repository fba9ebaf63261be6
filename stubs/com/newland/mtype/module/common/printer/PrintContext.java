// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.printer.PrintContext):
// print settings (only the defaults).
package com.newland.mtype.module.common.printer;

public class PrintContext {

    public static PrintContext defaultContext() {
        return new PrintContext();
    }
}
