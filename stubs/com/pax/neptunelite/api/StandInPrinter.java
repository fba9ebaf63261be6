// Stand-in for the PAX terminal SDK: IPrinter. It collects what is printed and, on start(), writes
// each bitmap as a PNG and each string as a .txt file into stub.print.dir (default
// ${java.io.tmpdir}/stub-printer). stub.printer.paper=out: status 2 (out of paper), nothing printed.
package com.pax.neptunelite.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IPrinter;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class StandInPrinter implements IPrinter {
    private static final int STATUS_OK = 0;
    private static final int STATUS_OUT_OF_PAPER = 2;
    private static final int TEXT_LINE_DOTS = 24;
    private static int printed;
    private final List<Object> buffer = new ArrayList<>();
    private int gray;

    @Override
    public synchronized void init() {
        buffer.clear();
    }

    @Override
    public synchronized void setGray(int level) {
        gray = level;
    }

    @Override
    public synchronized void printBitmapWithMonoThreshold(Bitmap bitmap, int grayThreshold) throws PrinterDevException {
        if (bitmap == null) {
            throw new PrinterDevException("no bitmap");
        }
        buffer.add(bitmap);
    }

    @Override
    public synchronized void printStr(String str, String charset) throws PrinterDevException {
        if (str == null) {
            throw new PrinterDevException("no text");
        }
        buffer.add(str);
    }

    @Override
    public synchronized int getDotLine() {
        int dots = 0;
        for (Object item : buffer) {
            dots += item instanceof Bitmap ? ((Bitmap) item).getHeight() : ((String) item).split("\n", -1).length * TEXT_LINE_DOTS;
        }
        return dots;
    }

    @Override
    public synchronized int start() throws PrinterDevException {
        try {
            if (getStatus() != STATUS_OK) {
                return getStatus();
            }
            File dir = new File(System.getProperty("stub.print.dir", new File(System.getProperty("java.io.tmpdir"), "stub-printer").getPath()));
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new PrinterDevException("cannot create " + dir);
            }
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
            for (Object item : buffer) {
                boolean image = item instanceof Bitmap;
                File file = new File(dir, String.format(Locale.US, "print-%s-%03d.%s", stamp, nextNumber(), image ? "png" : "txt"));
                try (OutputStream out = new FileOutputStream(file)) {
                    if (image) {
                        ((Bitmap) item).compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        out.write(((String) item).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    throw new PrinterDevException("cannot write " + file + ": " + e);
                }
                Log.i("PaxStandIn", "printed " + file + " (gray " + gray + ")");
            }
            return STATUS_OK;
        } finally {
            buffer.clear();
        }
    }

    @Override
    public int getStatus() {
        return "out".equalsIgnoreCase(System.getProperty("stub.printer.paper")) ? STATUS_OUT_OF_PAPER : STATUS_OK;
    }

    private static synchronized int nextNumber() {
        return ++printed;
    }
}
