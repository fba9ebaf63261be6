/*
 * Prepares a PAX terminal: Intial gets the device access layer from NeptuneLiteUser, stores it in
 * the static dals, caches its ISys and disables the BACK navigation key. The bar and
 * navigation-key methods all delegate to that cached ISys, so Intial must run first. Before that,
 * iSys is null and each of these calls only prints the caught NullPointerException. The class is a
 * lazily created singleton.
 */
package ir.dorrora.android.SDK.A920;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.ISys;
import com.pax.dal.entity.ENavigationKey;
import com.pax.neptunelite.api.NeptuneLiteUser;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;

public class Intialize implements IBussines.IInitialize {
    private Context _context;

    private static Intialize _instance=null ;
    public static Intialize getInstance(){
        if (_instance == null){
            _instance =new Intialize();
        }
        return _instance ;
    }
    private Intialize() {
    }
    /**
     * Static and public, so the DAL obtained in Intial is reachable from other classes without
     * this instance.
     */
    public  static   IDAL dals;
    public IIcc icc;

    private ISys iSys = null;

    @Override
    public void Intial(Context context) {
        try {

            dals = NeptuneLiteUser.getInstance().getDal(context);
            iSys = dals.getSys();
            enableNavigationKey(ENavigationKey.BACK, false);

        } catch (Exception e) {
            e.getStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Intial", e);
        }

    }

    @Override
    public void disableNavigationKeyForGood(boolean disable) {

    }

    /**
     * Applies the same visibility to both the navigation bar and the status bar.
     */
    @Override
    public void showNavigationBar(boolean visible) {
        try {
            iSys.showNavigationBar(visible);
            iSys.showStatusBar(visible);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void enableNavigationKey(boolean state) {
        try {
            iSys.enableNavigationKey(ENavigationKey.BACK, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void enableNavigationKey(ENavigationKey keyMask, boolean state) {
        try {
            iSys.enableNavigationKey(keyMask, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
