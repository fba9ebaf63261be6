package ir.dorrora.android.jobs;

import android.content.Intent;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.smartpos.ChargeOperatorActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.PrintSepidzReceipt;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.ThirdPartyActivity;
import stubs.switchserver.PaymentSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: other programs on the terminal talk JSON to WBServer on port 1372. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketJobTest {
    private static final String PAN = "6037991234567890";
    private final List<Intent> started = new ArrayList<>();
    private Client client;
    private FileChannel portTurn;

    @Before
    public void setUp() throws Exception {
        // port 1372 is fixed in the app: test runs in other JVMs on this machine wait their turn for it
        portTurn = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "smartpos-wbserver-1372.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portTurn.lock();
        JobFixture.readyTerminalWithConfig();
        // the websocket setting is on (EnableWebSocketFragment keeps it so): the idle screen starts the server
        MyApplication.getInstance().getSharedPreferences("WebSocketStatus", 0).edit()
                .putString("WebSocketStatus", IBussines.WebSocketStatus.Active.toString()).commit();
        MyApplication.getInstance().webSocketStatus = IBussines.WebSocketStatus.Active;
        Robolectric.buildActivity(IdleActivity.class).setup();
        client = connect();
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (client != null)
                client.closeBlocking();
            if (MyApplication.getInstance().server != null)
                MyApplication.getInstance().server.stop(1000);
        } finally {
            if (portTurn != null)
                portTurn.close();
        }
    }

    @Test
    public void saleIsForwardedToThirdPartyAndAnswered() throws Exception {
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();

        JSONObject reply = sale("120000", true);
        assertEquals("00", reply.getString("RS"));
        assertEquals("0", reply.getString("RC"));
        assertEquals(JobFixture.TERMINAL_ID, reply.getString("TN"));
        assertTrue(reply.getString("CN"), reply.getString("CN").matches("603799-[a-z*]{6}-7890"));
        assertEquals(120000, Double.parseDouble(reply.getString("AM")), 0);
        assertEquals(0, new TransactionController(MyApplication.getInstance().context).GetTransactionsByRefNum(reply.getString("SN")).getSwitchResponseCode());
        assertEquals(balance - 120000, PaymentSwitch.balance(PAN));
        assertEquals(printed + 1, JobFixture.printerFileCount());
    }

    @Test
    public void chargeCancelledOnTheOperatorScreenIsAnsweredAsFailed() throws Exception {
        client.send("{\"RequestType\":\"ChargePin\",\"AppID\":\"1\"}");
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, JobFixture.takeStartedActivity(started, ThirdPartyActivity.class)).setup().get();
        Intent toOperator = JobFixture.takeStartedActivity(started, ChargeOperatorActivity.class);
        ChargeOperatorActivity operator = Robolectric.buildActivity(ChargeOperatorActivity.class, toOperator).setup().get();
        operator.findViewById(R.id.btn_back).performClick();
        shadowOf(caller).receiveResult(toOperator, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());

        JSONObject reply = new JSONObject(reply());
        assertEquals("01", reply.getString("RS"));
        assertEquals(caller.getString(R.string.RspCode_118), reply.getString("GI"));
    }

    @Test
    public void malformedRequestGetsTheErrorReply() throws Exception {
        client.send("{\"RequestType\":\"Sale\"}");
        assertTrue(reply().startsWith("{\"ER\":\""));
        assertTrue(reply().startsWith("{\"error\":\""));
        assertNull(shadowOf(MyApplication.getInstance()).getNextStartedActivity());
    }

    @Test
    public void merchantInfoAndPaperAreAnsweredWithoutACard() throws Exception {
        client.send("{\"RequestType\":\"getMerchantInfo\"}");
        assertEquals(JobFixture.TERMINAL_ID, new JSONObject(reply()).getString("TN"));

        client.send("{\"RequestType\":\"checkPaper\"}");
        assertEquals("0", new JSONObject(reply()).getString("CP"));
        System.setProperty("stub.printer.paper", "out");
        try {
            client.send("{\"RequestType\":\"checkPaper\"}");
            assertEquals("-1", new JSONObject(reply()).getString("CP"));
        } finally {
            System.clearProperty("stub.printer.paper");
        }
    }

    @Test
    public void textAndBitmapArePrinted() throws Exception {
        int printed = JobFixture.printerFileCount();
        client.send("{\"RequestType\":\"PrintString\",\"AppID\":\"1\",\"Text\":\"Table 4\"}");
        assertEquals("00", new JSONObject(reply()).getString("RS"));
        assertEquals(printed + 1, JobFixture.printerFileCount());

        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        client.send(new JSONObject().put("RequestType", "PrintBitmap").put("AppID", "1")
                .put("Bitmap", Base64.getEncoder().encodeToString(png.toByteArray())).toString());
        assertEquals("00", new JSONObject(reply()).getString("RS"));
        assertEquals(printed + 2, JobFixture.printerFileCount());
    }

    @Test
    public void receiptBitMapIsPrintedBySepidzReceipt() throws Exception {
        int printed = JobFixture.printerFileCount();
        client.send("{\"RequestType\":\"receiptBitMap\",\"invoice\":{\"num\":12,\"sumPrice\":50000,\"price\":50000,"
                + "\"invoiceDetail\":[{\"name\":\"tea\",\"qty\":2,\"sumUnitPrice\":50000}]}}");
        assertEquals("چاپ رسید", new JSONObject(reply()).getString("GI"));
        PrintSepidzReceipt receipt = Robolectric.buildActivity(PrintSepidzReceipt.class, JobFixture.takeStartedActivity(started, PrintSepidzReceipt.class)).setup().get();
        assertTrue(receipt.isFinishing());
        assertTrue(JobFixture.waitFor(() -> JobFixture.printerFileCount() > printed, 10000));
    }

    @Test
    public void programVerifiesOneSaleAndReversesAnother() throws Exception {
        // settlement sender: the calling program (SendSettTypeFragment keeps it so)
        MyApplication.getInstance().getSharedPreferences("sendSettType", 0).edit()
                .putString("sendSettType", IBussines.SendSettType.ByThirdParty.toString()).commit();
        MyApplication.getInstance().sendSettType = IBussines.SendSettType.ByThirdParty;
        long balance = PaymentSwitch.balance(PAN);
        int printed = JobFixture.printerFileCount();

        String verified = sale("120000", false).getString("SN");
        assertEquals(printed, JobFixture.printerFileCount());
        client.send("{\"RequestType\":\"VerifyTransaction\",\"AppID\":\"1\",\"RefNum\":\"" + verified + "\"}");
        JSONObject reply = new JSONObject(reply());
        assertEquals("0", reply.getString("RC"));
        assertEquals(printed + 1, JobFixture.printerFileCount());
        assertEquals(0, new SettellmentController(MyApplication.getInstance().context).GetCount());
        assertEquals(0, new ReversalController(MyApplication.getInstance().context).GetCount());

        String reversed = sale("30000", false).getString("SN");
        assertEquals(balance - 150000, PaymentSwitch.balance(PAN));
        client.send("{\"RequestType\":\"ReverseTransaction\",\"AppID\":\"1\",\"RefNum\":\"" + reversed + "\"}");
        reply = new JSONObject(reply());
        assertEquals("00", reply.getString("RS"));
        assertEquals(balance - 120000, PaymentSwitch.balance(PAN));
        assertEquals(0, new ReversalController(MyApplication.getInstance().context).GetCount());
    }

    @Test
    public void checkerJobStartsTheServerAgainWhenItIsDown() throws Exception {
        MyApplication.getInstance().server.stop(1000);
        assertTrue(JobFixture.waitFor(() -> MyApplication.getInstance().webSocketConnectivityStatus.equals("closed"), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApplication.getInstance().SettelAndReversTimer));
        client = connect();
        client.send("{\"RequestType\":\"getMerchantInfo\"}");
        assertEquals(JobFixture.TERMINAL_ID, new JSONObject(reply()).getString("TN"));
    }

    /** A Sale request from the program, paid with card and PIN on the terminal; the reply. */
    private JSONObject sale(String amount, boolean receipt) throws Exception {
        client.send("{\"RequestType\":\"Sale\",\"AM\":\"" + amount + "\",\"SC\":\"\"}");
        ThirdPartyActivity caller = Robolectric.buildActivity(ThirdPartyActivity.class, JobFixture.takeStartedActivity(started, ThirdPartyActivity.class)).setup().get();
        JobFixture.payByCard(started, caller, JobFixture.CARD, JobFixture.PIN);
        if (receipt) {
            JobFixture.printReceipt(started);
        }
        return new JSONObject(reply());
    }

    private String reply() throws Exception {
        String[] reply = new String[1];
        assertTrue("reply", JobFixture.waitFor(() -> (reply[0] = client.replies.poll()) != null, 15000));
        return reply[0];
    }

    /** A program on the terminal connecting to the app's server. */
    private static Client connect() throws Exception {
        for (int i = 0; i < 50; i++) {
            Client client = new Client();
            if (client.connectBlocking(1, TimeUnit.SECONDS))
                return client;
            Thread.sleep(100);
        }
        throw new AssertionError("WBServer not listening on 1372");
    }

    static class Client extends WebSocketClient {
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

        Client() {
            super(URI.create("ws://127.0.0.1:1372"));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            replies.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
