package ir.dorrora.android.SDK.A920;

import com.pax.dal.IComm;
import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.UartParam;
import com.pax.dal.exceptions.CommException;

import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.SDK.A920.Helper.getObject;

/**
 * Singleton over the UART that links the terminal to the external pin pad (A80). Link errors are
 * printed and logged, never thrown: recv then returns null, the same as no data.
 */
public class UartConnect {

    private static UartConnect _instance;
    private IComm comm;

    public static UartConnect getInstance() {
        if (_instance == null)
            _instance = new UartConnect();
        return _instance;
    }

    private UartConnect() {
        UartParam uartParam = new UartParam();
        uartParam.setPort(EUartPort.PINPAD);
        uartParam.setAttr("115200,8,n,1");
        comm = getObject.getIDals().getCommManager().getUartComm(uartParam);
        try {
            comm.connect();
        } catch (CommException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "connect", e);
        }
    }

    public void send(byte[] data) {
        try {
            comm.send(data);
        } catch (CommException e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "send", e);
        }
    }

    /**
     * Up to len bytes, waiting at most the receive timeout. Returns null when nothing arrived.
     */
    public byte[] recv(int len) {
        try {
            byte[] data = comm.recv(len);
            if (data != null && data.length > 0)
                return data;
        } catch (CommException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Timeout of each recv, in ms.
     */
    public void setRecvTimeout(int timeoutMs) {
        try {
            comm.setRecvTimeout(timeoutMs);
        } catch (CommException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops whatever was received and not read yet.
     */
    public void reset() {
        try {
            comm.reset();
        } catch (CommException e) {
            e.printStackTrace();
        }
    }
}
