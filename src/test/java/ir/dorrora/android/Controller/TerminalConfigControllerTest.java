/*
 * Runs a local stub of the config web service, points the terminal config at it and checks that a
 * terminal id unknown to the service fails with the service's invalidGrant text as its message.
 */
package ir.dorrora.android.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.dorrora.android.smartpos.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import stubs.web.WebServiceStub;

/** An error body of the config web service reaches the user as the text TerminalConfigController shows. */
@RunWith(RobolectricTestRunner.class)
public class TerminalConfigControllerTest {

    private WebServiceStub web;
    private JsonObject data;

    @Before
    public void startWebService() throws Exception {
        // The data file is read here so that the expected error text comes from the same file the
        // stub serves, not from a copy kept in the test.
        File dataFile = new File(WebServiceStub.DEFAULT_DATA);
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        web = WebServiceStub.start(0, dataFile);
        MyApplication.getInstance().posConfig.setIpConfig("127.0.0.1");
        MyApplication.getInstance().posConfig.setPortConfig(String.valueOf(web.getPort()));
    }

    @After
    public void stopWebService() {
        // Stopped after every test, so each test gets its own stub.
        web.stop();
    }

    @Test
    public void unknownTerminalShowsTheServiceErrorDescription() {
        // The test relies on this id being absent from the stub's data, so that the service
        // answers with an error body.
        MyApplication.getInstance().posConfig.setTerminalId("99999999");

        Map<Boolean, Exception> result = new TerminalConfigController(MyApplication.getInstance().context).getConfig();

        // getConfig reports failure under the key false. CustomHttpClient throws the body of any
        // reply outside 2xx as the exception message, which must equal the invalidGrant entry of
        // the data file.
        assertTrue(result.containsKey(false));
        assertEquals(data.getAsJsonObject("errors").get("invalidGrant").getAsString(), result.get(false).getMessage());
    }
}
