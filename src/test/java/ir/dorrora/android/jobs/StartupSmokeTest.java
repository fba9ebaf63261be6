package ir.dorrora.android.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.dorrora.android.JobFixture;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.SplashActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartupSmokeTest {
    @Test
    public void startsAndDownloadsKeys() throws Exception {
        assertNotNull(MyApplication.getInstance().SDK);
        JobFixture.readyTerminal();
        Robolectric.buildActivity(SplashActivity.class).setup();
    }
}
