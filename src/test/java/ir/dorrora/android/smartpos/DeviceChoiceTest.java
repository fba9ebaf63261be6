package ir.dorrora.android.smartpos;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up picks Newland when no PAX terminal answers (MyApplication.makeInstance). */
@RunWith(RobolectricTestRunner.class)
public class DeviceChoiceTest {

    @BeforeClass
    public static void onlyNewlandAnswers() {
        System.setProperty("stub.device", "Newland");
    }

    @AfterClass
    public static void paxAgain() {
        System.clearProperty("stub.device");
    }

    @Test
    public void startsOnNewlandWhenNoPaxTerminalAnswers() {
        assertTrue(MyApplication.getInstance().SDK.getTerminal() instanceof ir.dorrora.android.SDK.NewLand.Terminal);
    }
}
