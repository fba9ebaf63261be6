package ir.dorrora.android.jobs;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ir.dorrora.android.Controller.ConfigController;
import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.PosConfig;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background job (JobCreator → TransactionJob → ReversalService, SettelmentService)
 * sends the pending 0420 reversal and 0220 settlement to the switch stand-in; the row goes when the switch
 * answers, and stays for the next run when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndForwardJobTest {

    private static final String PAN = JobFixture.CARD.substring(0, 16);

    private MyApplication app;
    private ReversalController reversals;
    private SettellmentController settlements;

    /** A configured terminal with a settled-later purchase and a third party's purchase that was never verified. */
    @Before
    public void pendingReversalAndSettlement() throws Exception {
        JobFixture.runningTask();
        JobFixture.readyTerminal();
        app = MyApplication.getInstance();
        assertEquals(0, new ConfigController(app.context).DoWork(new Request()).getResponseCode());
        app.sendSettType = IBussines.SendSettType.ByThirdParty;   // settlement sender setting: the third party
        assertEquals(0, JobFixture.purchase(7000, ApplicationType.Main).getResponseCode());
        app.SDK.getPayment().setThirdPartyRequestId("");   // the third party sent no ResNum to verify it by
        assertEquals(0, JobFixture.purchase(3000, ApplicationType.ThirdParty).getResponseCode());
        reversals = new ReversalController(app.context);
        settlements = new SettellmentController(app.context);
        assertEquals(1, reversals.GetCount());
        assertEquals(1, settlements.GetCount());
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void theJobSendsBothAndTheSwitchAnswerRemovesThem() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume();

        runTheJob();

        assertEquals(0, reversals.GetCount());
        assertEquals(0, settlements.GetCount());
        assertEquals("the unverified purchase is given back", balance + 3000, PaymentSwitch.balance(PAN));
    }

    @Test
    public void withTheSwitchDownBothStayForTheNextRun() throws Exception {
        switchDown();
        Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume();

        runTheJob();

        assertEquals(1, reversals.GetCount());
        assertEquals("one try counted", 1, reversals.Select().getTryCount());
        assertEquals(1, settlements.GetCount());
    }

    /** A reversal a week old whose tries are used up is dropped on the next failed run: its age is counted in days, not weekdays. */
    @Test
    public void withTheSwitchDownAWeekOldReversalPastItsTriesIsDropped() throws Exception {
        switchDown();
        Map<String, String> row = new Hashtable<>();
        row.put("Date", new SimpleDateFormat("MMdd", Locale.US).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))));
        row.put("tryCount", String.valueOf(app.SettelAndReversTryCount + 1));
        assertEquals(1, new AbstractDAO(app.context).update("Reversal", row, "Id=" + reversals.Select().getId()));
        Robolectric.buildActivity(IdleActivity.class).create().start().postCreate(null).resume();

        runTheJob();

        assertEquals(0, reversals.GetCount());
        assertEquals(1, settlements.GetCount());
    }

    /** Points the app at a port where no switch listens. */
    private void switchDown() throws Exception {
        PosConfig down = new PosConfig();
        down.setTerminalId(JobFixture.TERMINAL_ID);
        down.setPortSwitch(String.valueOf(closedPort()));
        new TerminalConfigController(app.context).Insert(down);
    }

    /**
     * Runs the main looper for one period of the job, starts the services it asked for as Android does (under
     * Robolectric startService only records the intent) and waits until they have stopped themselves.
     */
    private void runTheJob() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.SettelAndReversTimer));
        List<Service> services = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
        }
        assertEquals("ReversalService and SettelmentService started", 2, services.size());
        for (Service service : services)
            assertTrue(JobFixture.waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000));
    }

    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
