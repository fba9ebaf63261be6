package ir.dorrora.android.smartpos;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to index one saved file, so it shows in the gallery, and disconnects
 * when the scan is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection _connection;
    private File _file;

    public SingleMediaScanner(Context context, File file) {
        _file = file;
        _connection = new MediaScannerConnection(context, this);
        _connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        _connection.scanFile(_file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        _connection.disconnect();
    }
}
