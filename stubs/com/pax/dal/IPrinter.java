// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    void printBitmapWithMonoThreshold(Bitmap bitmap, int grayThreshold) throws PrinterDevException;

    void printStr(String str, String charset) throws PrinterDevException;

    int getDotLine() throws PrinterDevException;

    /** Prints the buffer; 0 = success, 2 = out of paper. */
    int start() throws PrinterDevException;

    /** 0 = normal, 2 = out of paper. */
    int getStatus() throws PrinterDevException;
}
