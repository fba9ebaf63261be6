package ir.dorrora.android.Service;

import ir.dorrora.android.Framework.AndroidHelper.SharedPreferenceHelper;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.SharedPrefrenceModel;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.IOException;
import java.util.Arrays;

import stubs.modem.Modem;

/**
 * Singleton over the terminal's dial-up modem, used by SocketHelper when no network is up and
 * dial-up is on. It dials the phone numbers of the dial-up setting in turn; the NII of the same
 * setting travels in the TPDU that IsoMessage puts in front of every message. A sent frame comes
 * back as the reply frame ([TPDU][ISO], no length), or null when the line fails.
 */
public class DialUpHelper {

    public enum ModemStatus {
        DisConect,
        Dialing,
        Conected
    }

    private static final int DIAL_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 25000;
    private static DialUpHelper _instance;

    public static synchronized DialUpHelper getInstance() {
        if (_instance == null)
            _instance = new DialUpHelper();
        return _instance;
    }

    private DialUpHelper() {
    }

    /**
     * Starts dialling when the modem is idle; it returns at once and the line comes up in the
     * background.
     */
    public void modemDial() {
        if (isConnected() != ModemStatus.DisConect)
            return;
        SharedPrefrenceModel setting = SharedPreferenceHelper.getInstance(MyApplication.getInstance().context).get();
        CustomLogger.get_Instance().Info("Controller", "DialUpHelper", "Action", "modemDial", "Message", "Dialing ...");
        Modem.getInstance().dial(Arrays.asList(setting.getFirstphoneNumber(), setting.getSecondphoneNumber(),
                setting.getThirdphoneNumber()));
    }

    public ModemStatus isConnected() {
        switch (Modem.getInstance().getStatus()) {
            case CONNECTED:
                return ModemStatus.Conected;
            case DIALING:
                return ModemStatus.Dialing;
            default:
                return ModemStatus.DisConect;
        }
    }

    /**
     * Dials when the modem is idle, then waits for the dial to end. True when the line is up.
     */
    public boolean isPrepareForSendData() {
        if (isConnected() == ModemStatus.DisConect)
            modemDial();
        long end = System.currentTimeMillis() + DIAL_TIMEOUT;
        while (isConnected() == ModemStatus.Dialing && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        boolean ready = isConnected() == ModemStatus.Conected;
        if (!ready)
            CustomLogger.get_Instance().Info("Controller", "DialUpHelper", "Action", "isPrepareForSendData", "Message", "Modem is not connected");
        return ready;
    }

    public byte[] Send(byte[] bytestosend) throws IOException {
        if (!isPrepareForSendData())
            return null;
        try {
            return Modem.getInstance().exchange(bytestosend, READ_TIMEOUT);
        } catch (IOException e) {
            CustomLogger.get_Instance().Error("DialUpHelper", "Send", e);
            return null;
        }
    }

    public void modemHangOff() {
        CustomLogger.get_Instance().Info("Controller", "DialUpHelper", "Action", "modemHangOff", "Message", "Hang off");
        Modem.getInstance().hangUp();
    }
}
