/*
 * Stand-in for the terminal's built-in dial-up modem (a device, not served by any registry).
 * The "telephone line" behind every number is a TCP connection to the switch stand-in on
 * 127.0.0.1:${stub.modem.port}. A frame handed to the modem goes out as SocketHelper sends it
 * ([int32 big-endian length][frame]); the switch's reply ([2- or 4-byte length][TPDU][ISO]) comes
 * back as the frame alone, the way a synchronous modem delivers it. Each frame uses its own
 * connection, as the switch answers one request per connection.
 */
package stubs.modem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class Modem {

    public enum Status { IDLE, DIALING, CONNECTED }

    private static final int CONNECT_TIMEOUT = 2000;
    private static Modem instance;

    private volatile Status status = Status.IDLE;
    private Socket line;
    private boolean lineUsed;
    private int call;

    public static synchronized Modem getInstance() {
        if (instance == null)
            instance = new Modem();
        return instance;
    }

    /** Starts dialling the numbers in turn; the first that answers brings the line up. */
    public synchronized void dial(final List<String> numbers) {
        if (status != Status.IDLE)
            return;
        status = Status.DIALING;
        final int thisCall = ++call;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String number : numbers) {
                    if (number == null || number.trim().isEmpty())
                        continue;
                    try {
                        Socket socket = connect();
                        synchronized (Modem.this) {
                            if (thisCall != call) {
                                socket.close();
                                return;
                            }
                            line = socket;
                            lineUsed = false;
                            status = Status.CONNECTED;
                            return;
                        }
                    } catch (IOException e) {
                        // no answer on this number: try the next one
                    }
                }
                synchronized (Modem.this) {
                    if (thisCall == call)
                        status = Status.IDLE;
                }
            }
        }, "modem-dial").start();
    }

    public Status getStatus() {
        return status;
    }

    /** Sends one frame on the line and returns the frame that answers it. */
    public synchronized byte[] exchange(byte[] frame, int timeoutMs) throws IOException {
        if (status != Status.CONNECTED)
            throw new IOException("NO CARRIER");
        try {
            if (lineUsed) {
                line.close();
                line = connect();
            }
            lineUsed = true;
            line.setSoTimeout(timeoutMs);
            DataOutputStream out = new DataOutputStream(line.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(line.getInputStream());
            int length = in.readUnsignedShort();
            if (length == 0)
                length = in.readUnsignedShort();
            byte[] reply = new byte[length];
            in.readFully(reply);
            return reply;
        } catch (IOException e) {
            hangUp();
            throw e;
        }
    }

    public synchronized void hangUp() {
        call++;
        if (line != null) {
            try {
                line.close();
            } catch (IOException e) {
                // the line is dropped either way
            }
            line = null;
        }
        status = Status.IDLE;
    }

    private Socket connect() throws IOException {
        String port = System.getProperty("stub.modem.port");
        if (port == null)
            throw new IOException("NO DIALTONE");
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), CONNECT_TIMEOUT);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
