/*
 * Downloads a file over HTTP into the app's private files folder and returns a file URI for it.
 * One lazily created instance serves every caller, and it keeps no state between calls.
 */
package ir.dorrora.android.Framework.AndroidHelper;

import android.net.Uri;

import ir.dorrora.android.smartpos.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {

    private static ImageHelper _instance;

    public static ImageHelper getInstance() {
        if (_instance == null) {
            _instance = new ImageHelper();
        }
        return _instance;
    }

    private ImageHelper() {
    }

    /**
     * Downloads the image at url into the app's files folder under imageName and returns the
     * saved file's local address (file://...).
     */
    public String SaveImageFromUrl(String url, String imageName) throws IOException {
        // The name is used as given. An existing file of that name is truncated and overwritten
        // when the output stream opens.
        File file = new File(MyApplication.getInstance().context.getFilesDir(), imageName);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The file is created only after the response stream opens. An HTTP error status
            // throws here and leaves no file behind.
            InputStream input = connection.getInputStream();
            try {
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int read;
                    // A read can fill less than the buffer, so only the bytes read are written.
                    // The loop ends when read returns -1.
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } finally {
            connection.disconnect();
        }
        return Uri.fromFile(file).toString();
    }
}
