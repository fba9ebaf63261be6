/*
 * Static helpers that report network state to the rest of the app: a TCP reachability test against
 * the switch address in MyApplication's posConfig, an active-network check that also stores its
 * result in MyApplication.isActiveNetwork, a reflective read of the mobile-data setting, a mapping
 * of the telephony network type to a generation label, and a connection probe that only logs. The
 * methods are independent and need no call order. The isActiveNetwork flag is their only shared
 * side effect, and IsoMessage calls isConnectionAvailable when it chooses a frame header.
 */
package ir.dorrora.android.Network;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import ir.dorrora.android.smartpos.MyApplication;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CheckNetworkConnection extends Throwable {
    /**
     * Returns true only when posConfig holds a non-empty switch IP and port and a TCP connect to
     * them completes within timeout milliseconds; a missing config, a refused or timed-out
     * connect, an unresolved host or a non-numeric port (the NumberFormatException from parseInt
     * is caught by the generic handler) all give false.
     */
    public static boolean hostAvailable( Context context  , int timeout) {
        if  (MyApplication.getInstance().posConfig!=null && MyApplication.getInstance().posConfig.getIpSwitch()!=null &&!  MyApplication.getInstance().posConfig.getIpSwitch().isEmpty() && MyApplication.getInstance().posConfig.getPortSwitch()!=null  &&!  MyApplication.getInstance().posConfig.getPortSwitch().isEmpty()) {
            // Try to open a socket to the configured switch host
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress( MyApplication.getInstance().posConfig.getIpSwitch(),
                        Integer.parseInt(  MyApplication.getInstance().posConfig.getPortSwitch())), timeout);
                socket.close();
                System.gc();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }else {
                return  false;

        }
    }

    /**
     * Requires an active network that reports both connected and available. The answer is also
     * written to MyApplication.isActiveNetwork on every path, so code reading that flag sees the
     * latest call's result. A null ConnectivityManager counts as no connection.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager  connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                MyApplication.getInstance().isActiveNetwork=true ;
                return true;
            }
        }
        MyApplication.getInstance().isActiveNetwork=false;
        return false;
    }
/**
 * Calls getMobileDataEnabled by reflection on the manager's runtime class. If that class does not
 * declare the method, access is refused, or the manager is null, the exception is swallowed and
 * the default false is returned.
 */
public static boolean checkMobileNetwork(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
boolean mobileDataEnabled = false; // Assume disabled
try {
    Class cmClass = Class.forName(cm.getClass().getName());
    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
    method.setAccessible(true); // Make the method callable
    // get the setting for "mobile data"
    mobileDataEnabled = (Boolean)method.invoke(cm);
} catch (Exception e) {
    // Some problem accessible private API
}
return mobileDataEnabled ;
}

    /**
     * Maps the radio type to "2g", "3g" or "4g"; any other value, including unknown and newer
     * types, gives "Notfound".
     */
    public  static   String getNetworkType(Context mContext  ) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE it asks for the permission and returns "No permission" at once,
        // without waiting for the user's answer; the cast means mContext must be an Activity on
        // this path.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
          return "No permission";
        }
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return ("2g");

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return ("3g");

            case TelephonyManager.NETWORK_TYPE_LTE:
                return ("4g");

            default:
                return ("Notfound");
        }

    }
/**
 * Only logs whether there is an active network and whether it is Wi-Fi or mobile; every path,
 * including the exception path, returns "disconnected".
 */
public static String handleConnection(Context context) {
    try {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                int type = netInfo.getType();

                Log.d("Log", "connetion is available");
                if (netInfo.isAvailable() &&  netInfo.isConnected()) {
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        Log.e("dsd", "wifi");
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        Log.e("dsd", "mobile date");
                    }
                }
            } else {
                Log.d("Log", "connetion is  not available");
            }
        }
        return "disconnected";
    } catch (Exception e) {
        Log.d("Log", "checkNetworkConnection" + e.toString());
        return "disconnected";
    }
}

}
