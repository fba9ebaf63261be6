// Stand-in for the PAX terminal SDK: ISys. Model and serial come from stub.model (default A920) and
// stub.serial; clock, beeper and navigation keys are only recorded in the log.
package com.pax.neptunelite.api;

import android.util.Log;

import com.pax.dal.ISys;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.ENavigationKey;
import com.pax.dal.entity.ETermInfoKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

class StandInSys implements ISys {
    private static final String TAG = "PaxStandIn";
    private boolean navigationBarShown = true;
    private boolean statusBarShown = true;
    private final Map<ENavigationKey, Boolean> navigationKeys = new EnumMap<>(ENavigationKey.class);
    private long clockOffsetMs;

    @Override
    public Map<ETermInfoKey, String> getTermInfo() {
        Map<ETermInfoKey, String> info = new EnumMap<>(ETermInfoKey.class);
        info.put(ETermInfoKey.MODEL, System.getProperty("stub.model", "A920"));
        info.put(ETermInfoKey.SN, System.getProperty("stub.serial", "00000000001"));
        return info;
    }

    @Override
    public void showNavigationBar(boolean show) {
        navigationBarShown = show;
        Log.i(TAG, "navigation bar shown: " + show);
    }

    @Override
    public void showStatusBar(boolean show) {
        statusBarShown = show;
        Log.i(TAG, "status bar shown: " + show);
    }

    @Override
    public void enableNavigationKey(ENavigationKey key, boolean enable) {
        navigationKeys.put(key, enable);
        Log.i(TAG, "navigation key " + key + " enabled: " + enable);
    }

    @Override
    public void setDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
        format.setLenient(false);
        try {
            Date time = format.parse(date);
            clockOffsetMs = time.getTime() - System.currentTimeMillis();
            Log.i(TAG, "terminal clock set to " + date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + date, e);
        }
    }

    @Override
    public void beep(EBeepMode mode, int delayTime) {
        Log.i(TAG, "beep " + mode + " " + delayTime + " ms");
    }
}
