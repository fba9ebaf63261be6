/*
 * Saves any serializable object as a private file in the app's internal storage and loads it back,
 * using the key as the file name. The two methods share nothing but that file name, so a read only
 * works after a write under the same key, and the stored classes must still load.
 */
package ir.dorrora.android.Model.Caching;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class InternalStorage {

    private InternalStorage() {
        // Uninstantiable class
    }

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file under this key instead of appending to it.
        FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // Closing the object stream flushes its buffered bytes to the file, and the finally
            // block still closes the file stream if serialization throws.
            oos.close();
        } finally {
            fos.close();
        }
    }

    public static Object readObject(Context context, String key) throws IOException,
            ClassNotFoundException {
        // If nothing was written under this key, this throws FileNotFoundException, which is an
        // IOException.
        FileInputStream fis = context.openFileInput(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();
        } finally {
            fis.close();
        }
    }
}
