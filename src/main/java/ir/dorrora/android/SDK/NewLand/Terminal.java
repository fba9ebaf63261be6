/*
 * Exposes one lazily created terminal object for a Newland device. The first get_Instance call
 * fills a TerminalInfo with the serial and model read from the device manager, and later calls
 * reuse it. setDate splits a server "yyMMddHHmmss" string into pieces, sets the Android system
 * clock from them, then parses the same string and pushes it to the device clock. Beep loads and
 * plays a sound for a transaction status through the shared SoundPoolImpl, while LAN support
 * always reports disabled.
 */
package ir.dorrora.android.SDK.NewLand;

import android.os.SystemClock;
import android.util.Log;

import com.newland.mtype.Device;

import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.TerminalInfo;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.SDK.DeviceType;
import ir.dorrora.android.SDK.NewLand.PinHelper.SoundPoolImpl;
import ir.dorrora.android.smartpos.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Terminal implements IBussines.ITerminal {
    private static Terminal _instance;
    private TerminalInfo _terminalInfo;

    /**
     * The first call reads from Intialize.getInstance().deviceManager, so that manager must
     * already hold a device; otherwise creation fails and later calls retry it.
     */
    public static Terminal get_Instance() {
        if (_instance == null) {
            _instance = new Terminal();
            _instance._terminalInfo = new TerminalInfo();
            //Retrive device info
            Map<String, String> deviceInfo = new HashMap<>();
            Device device = Intialize.getInstance().deviceManager.getDevice();

            deviceInfo.put("sn", device.getDeviceInfo().getSN());
            _instance._terminalInfo.setDeviceBrand(DeviceType.Newland);
            _instance._terminalInfo.setDeviceSerial(device.getDeviceInfo().getSN());
            _instance._terminalInfo.setDeviceName(device.getDeviceInfo().getModel());
        }
        return _instance;
    }

    private Terminal() {

    }

    @Override
    public TerminalInfo getTermInfo() {
        return _terminalInfo;
    }

    //Server: YYMMDDHHMMSS
    @Override
    public void setDate(String dateTime) throws ParseException {
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyMMddHHmmss");
            // For "240315143005" the pieces are "2024", "0315" and "143005". A false result from
            // setYearDateTime is ignored, so the device date is still set.
            String _pieceSet[] = subDataString(dateTime);
            setYearDateTime(_pieceSet[0], _pieceSet[1], _pieceSet[2]);
            Date d = serverFormat.parse(dateTime);
            Device device = Intialize.getInstance().deviceManager.getDevice();
            device.setDeviceDate(d);
            Log.e("print date :", d.toString());
        } catch (Exception ex) {
            Log.e("device date error :", String.valueOf(ex.getMessage()));
            // ParseException passes through unchanged. Any other failure, such as a null piece
            // array from a short input, is wrapped as a ParseException at offset 0 with the
            // original as its cause.
            if (ex instanceof ParseException) {
                throw (ParseException) ex;
            }
            ParseException pe = new ParseException(String.valueOf(ex.getMessage()), 0);
            pe.initCause(ex);
            throw pe;
        }
    }

    SoundPoolImpl spi;

    @Override
    public void Beep(TransactionStatus status) {
        // The sound is reloaded for the given status on every call before it plays.
        spi = SoundPoolImpl.getInstance();
        spi.initLoad(MyApplication.getInstance().context, status);
        spi.play();
    }

    @Override
    public boolean isLanEnable() {
        return false;
    }

    @Override
    public void openLan(boolean Enable) {

    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the shared SoundPoolImpl singleton, not a per-instance pool.
        SoundPoolImpl.getInstance().release();
        super.finalize();
    }

    /**
     * Fields not set here, such as milliseconds, keep the current time's values. Returns false on
     * malformed pieces or after three refused clock writes.
     */
    public boolean setYearDateTime(String year, String day, String time) {
        try {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Integer.parseInt(year));
            // Calendar months start at zero, so "03" becomes 2.
            c.set(Calendar.MONTH, Integer.parseInt(day.substring(0, 2)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.substring(2, 4)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
            c.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
            long when = c.getTimeInMillis();
            // Try setting the system clock up to three times
            for (int i = 0; i < 3; i++) {
                if (SystemClock.setCurrentTimeMillis(when)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String[] subDataString(String str) {
        try {
            // The "20" prefix limits years to 2000–2099. Input shorter than 12 characters throws
            // inside substring and yields null.
            str = "20" + str;
            String[] res = new String[3];
            res[0] = str.substring(0, 4);
            res[1] = str.substring(4, 8);
            res[2] = str.substring(8, 14);
            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
