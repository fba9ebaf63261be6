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

    /**
     * For @After: Robolectric gives each test a new install (data folder) but keeps the app's static fields and
     * threads; drops what a new process would not have: the card reader threads (they would take the next test's
     * swipe; PaymentActivity's LockMagThread leaves the running one behind), the terminals' Payment singletons with
     * their flags (a daily report screen left open makes a swipe only close the reader), the open database of the
     * last install, the "left by exit" flag.
     */
    public static void newInstallNextTest() throws ReflectiveOperationException {
        if (MyApplication.getInstance() != null && MyApplication.getInstance().SDK != null)
            MyApplication.getInstance().SDK.getPayment().CloseMag();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith("ir.dorrora.android."))
                thread.interrupt();
        for (java.lang.reflect.Field singleton : new java.lang.reflect.Field[]{
                ir.dorrora.android.SDK.A920.Payment.class.getDeclaredField("_instance"),
                ir.dorrora.android.SDK.NewLand.Payment.class.getDeclaredField("instance")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        ir.dorrora.android.DataAccess.AbstractDAO.db = null;
        ir.dorrora.android.smartpos.BaseActivity.IsBackground = false;
    }

    /**
     * Taps an item of IdleActivity's drawer (opening its group first when it is closed), by their names (the drawer's rows
     * need no layout: IdleActivity need not be visible). A password dialog, if any, comes up next.
     */
    public static void drawer(android.app.Activity idle, String group, String item) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) idle.findViewById(
                ir.dorrora.android.smartpos.R.id.multiLevelMenu12)).getChildAt(0);
        if (drawerRow(list, item) < 0)
            list.performItemClick(null, drawerRow(list, group), 0);
        int row = drawerRow(list, item);
        if (row < 0)
            throw new AssertionError("no drawer row " + item);
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawerRow(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((ir.dorrora.android.Adapter.data.BaseItem) list.getAdapter().getItem(i)).getName()))
                return i;
        return -1;
    }

    /** Types into the password field of the dialog on top (IdleActivity's popup_login) and confirms it. */
    public static void typePassword(String password) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(ir.dorrora.android.smartpos.R.id.input_password)).setText(password);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** The supervisor's password of the day, as the support desk gives it ("0000" before a terminal id is set). */
    public static String supervisorPassword() {
        String terminalId = MyApplication.getInstance().posConfig.getTerminalId();
        if (terminalId == null || terminalId.isEmpty())
            return "0000";
        return new ir.dorrora.android.Framework.Helper.PinGeneratorHelper(java.util.Calendar.getInstance(), terminalId,
                ir.dorrora.android.Model.Enums.PosVersion.ResetPassword).GenerateOldPin();
    }

    /** Every text shown in the activity's window (messages included), once the main looper has run a second on. */
    public static String shownText(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StringBuilder out = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(android.view.View view, StringBuilder out) {
        if (view instanceof android.widget.TextView)
            out.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collectText(((android.view.ViewGroup) view).getChildAt(i), out);
    }

    /**
     * A purchase of CARD as PaymentActivity hands it to SaleController (the PIN block from the terminal's PED, as
     * PinActivity asks for it), without the screens; Main, or ThirdParty as ThirdPartyActivity's sale.
     */
    public static ir.dorrora.android.Model.Response purchase(long amount, ir.dorrora.android.Model.ApplicationType type) throws Exception {
        String pan = CARD.substring(0, CARD.indexOf('='));
        byte[] dataIn = new byte[16];
        System.arraycopy(pan.substring(pan.length() - 13, pan.length() - 1).getBytes(), 0, dataIn, 4, 12);
        typePin(PIN);
        byte[] pinBlock = ir.dorrora.android.SDK.A920.Helper.getObject.getIDals().getPed(com.pax.dal.entity.EPedType.INTERNAL)
                .getPinBlock((byte) 1, "4,4", dataIn, com.pax.dal.entity.EPinBlockMode.ISO9564_0, 20000);
        ir.dorrora.android.Model.CardInfo card = new ir.dorrora.android.Model.CardInfo();
        card.setCardNumber(pan);
        card.setTrack2(CARD);
        card.setPinBlock(ir.dorrora.android.Framework.Convertor.ConvertImpl.getInstance().bcdToStr(pinBlock));
        Request request = new Request();
        request.setSessionId(ir.dorrora.android.Framework.Helper.GuidHelper.getInstance().GenerateSession());
        request.setTransactionType(ir.dorrora.android.Model.TransactionType.Sale);
        request.setApplicationType(type);
        request.setAmount(amount);
        request.setCardInfo(card);
        return new ir.dorrora.android.Controller.SaleController(MyApplication.getInstance().context).DoWork(request);
    }

    /**
     * A Newland terminal's own system service (getSystemService("settingsManagerService")), answered by
     * the application and by every screen's context, as on the device.
     */
    public static void newlandSystem() {
        final android.newland.SettingsManager settings = new android.newland.SettingsManager();
        shadowOf(MyApplication.getInstance()).setSystemService("settingsManagerService", settings);
        MyApplication.getInstance().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(android.app.Activity activity, android.os.Bundle state) {
                ((org.robolectric.shadows.ShadowContextImpl) org.robolectric.shadow.api.Shadow.extract(activity.getBaseContext()))
                        .setSystemService("settingsManagerService", settings);
            }

            @Override
            public void onActivityCreated(android.app.Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityStarted(android.app.Activity activity) {
            }

            @Override
            public void onActivityResumed(android.app.Activity activity) {
            }

            @Override
            public void onActivityPaused(android.app.Activity activity) {
            }

            @Override
            public void onActivityStopped(android.app.Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle state) {
            }

            @Override
            public void onActivityDestroyed(android.app.Activity activity) {
            }
        });
    }

    /** readyTerminal, a running task, and the terminal's config downloaded (ConfigController answering 0). */
    public static void readyTerminalWithConfig() throws Exception {
        readyTerminal();
        runningTask();
        org.junit.Assert.assertEquals(0, new ir.dorrora.android.Controller.ConfigController(MyApplication.getInstance().context)
                .DoWork(new Request()).getResponseCode());
    }

    /**
     * pointAppAtServers and a running task, with the terminal's animations off (so the splash screen shows its
     * login form at once).
     */
    public static void pointAppAtServersWithAnimationsOff() throws IOException {
        pointAppAtServers();
        runningTask();
        android.animation.ValueAnimator.setDurationScale(0);
    }

    /** How many printouts the printer stand-in has written. */
    public static int printerFileCount() {
        File[] files = PRINTER.listFiles();
        return files == null ? 0 : files.length;
    }

    /** Builds (setup) the activity the intent starts, after checking the intent is there and names that class. */
    public static <T extends android.app.Activity> T startActivityFromIntent(Class<T> type, android.content.Intent intent) {
        org.junit.Assert.assertNotNull(intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, waiting up to the given milliseconds; null if none. */
    public static android.content.Intent waitForNextStartedActivity(android.app.Activity activity, long millis) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /**
     * The next activity of that class the app started (a background thread may start it); others it started go to
     * the started list, for later calls.
     */
    public static android.content.Intent takeStartedActivity(java.util.List<android.content.Intent> started,
                                                             Class<? extends android.app.Activity> type) throws Exception {
        android.content.Intent[] found = new android.content.Intent[1];
        org.junit.Assert.assertTrue(type.getSimpleName() + " started", waitFor(() -> {
            android.content.Intent next;
            while ((next = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null)
                started.add(next);
            for (android.content.Intent intent : started)
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started.remove(intent);
                    found[0] = intent;
                    return true;
                }
            return false;
        }, 15000));
        return found[0];
    }

    /** Card and PIN on the terminal: PinActivity → PaymentActivity, their results handed back to the caller's screen. */
    public static void payByCard(java.util.List<android.content.Intent> started, android.app.Activity caller, String track2, String pin) throws Exception {
        typePin(pin);
        swipe(track2);
        android.content.Intent toPin = takeStartedActivity(started, ir.dorrora.android.smartpos.PinActivity.class);
        ir.dorrora.android.smartpos.PinActivity pinActivity = org.robolectric.Robolectric.buildActivity(ir.dorrora.android.smartpos.PinActivity.class, toPin).setup().get();
        android.content.Intent toPayment = takeStartedActivity(started, ir.dorrora.android.smartpos.PaymentActivity.class);
        ir.dorrora.android.smartpos.PaymentActivity payment = org.robolectric.Robolectric.buildActivity(ir.dorrora.android.smartpos.PaymentActivity.class, toPayment).setup().get();
        org.junit.Assert.assertTrue(waitFor(payment::isFinishing, 15000));
        shadowOf(pinActivity).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        org.junit.Assert.assertTrue(pinActivity.isFinishing());
        shadowOf(caller).receiveResult(toPin, shadowOf(pinActivity).getResultCode(), shadowOf(pinActivity).getResultIntent());
        org.junit.Assert.assertTrue(caller.isFinishing());
    }

    /** The receipt screen the payment opened, run until it has printed and closed. */
    public static void printReceipt(java.util.List<android.content.Intent> started) throws Exception {
        ir.dorrora.android.smartpos.PrintActivity print = org.robolectric.Robolectric.buildActivity(ir.dorrora.android.smartpos.PrintActivity.class,
                takeStartedActivity(started, ir.dorrora.android.smartpos.PrintActivity.class)).setup().get();
        org.junit.Assert.assertTrue(waitFor(print::isFinishing, 15000));
    }

    /** PIN → payment → the PrintActivity it ends in. */
    public static ir.dorrora.android.smartpos.PrintActivity payWithPinUntilReceipt(android.content.Intent toPin) throws Exception {
        ir.dorrora.android.smartpos.PinActivity pin = startActivityFromIntent(ir.dorrora.android.smartpos.PinActivity.class, toPin);
        ir.dorrora.android.smartpos.PaymentActivity payment = startActivityFromIntent(ir.dorrora.android.smartpos.PaymentActivity.class,
                waitForNextStartedActivity(pin, 5000));
        return startActivityFromIntent(ir.dorrora.android.smartpos.PrintActivity.class, waitForNextStartedActivity(payment, 20000));
    }

    /** The item of the Dashboard's menu named by dashboard_menu_item_name[index]. */
    public static android.view.View dashboardMenuItem(ir.dorrora.android.smartpos.DashboardActivity dashboard, int index) {
        String name = dashboard.getResources().getStringArray(ir.dorrora.android.smartpos.R.array.dashboard_menu_item_name)[index];
        androidx.recyclerview.widget.RecyclerView menu = dashboard.findViewById(ir.dorrora.android.smartpos.R.id.recycler);
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 800);
        for (int i = 0; i < menu.getChildCount(); i++) {
            android.widget.TextView text = menu.getChildAt(i).findViewById(ir.dorrora.android.smartpos.R.id.recyclerItemText);
            if (text.getText().toString().equals(name))
                return menu.getChildAt(i);
        }
        throw new AssertionError("no menu item " + name);
    }

    /** The row of the charge list (of the operator the screen picked) whose amount reads amount. */
    public static android.view.View chargeListRow(ir.dorrora.android.smartpos.ChargeOperatorActivity operator, String amount) throws Exception {
        androidx.recyclerview.widget.RecyclerView[] list = new androidx.recyclerview.widget.RecyclerView[1];
        org.junit.Assert.assertTrue(waitFor(() -> (list[0] = operator.findViewById(ir.dorrora.android.smartpos.R.id.Id_charge_recyclerview)) != null, 2000));
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 800);
        for (int i = 0; i < list[0].getChildCount(); i++)
            if (showsText(list[0].getChildAt(i), amount))
                return list[0].getChildAt(i);
        throw new AssertionError("no charge of " + amount);
    }

    /** Whether a TextView under the view shows the text. */
    public static boolean showsText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (showsText(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The key of the on-screen number keyboard that types the digit; null if none. */
    public static android.view.View numberKeyboardKey(android.view.ViewGroup group, String digit) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.view.ViewGroup) {
                android.view.View found = numberKeyboardKey((android.view.ViewGroup) child, digit);
                if (found != null)
                    return found;
            } else if ("number_button".equals(child.getTag()) && digit.equals(((android.widget.TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Starts the services the app asked for, as Android does. */
    public static void runStartedServices() throws Exception {
        android.content.Intent intent;
        while ((intent = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
