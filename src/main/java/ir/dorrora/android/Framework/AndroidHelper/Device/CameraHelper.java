/*
 * Reports whether the device declares a camera feature, using one shared instance that queries the
 * package manager of the last Context passed to getInstance.
 */
package ir.dorrora.android.Framework.AndroidHelper.Device;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraHelper
{
    private static CameraHelper instance;
    private Context context;
    private CameraHelper()
    {
    }

    public static CameraHelper getInstance(Context _context)
    {
        if (instance == null)
            instance = new CameraHelper();
        // Each call replaces the stored Context, so hasCamera uses whichever Context was passed
        // most recently.
        instance.context=_context;
        return instance;
    }

    public boolean hasCamera()
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
