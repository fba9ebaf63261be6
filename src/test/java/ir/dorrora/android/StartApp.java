package ir.dorrora.android;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README ({@code mvn test -Dtest=StartApp}): starts the switch and web stand-ins, starts
 * the app on the PAX A920 stand-in from the manifest's launcher, pointed at the stand-ins through its own
 * settings, and saves the screen it shows as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @After
    public void defaultDevice() {
        System.clearProperty("stub.device");
        System.clearProperty("stub.model");
    }

    @Test
    public void start() throws Exception {
        System.setProperty("stub.device", "PAX");
        System.setProperty("stub.model", "A920");
        Context app = RuntimeEnvironment.getApplication(); // MyApplication of the manifest: onCreate runs here
        JobFixture.pointAppAtServers();
        JobFixture.runningTask();
        ValueAnimator.setDurationScale(0); // animations off: the splash screen shows its login form at once

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(JobFixture.waitFor(() -> screen.findViewById(R.id.linLogin).getVisibility() == View.VISIBLE, 5000));

        View root = screen.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println(screen.getClass().getSimpleName() + " on " + MyApplication.getInstance().terminalInfo.getDeviceName()
                + ", switch 127.0.0.1:" + JobFixture.switchPort + ", web 127.0.0.1:" + JobFixture.webPort + " -> " + png.getAbsolutePath());
    }
}
