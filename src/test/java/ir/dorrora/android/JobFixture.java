package ir.dorrora.android;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import ir.dorrora.android.Controller.KeySecurityController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.smartpos.MyApplication;
import stubs.switchserver.PaymentSwitch;
import stubs.web.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/** Preconditions of the job tests: the stand-in servers up, the app pointed at them, keys downloaded. */
public final class JobFixture {
    public static final String TERMINAL_ID = "12345678";
    public static final String CARD = "6037991234567890=29121010000000000000";
    public static final String PIN = "1234";
    public static final File PRINTER = new File("target/printer");

    public static int switchPort;
    public static int webPort;

    static {
        System.setProperty("stub.print.dir", PRINTER.getAbsolutePath());
    }

    private JobFixture() {
    }

    /** Starts both servers once a JVM. */
    public static synchronized void startServers() throws IOException {
        if (switchPort == 0) {
            switchPort = freePort();
            PaymentSwitch.start(switchPort);
            webPort = freePort();
            WebServiceStub.start(webPort, new File(WebServiceStub.DEFAULT_DATA));
        }
    }

    /** The app's own IP settings (IpSettingFragment's store) and terminal id, pointing at the stand-ins. */
    public static void pointAppAtServers() throws IOException {
        startServers();
        PosConfig posConfig = new PosConfig();
        posConfig.setTerminalId(TERMINAL_ID);
        posConfig.setIpSwitch("127.0.0.1");
        posConfig.setPortSwitch(String.valueOf(switchPort));
        posConfig.setIpConfig("127.0.0.1");
        posConfig.setPortConfig(String.valueOf(webPort));
        new TerminalConfigController(MyApplication.getInstance().context).Insert(posConfig);
        MyApplication.getInstance().HostName = "http://127.0.0.1:" + webPort + "/";
    }

    /** Servers, settings and the 0700 100007 key download, as a set-up terminal has them. */
    public static void readyTerminal() throws Exception {
        pointAppAtServers();
        if (new KeySecurityController(MyApplication.getInstance().context).DoWork(new Request()).getResponseCode() != 0)
            throw new IllegalStateException("key download failed");
    }

    public static void swipe(String track2) {
        System.setProperty("stub.track2", track2);
    }

    public static void typePin(String pin) {
        System.setProperty("stub.pin", pin);
    }

    /** Runs the main looper until the condition holds, for up to the given milliseconds. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** A device always has a running task; BaseActivity.FullScreencall reads its top activity. */
    public static void runningTask() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(MyApplication.getInstance(), ir.dorrora.android.smartpos.IdleActivity.class);
        shadowOf((android.app.ActivityManager) MyApplication.getInstance().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
