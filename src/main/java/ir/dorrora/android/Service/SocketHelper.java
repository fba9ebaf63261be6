/*
 * Sends a request frame to the switch host from the app's POS config and returns its reply. It
 * picks one of three paths by connectivity: a fresh TCP socket, the dial-up helper, or a fixed
 * two-byte reply. Send runs the socket exchange on an AsyncTask and blocks until it finishes,
 * while SendWithOutThread runs it on the calling thread. Each socket exchange opens a new socket
 * into the shared socket field, writes with sendBytes, reads with recivebytes and closes the
 * socket in a finally block. sendBytes and recivebytes use whatever socket the field holds, so
 * they only work after a connect has succeeded.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Network.CheckNetworkConnection;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutionException;

/**
 * getInstance hands out one shared instance, so the socket field is shared by both send paths and
 * by every SocketTask.
 */
public class SocketHelper {
    /**
     * Each exchange assigns a new Socket here before sendBytes and recivebytes read it.
     */
    private Socket socket;
    /**
     * Static monitor that SocketTask holds for its whole exchange, so background exchanges run one
     * at a time.
     */
    private static Object lockSocket = new Object();
    private static SocketHelper _instance;
    private static Object mutex = new Object();

    /**
     * Creates the instance lazily; synchronizing on the class keeps two first callers from
     * creating two instances.
     */
    public static synchronized SocketHelper getInstance() {
        if (_instance == null)
            _instance = new SocketHelper();
        return _instance;
    }

    private SocketHelper() {
    }

    /**
     * Returns the task's reply buffer when a network is available, or the dial-up helper's reply
     * when there is none but dial-up is on. With neither it returns {100, 254}, and it returns
     * null if waiting on the task is interrupted or the task throws.
     */
    public byte[] Send(byte[] bytestosend) throws IOException {
        byte[] recievedBytes = null;
        try {

            if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {

                // execute queues the task and get() blocks this thread until doInBackground
                // returns, turning the background exchange into a synchronous call.
                recievedBytes = new SocketTask().execute(bytestosend).get();

            } else if (MyApplication.getInstance().isDialUp) {
                return DialUpHelper.getInstance().Send(bytestosend);

            } else {

                CustomLogger.get_Instance().Info("Contoller", "SocketHelper", "Action", "Send", "Message",
                        "Connection is disconnect(Before transaction)...!");
                // Same two-byte value that SocketTask presets and returns when connecting fails,
                // so callers get one result for both cases.
                recievedBytes = new byte[]{(byte) 100, (byte) 254};
            }
        } catch (InterruptedException e) {
            CustomLogger.get_Instance().Error("SocketHelper", "Send", e);

        } catch (ExecutionException e) {
            CustomLogger.get_Instance().Error("SocketHelper", "Send", e);
        }

        return recievedBytes;
    }

    /**
     * Runs the exchange on the calling thread without taking lockSocket. Returns the reply or the
     * dial-up reply, and null when there is no connection or any step fails.
     */
    public byte[] SendWithOutThread(byte[] mByteToSend) throws IOException {

        try {

            // The empty branch is deliberate: with a network available, control falls through to
            // the socket exchange below.
            if (CheckNetworkConnection.isConnectionAvailable(MyApplication.getInstance().context)) {

            } else if (MyApplication.getInstance().isDialUp) {
                return DialUpHelper.getInstance().Send(mByteToSend);

            } else {
                CustomLogger.get_Instance().Info("Contoller", "SocketHelper", "Action", "SendWithOutThread", "Message",
                        "Connection is disconnect...!");
                return null;
            }
            try {
                socket = new Socket();
                // The port is stored as text and parsed here; a non-numeric value throws
                // NumberFormatException, which is caught below so the method returns null.
                InetSocketAddress myaddress = new InetSocketAddress(MyApplication.getInstance().posConfig.getIpSwitch(),
                        Integer.parseInt(MyApplication.getInstance().posConfig.getPortSwitch()));

                // As in SocketTask, reads wait at most 25000 ms.
                socket.connect(myaddress, MyApplication.getInstance().TimeOutSocket);
                socket.setSoTimeout(25000);

                CustomLogger.get_Instance().Info("Controller", "SocketHelper", "Action", "SendWithOutThread", "Message",
                        "Connect Successful ...!");
                sendBytes(mByteToSend);
                // The return happens inside try, and the finally block still closes the socket
                // before the caller gets the value.
                return recivebytes();

            } catch (Exception e) {
                CustomLogger.get_Instance().Error("Controller", "doInBackground_1", e);
                e.printStackTrace();
            } finally {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            CustomLogger.get_Instance().Error("SocketHelper", "Send", e);
        }

        return null;

    }

    /**
     * Takes the request bytes as its single parameter and returns the reply; doInBackground runs
     * on a worker thread.
     */
    class SocketTask extends AsyncTask<byte[], Void, byte[]> {

        @Override

        protected byte[] doInBackground(byte[]... mByteToSend) {

            // Held across connect, send, receive and close, so two tasks never interleave on the
            // shared socket field.
            synchronized (lockSocket) {
                // String.valueOf on a byte array logs its type and identity hash, not its
                // contents.
                Log.e(SocketHelper.getInstance().getClass().getSimpleName(), String.valueOf(mByteToSend[0]));
                long startTime = System.nanoTime();
                byte[] result = null;
                try {

                    socket = new Socket();
                    // Preset so that a failure while resolving or connecting, or an empty request,
                    // returns {100, 254}.
                    result = new byte[2];
                    result[0] = (byte) 100;
                    result[1] = (byte) 254;
                    InetSocketAddress myaddress = new InetSocketAddress(
                            MyApplication.getInstance().posConfig.getIpSwitch(),
                            Integer.parseInt(MyApplication.getInstance().posConfig.getPortSwitch()));

                    CustomLogger.get_Instance().Debug("SocketHelper/doInBackground_2 **-> IP SW is: " + MyApplication.getInstance().posConfig.getIpSwitch());
                    CustomLogger.get_Instance().Debug("SocketHelper/doInBackground_2 **-> PORT SW is: " + MyApplication.getInstance().posConfig.getPortSwitch());
                    CustomLogger.get_Instance().Debug("SocketHelper/doInBackground_2 **-> Socket Address is: " + myaddress);


                    socket.connect(myaddress, MyApplication.getInstance().TimeOutSocket);
                    socket.setSoTimeout(25000);
                    // An empty request only connects and then closes, keeping the preset value.
                    if (mByteToSend[0].length == 0) {
                    } else {
                        // once connected, a failed exchange yields no response instead of the error code
                        result = null;
                        System.gc();
                        CustomLogger.get_Instance().Debug("SocketHelper/doInBackground_2 **-> Connect Successful ...!");
                        sendBytes(mByteToSend[0]);
                        result = recivebytes();
                        Log.e("wifi-test", "wifi connected...");
                    }
                } catch (Exception e) {
                    Log.e("wifi-test", "connection fialed....");
                    CustomLogger.get_Instance().Error("Controller", "doInBackground_2", e);
                    // Reports the failure to the user through the message helper, using the
                    // application's stored context as the Activity.
                    Message.getInstance().showMessage2((Activity) MyApplication.getInstance().context,
                            Message.MessageType.error, "دستگاه مشکل ارتباطی دارد");

                    e.printStackTrace();
                } finally {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                long elapsed = System.nanoTime() - startTime;
                Log.e("time socket", elapsed + " milli sec ");
                return result;
            }
        }
    }

    /**
     * Reads up to two chunks into a 16 KB buffer: one read, then a second read only for the Sep2
     * switch type when the first read gave at most 2 bytes. For example, on Sep2 a first read of 2
     * bytes and a second of 150 leave j at 152. A read returning -1 adds nothing. The whole
     * 16384-byte array is returned with zeros after the received bytes, so the array does not
     * carry the reply length.
     */
    byte[] recivebytes() throws IOException {
        byte[] mByteToSend = null;
        byte[] output = new byte[1024 * 16];
        mByteToSend = new byte[1024 * 16];
        int j = 0;

        int i = socket.getInputStream().read(mByteToSend, 0, mByteToSend.length);
        if (i > 0) {
            System.arraycopy(mByteToSend, 0, output, 0, i);
            j = j + i;
        }
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2 && (j <= 2)) {
            i = socket.getInputStream().read(mByteToSend, 0, mByteToSend.length);
            if (i > 0) {
                System.arraycopy(mByteToSend, 0, output, j, i);
                j = j + i;
            }
        }
        // Logs each received byte as a character, up to j bytes.
        for (int ss = 0; ss < j; ss++) {
            if (ss == 400)
                Log.d("", "recivebytes: ");
            Log.e("sa", " " + (char) output[ss]);
        }

        return output;
    }

    void sendBytes(byte[] myByteArray) throws IOException {
        // Sends the whole array, so an empty array fails the start check in the overload below.
        sendBytes(myByteArray, 0, myByteArray.length);
    }

    /**
     * Rejects a negative length, and rejects a start outside the array even when len is 0. It then
     * writes len bytes from the array's beginning, after a 4-byte big-endian length from writeInt,
     * and flushes. For example, 3 bytes go out as 00 00 00 03 followed by the three bytes. When
     * len is 0 nothing is written, and the socket is left open for the caller to read and close.
     */
    void sendBytes(byte[] myByteArray, int start, int len) throws IOException {
        if (len < 0)
            throw new IllegalArgumentException("Negative length not allowed");
        if (start < 0 || start >= myByteArray.length)
            throw new IndexOutOfBoundsException("Out of bounds: " + start);
        OutputStream out = socket.getOutputStream();
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        DataInputStream dis = new DataInputStream(socket.getInputStream());

        // The buffered stream is the one actually written; flush pushes the prefix and body out
        // together.
        dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        if (len > 0) {
            String st = ConvertImpl.getInstance().bcdToStr(myByteArray);
            // length-prefixed frame
            dos.writeInt(len);
            dos.write(myByteArray, 0, len);
            dos.flush();
        }
    }
}
