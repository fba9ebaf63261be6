/*
 * Builds cached terminal details for PAX devices and exposes system controls for the date, beeps
 * and LAN. The first get_Instance call creates a TerminalInfo, marks the brand as PAX, and reads
 * the device's terminal-info map to fill in the serial and the model name. Beep delegates to
 * SysTester. openLan and isLanEnable each enable multipath and then fetch the LAN channel before
 * acting on it.
 */
package ir.dorrora.android.SDK.A920;

import android.util.Log;

import com.pax.dal.IChannel;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.EChannelType;
import com.pax.dal.entity.ETermInfoKey;
import com.pax.dal.exceptions.ChannelException;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.TerminalInfo;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.SDK.A920.Helper.SysTester;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.SDK.DeviceType;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Terminal implements IBussines.ITerminal {

    private static Terminal _instance;

    public static Terminal get_Instance() {
        if (_instance == null) {
            _instance = new Terminal();
            _instance._terminalInfo = new TerminalInfo();
            _instance._terminalInfo.setDeviceBrand(DeviceType.PAX);


            Map<String, String> _info = new HashMap<>();
            for (Map.Entry<ETermInfoKey, String> entry : getObject.getIDals().getSys().getTermInfo().entrySet()) {
                _info.put(entry.getKey().toString().toLowerCase(), entry.getValue().trim());
                // Only SN and MODEL are copied into TerminalInfo; every other key is skipped.
                switch (entry.getKey()) {
                    case SN:
                        _instance._terminalInfo.setDeviceSerial(entry.getValue());

                        break;
                    case MODEL:
                        _instance._terminalInfo.setDeviceName(entry.getValue().toLowerCase());
                        // The check is a substring match on the lower-cased model, so "A80" gives
                        // "a80" and sets the keyword flag, while "A920" does not.
                        if (entry.getValue().toLowerCase().contains("a80"))
                            _instance._terminalInfo.setHasKeyword(true);
                        break;
                }

            }


        }
        return _instance;
    }

    private TerminalInfo _terminalInfo;

    @Override
    public TerminalInfo getTermInfo() {
        return _terminalInfo;
    }

    private Terminal() {
    }

    @Override
    public void setDate(String format) throws ParseException {


        try {
            getObject.getIDals().getSys().setDate(format);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void Beep(TransactionStatus type) {

        if (type == TransactionStatus.Success) {

            // On success, two beeps of duration 100 play, first at level 0 and then at level 1.
            SysTester.getInstance().beep(EBeepMode.FREQUENCE_LEVEL_0, 100);
            SysTester.getInstance().beep(EBeepMode.FREQUENCE_LEVEL_1, 100);
        } else {

            // Every status other than Success gives a single beep of duration 500 at level 1.
            SysTester.getInstance().beep(EBeepMode.FREQUENCE_LEVEL_1, 500);
        }

    }

    @Override
    public void openLan(boolean enable) {

        // Multipath is enabled on every call before the LAN channel is requested.
        getObject.getIDals().getCommManager().enableMultiPath();
        IChannel IcommLan = getObject.getIDals().getCommManager().getChannel(EChannelType.LAN);

        try {

            if (enable) {
               IcommLan.enable();

            }
            else {
                 IcommLan.disable();
            }

        } catch (ChannelException e) {
            // Channel errors are printed and logged but not rethrown, so the caller cannot tell
            // whether the switch took effect.
            e.printStackTrace();
            CustomLogger.get_Instance().Error(e);
        }
    }

    @Override
    public boolean isLanEnable() {

        getObject.getIDals().getCommManager().enableMultiPath();
        IChannel IcommLan = getObject.getIDals().getCommManager().getChannel(EChannelType.LAN);

        // The enabled state is logged at error level and then queried again for the return value.
        Log.e(this.getClass().getSimpleName() , IcommLan.isEnabled()+"");

        return IcommLan.isEnabled();


    }
}
