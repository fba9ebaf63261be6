/*
 * Opens every activity declared in the app manifest, one parameterized run per class, named by
 * that class. Each run builds an Intent with a sale Request of 10000 plus the extras for that
 * screen. It sets the activity up and drains the main looper. A run fails only when a resource is
 * missing, inflation fails or a view has the wrong class, found anywhere in the cause chain. Other
 * failures are tolerated. JobFixture points the app at its servers before each run and prepares a
 * new install after it.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.InflateException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.InvoiceDetail;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.Response;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Each activity of the manifest opens, with the extras its caller gives, without a missing resource or view. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activitiesOfTheManifest() throws Exception {
        // The manifest path is relative, so the tests must run with the module directory as the
        // working directory.
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        List<Object[]> names = new ArrayList<>();
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            String name = ((Element) activities.item(i)).getAttribute("android:name");
            // A name starting with "." is relative to the manifest's package attribute, so
            // ".IdleActivity" becomes the package plus ".IdleActivity"; full names are kept as
            // they are.
            names.add(new Object[]{name.startsWith(".") ? manifest.getAttribute("package") + name : name});
        }
        return names;
    }

    /**
     * The fully qualified class name of the activity this run opens.
     */
    private final String activity;

    public ScreensInflateTest(String activity) {
        this.activity = activity;
    }

    @Before
    public void pointAtStandIns() throws Exception {
        JobFixture.pointAppAtServersWithAnimationsOff();
    }

    @After
    public void newInstallNextTime() throws Exception {
        JobFixture.newInstallNextTest();
    }

    @Test
    public void opensWithoutAMissingResourceOrView() throws Exception {
        try {
            // asSubclass throws a ClassCastException for a manifest class that is not an Activity,
            // and the catch below turns that into a failure.
            Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intentFor(activity)).setup();
            // Draining the main looper also runs work posted during setup, so inflation done in a
            // posted callback is checked too.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            // other failures (a screen that needs a card read or a configuration first) are not this test's
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof Resources.NotFoundException || c instanceof InflateException || c instanceof ClassCastException)
                    fail(t.toString());
            }
        }
    }

    /** The extras that the screen's caller puts in its Intent. */
    private static Intent intentFor(String activity) throws Exception {
        Intent intent = new Intent(MyApplication.getInstance(), Class.forName(activity));
        Request request = new Request();
        request.setTransactionType(TransactionType.Sale);
        request.setAmount(10000);
        // The card number is the part of JobFixture.CARD before "=".
        request.getCardInfo().setTrack2(JobFixture.CARD);
        request.getCardInfo().setCardNumber(JobFixture.CARD.split("=")[0]);
        intent.putExtra("request", request);
        // Extras are chosen by the simple class name after the last '.'; any screen not listed
        // gets only the request.
        switch (activity.substring(activity.lastIndexOf('.') + 1)) {
            case "PrintActivity":
                Response response = new Response("");
                response.setResponseCode(0);
                intent.putExtra("response", response);
                break;
            case "PrintActivityForThirdParty":
                intent.putExtra("transaction", new Transactions());
                break;
            case "ChargeOperatorActivity":
                ChargeModel charge = new ChargeModel();
                charge.setChargeID(11);
                // The charge and its group share group id 1, so the group in the request holds
                // this one charge.
                charge.setChargeGroupID(1);
                charge.setTitleFa("\u0634\u0627\u0631\u0698 10000 \u0631\u064a\u0627\u0644\u064a");
                charge.setAmount(10000);
                ChargeGroupModel group = new ChargeGroupModel();
                group.setChargeGroupID(1);
                group.setChargeType(ChargeType.Pin.getValue());
                group.setTitleEn("mci");
                group.setTitleFa("\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644");
                group.setCharges(new ArrayList<>(Collections.singletonList(charge)));
                // The request is put into the intent again after the charge groups are set.
                request.setChargeGroupModels(new ArrayList<>(Collections.singletonList(group)));
                intent.putExtra("request", request);
                break;
            case "BillPaymentPrivewActivity":
                request.getBillPaymentInquiry().setBillId("9121234567050");
                request.getBillPaymentInquiry().setPayId("2503173");
                request.getBillPaymentInquiry().setAmount(25000);
                intent.putExtra("request", request);
                break;
            case "SayadCheckActivity":
                intent.putExtra("url", "about:blank");
                break;
            case "ThirdPartyActivity":
                intent.putExtra("TransType", 1);
                intent.putExtra("AppId", "1");
                intent.putExtra("Amount", "10000");
                intent.putExtra("ResNum", "1");
                break;
            case "PrintSepidzReceipt":
                intent.putExtra("num", "1");
                intent.putExtra("price", 10000L);
                intent.putExtra("items", new ArrayList<InvoiceDetail>());
                break;
        }
        return intent;
    }
}
