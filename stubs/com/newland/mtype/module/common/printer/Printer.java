// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.printer.Printer): every
// printout lands in the stub.print.dir folder (default ${java.io.tmpdir}/stub-printer): the script
// or text as .txt and each bitmap the script names (path:NAME) as .png. stub.printer.paper=out
// reports no paper.
package com.newland.mtype.module.common.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores each job as files and never prints: print and printByScript first check
 * stub.printer.paper and return OUTOF_PAPER without writing anything. Otherwise they name the job
 * from the clock plus a counter shared across instances, such as "print-<millis>-0001" and then
 * "-0002", so two jobs in the same millisecond still get different files.
 */
public class Printer implements Module {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final Pattern IMAGE_PATH = Pattern.compile("path:(\\S+)");

    public PrinterStatus getStatus() {
        return outOfPaper() ? PrinterStatus.OUTOF_PAPER : PrinterStatus.NORMAL;
    }

    public PrinterResult printByScript(PrintContext context, String script, Map<String, Bitmap> bitmaps, long timeout, TimeUnit unit) {
        if (outOfPaper()) {
            return PrinterResult.OUTOF_PAPER;
        }
        String name = nextName();
        write(new File(printDir(), name + ".txt"), script.getBytes(StandardCharsets.UTF_8));
        if (bitmaps != null) {
            Matcher m = IMAGE_PATH.matcher(script);
            while (m.find()) {
                Bitmap bitmap = bitmaps.get(m.group(1));
                if (bitmap != null) {
                    // A name in the script with no bitmap in the map is skipped silently, and the
                    // name is used unchanged in the file name.
                    try (OutputStream out = new FileOutputStream(new File(printDir(), name + "-" + m.group(1) + ".png"))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        throw new IllegalStateException("printer: " + e.getMessage(), e);
                    }
                }
            }
        }
        return PrinterResult.SUCCESS;
    }

    public PrinterResult print(String text, long timeout, TimeUnit unit) {
        if (outOfPaper()) {
            return PrinterResult.OUTOF_PAPER;
        }
        write(new File(printDir(), nextName() + ".txt"), text.getBytes(StandardCharsets.UTF_8));
        return PrinterResult.SUCCESS;
    }

    /** Copies the font from the app's assets to its files folder and gives that path; null if the asset is missing. */
    public String getFontsPath(Context context, String fontName, boolean fromAssets) {
        File font = new File(context.getFilesDir(), fontName);
        try (InputStream in = context.getAssets().open(fontName); OutputStream out = new FileOutputStream(font)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return font.getAbsolutePath();
    }

    private static boolean outOfPaper() {
        return "out".equalsIgnoreCase(System.getProperty("stub.printer.paper"));
    }

    private static File printDir() {
        File dir = new File(System.getProperty("stub.print.dir", System.getProperty("java.io.tmpdir") + File.separator + "stub-printer"));
        dir.mkdirs();
        return dir;
    }

    private static String nextName() {
        return String.format(java.util.Locale.ROOT, "print-%d-%04d", System.currentTimeMillis(), SEQUENCE.incrementAndGet());
    }

    private static void write(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("printer: " + e.getMessage(), e);
        }
    }
}
