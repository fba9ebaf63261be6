/*
 * Tests setting up a terminal through the home screen's drawer, driving each settings item with a
 * password and then checking what it stored. Each test builds a resumed IdleActivity, opens a
 * settings item, and then either fills and accepts the dialog form or waits for the screen's
 * snackbar text. The effects are read back from TerminalConfigController, the shared preferences,
 * InternalStorage, the device manager's out-of-service state, and the transaction, reversal and
 * settlement counts. Both servers are started before every test, and the private helpers hold the
 * screen and message handling.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.dorrora.android.Controller.AuthenticationController;
import ir.dorrora.android.Controller.ConfigController;
import ir.dorrora.android.Controller.KeySecurityController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.OutOfServiceType;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new terminal set up from the drawer's settings group (supervisor password) against the
 * switch and config stand-ins: IP settings, terminal id, key download, configuration download.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalSetupJobTest {

    private static final String KEYS = "دریافت کلید", CONFIGURATION = "دریافت پیکربندی",
            IP_SETTING = "تنظیمات IP", SET_TERMINAL = "تعریف شماره پایانه";

    private MyApplication app;

    @Before
    public void servers() throws Exception {
        // The servers are started before the app instance is read, so that the fixture's ports are
        // known by the time any test types or inserts them.
        JobFixture.startServers();
        JobFixture.runningTask();
        app = MyApplication.getInstance();
        // the content host is not part of these jobs; it must not be the address the code names
        app.HostName = "http://127.0.0.1:" + JobFixture.webPort + "/";
    }

    @Test
    public void ipSettingsAreSavedAndUsedByTheNextMessage() throws Exception {
        IdleActivity idle = idleScreen();
        openSettingsItem(idle, IP_SETTING, JobFixture.supervisorPassword());   // no terminal id yet: "0000"
        View form = shownFragmentView(idle);
        type(form, R.id.ipSwitch_ed, "127.0.0.1");
        type(form, R.id.portSwitch_ed, String.valueOf(JobFixture.switchPort));
        type(form, R.id.ipConfig_ed, "127.0.0.1");
        type(form, R.id.portConfig_ed, String.valueOf(JobFixture.webPort));
        type(form, R.id.hostName_ed, "http://127.0.0.1:" + JobFixture.webPort);
        form.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(idle.getString(R.string.alert_prosess_isSuccess), lastMessage(idle));
        PosConfig stored = new TerminalConfigController(app.context).GetPosConfig(app.switchType, app.networkType);
        assertEquals(String.valueOf(JobFixture.switchPort), stored.getPortSwitch());
        assertEquals(String.valueOf(JobFixture.webPort), stored.getPortConfig());
        assertEquals("http://127.0.0.1:" + JobFixture.webPort + "/",
                idle.getSharedPreferences("config", 0).getString("HostName", null));

        // the next messages go where the settings point: the switch answers the key download,
        // the config service the configuration
        setTerminalId(JobFixture.TERMINAL_ID);
        assertEquals(0, new KeySecurityController(app.context).DoWork(new Request()).getResponseCode());
        // getConfig reports its outcome as a map keyed by success; printing the map in the message
        // shows the exception whenever the key false is present instead.
        Map<Boolean, Exception> config = new TerminalConfigController(app.context).getConfig();
        assertTrue(String.valueOf(config), config.containsKey(true));
    }

    @Test
    public void terminalIdIsZeroPaddedAndTheTerminalWaitsForKeys() throws Exception {
        IdleActivity idle = idleScreen();
        openSettingsItem(idle, SET_TERMINAL, JobFixture.supervisorPassword());
        View form = shownFragmentView(idle);
        type(form, R.id.terminal_ed, "1234");
        form.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(idle.getString(R.string.alert_prosess_isSuccess), lastMessage(idle));
        // The four typed digits are left-padded with zeros to eight characters, both in the stored
        // row and in the app's in-memory posConfig.
        assertEquals("00001234", new TerminalConfigController(app.context)
                .GetPosConfig(app.switchType, app.networkType).getTerminalId());
        assertEquals("00001234", app.posConfig.getTerminalId());
        // A new terminal id puts the terminal out of service with the ChangeTerminal reason until
        // keys are downloaded.
        assertTrue(app.deviceManager.getIsOutOfService());
        assertEquals(OutOfServiceType.ChangeTerminal.getValue(), app.deviceManager.getRspCodeId());
    }

    @Test
    public void keyDownloadWritesTheWorkingKeysAndClearsTheTerminal() throws Exception {
        JobFixture.readyTerminal();
        assertEquals(0, new ConfigController(app.context).DoWork(new Request()).getResponseCode());
        assertEquals(0, JobFixture.purchase(10000, ApplicationType.Main).getResponseCode());
        // With the third party as settlement sender, the main purchase leaves one settlement row
        // and the unverified third-party purchase leaves one reversal row, so two transactions,
        // one reversal and one settlement are counted below.
        app.sendSettType = IBussines.SendSettType.ByThirdParty;   // a third party's sale awaits its verify: reversal kept
        app.SDK.getPayment().setThirdPartyRequestId("");
        assertEquals(0, JobFixture.purchase(5000, ApplicationType.ThirdParty).getResponseCode());
        // Changing the merchant password here means the later login with "0000" depends on the key
        // download having reset it.
        new AuthenticationController(app.context).ChangePassword("2580", true);
        assertEquals(2, count(new TransactionController(app.context).SelectAll()));
        assertEquals(1, new ReversalController(app.context).GetCount());
        assertEquals(1, new SettellmentController(app.context).GetCount());

        IdleActivity idle = idleScreen();
        openSettingsItem(idle, KEYS, JobFixture.supervisorPassword());
        // After the download the terminal waits for configuration, and every stored transaction,
        // reversal and settlement is gone.
        assertEquals(idle.getString(R.string.alert_prosess_isSuccess), awaitMessage(idle, R.string.alert_prosess_isSuccess));
        assertEquals(OutOfServiceType.Configuriton.getValue(), app.deviceManager.getRspCodeId());
        assertEquals(0, count(new TransactionController(app.context).SelectAll()));
        assertEquals(0, new ReversalController(app.context).GetCount());
        assertEquals(0, new SettellmentController(app.context).GetCount());
        new AuthenticationController(app.context).IsLoginForMerchant("0000");
        // the switch issued new keys: the next purchase's MAC and PIN block are checked with them
        Response next = JobFixture.purchase(20000, ApplicationType.Main);
        assertEquals(next.getResponseDescription(), 0, next.getResponseCode());
    }

    @Test
    public void keyDownloadAgainstAStoppedSwitchEndsInTheAppsMessage() throws Exception {
        // The app is pointed at the servers first, and then only the switch port is replaced with
        // one where nothing listens.
        JobFixture.pointAppAtServers();
        PosConfig closed = new PosConfig();
        closed.setTerminalId(JobFixture.TERMINAL_ID);
        closed.setPortSwitch(String.valueOf(closedPort()));
        new TerminalConfigController(app.context).Insert(closed);

        IdleActivity idle = idleScreen();
        openSettingsItem(idle, KEYS, JobFixture.supervisorPassword());
        assertEquals(idle.getString(R.string.alert_prosess_isfailed), awaitMessage(idle, R.string.alert_prosess_isfailed));
        // The failed download leaves ChangeTerminal as the out-of-service reason, and the activity
        // stays open so the failure message can be seen.
        assertEquals(OutOfServiceType.ChangeTerminal.getValue(), app.deviceManager.getRspCodeId());
        assertFalse(idle.isFinishing());
    }

    @Test
    public void configurationDownloadStoresTerminalInfoChargesAndTopups() throws Exception {
        JobFixture.readyTerminal();
        IdleActivity idle = idleScreen();
        openSettingsItem(idle, KEYS, JobFixture.supervisorPassword());
        awaitMessage(idle, R.string.alert_prosess_isSuccess);
        // The key download has to succeed first, because the configuration item is only reached
        // with the merchant password that the download set.
        assertEquals(OutOfServiceType.Configuriton.getValue(), app.deviceManager.getRspCodeId());

        openSettingsItem(idle, CONFIGURATION, "0000");   // the merchant password the key download set
        // The terminal is polled for up to 20 seconds until the configuration download takes it
        // back into service.
        assertTrue(JobFixture.waitFor(() -> !app.deviceManager.getIsOutOfService(), 20000));
        assertEquals(idle.getString(R.string.alert_prosess_isSuccess), awaitMessage(idle, R.string.alert_prosess_isSuccess));
        TerminalConfigController store = new TerminalConfigController(app.context);
        TerminalInfoModel info = store.GetTerminalInfo();
        // The expected name is the literal with the Persian form of yeh swapped for the Arabic
        // form, unlike the web-service test, which expects the literal unchanged.
        assertEquals("فروشگاه نمونه".replace('ی', 'ي'), info.getMerchantName());
        // The idle screen's terminal name label is updated asynchronously, so it is polled for up
        // to 5 seconds.
        assertTrue(JobFixture.waitFor(() -> info.getMerchantName().equals(((TextView) idle.findViewById(R.id.tvTerminalName)).getText().toString()), 5000));
        List<String> groups = new ArrayList<>();
        for (ChargeGroupModel g : store.GetChargeGroupModel()) {
            // Each group is flattened as type:groupId:englishTitle, followed by chargeId=amount
            // for each of its charges, in the order the store returns them.
            StringBuilder s = new StringBuilder(g.getChargeType() + ":" + g.getChargeGroupID() + ":" + g.getTitleEn());
            for (ir.dorrora.android.Model.TerminalConfigModel.ChargeModel c : g.getCharges())
                s.append(" ").append(c.getChargeID()).append("=").append(c.getAmount());
            groups.add(s.toString());
        }
        // Read back, this string means two type-0 groups (mci with charges 11 and 12, irancell
        // with charge 21) and one type-1 Irancell group with charge 31 at 50000.
        assertEquals("[0:1:mci 11=10000 12=20000, 0:2:irancell 21=10000, 1:3:Irancell 31=50000]", groups.toString());
    }

    @Test
    public void configurationWebServiceStoresWhatTheServiceSends() throws Exception {
        JobFixture.pointAppAtServers();
        Map<Boolean, Exception> result = new TerminalConfigController(app.context).getConfig();

        assertTrue(String.valueOf(result.values()), result.containsKey(true));
        TerminalConfigController store = new TerminalConfigController(app.context);
        assertEquals("فروشگاه نمونه", store.GetTerminalInfo().getMerchantName());
        // Four charge groups come from this path, against the three the switch-driven
        // configuration produced above.
        assertEquals(4, store.GetChargeGroupModel().size());
        assertEquals("فروشگاه نمونه", InternalStorage.readObject(app.context, "MerchantName"));
    }

    @Test
    public void sep2MerchantNameAndPhoneAreTypedAndKept() throws Exception {
        // With the Sep2 switch type, the configuration item opens a form for the merchant's name
        // and phone instead of downloading; these are kept in InternalStorage and the terminal
        // stays in service.
        app.switchType = IBussines.SwitchType.Sep2;
        IdleActivity idle = idleScreen();
        openSettingsItem(idle, CONFIGURATION, "0000");
        View form = shownFragmentView(idle);
        type(form, R.id.merchantName_ed, "فروشگاه دوم");
        type(form, R.id.merchantPhone_ed, "02122222222");
        form.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(idle.getString(R.string.alert_prosess_isSuccess), lastMessage(idle));
        assertEquals("فروشگاه دوم", InternalStorage.readObject(app.context, "MerchantName"));
        assertEquals("02122222222", InternalStorage.readObject(app.context, "MerchantPhonNumber"));
        assertFalse(app.deviceManager.getIsOutOfService());
    }

    // ---- the screens as the user works them

    /**
     * The home screen, resumed; not laid out, as Robolectric's getIdentifier does not take the drawer
     * icons' "@drawable/…" names (see PurchaseJobTest).
     */
    private static IdleActivity idleScreen() {
        // The activity is driven through create, start, postCreate and resume so that its drawer
        // and resume-time work are in place before it is used.
        return Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume().get();
    }

    /**
     * Drawer: settings group, then its item; the password dialog (the merchant's for the configuration,
     * the supervisor's for the others); then the item's screen.
     */
    private static void openSettingsItem(IdleActivity idle, String item, String password) {
        // The drawer helper opens the settings group and then the named item, and the password is
        // typed into the dialog that follows.
        JobFixture.drawer(idle, "تنظیمات", item);
        JobFixture.typePassword(password);
    }

    /** The dialog the settings item opened (ConfigurationFragment hands over to it from its thread). */
    private static View shownFragmentView(Activity activity) throws Exception {
        // A one-element array lets the polling lambda hand the found fragment back out, since a
        // captured local must be effectively final.
        final DialogFragment[] shown = new DialogFragment[1];
        // The fragment is polled for up to 10 seconds until it exists under its tag and has its
        // view created.
        assertTrue(JobFixture.waitFor(() -> {
            shown[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_edit_name");
            return shown[0] != null && shown[0].getView() != null;
        }, 10000));
        return shown[0].getView();
    }

    /**
     * The text is set directly on the EditText, without key events.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Waits for the screen's message bar to show the expected text; returns the text last shown. */
    private static String awaitMessage(Activity activity, int expected) throws Exception {
        // The waitFor result is ignored, so on a timeout the caller's assertEquals reports the
        // text that was actually shown.
        JobFixture.waitFor(() -> activity.getString(expected).equals(lastMessage(activity)), 20000);
        return lastMessage(activity);
    }

    /** The text of the message bar last shown on the screen. */
    private static String lastMessage(Activity activity) {
        // Snackbar texts are gathered depth-first from the decor view, and the last one in
        // traversal order is returned; null is returned when no snackbar exists.
        List<String> texts = new ArrayList<>();
        collectMessages(activity.getWindow().getDecorView(), texts);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collectMessages(View view, List<String> texts) {
        // Only TextViews with the snackbar text id are collected, and every ViewGroup's children
        // are visited in index order.
        if (view.getId() == R.id.snackbar_text && view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectMessages(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void setTerminalId(String id) {
        // A PosConfig carrying only the terminal id is inserted, the same way the key-failure test
        // inserts one carrying only a port.
        PosConfig posConfig = new PosConfig();
        posConfig.setTerminalId(id);
        new TerminalConfigController(MyApplication.getInstance().context).Insert(posConfig);
    }

    private static int count(List<?> rows) {
        // A null list from SelectAll counts as zero rows.
        return rows == null ? 0 : rows.size();
    }

    private static int closedPort() throws Exception {
        // Binding port 0 takes a free port from the system, and closing the socket leaves that
        // number with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
