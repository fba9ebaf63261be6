/*
 * Robolectric tests that drive the app through its real screens: the manifest's launcher activity,
 * a password typed on its login form, then the home screen's drawer, whose items ask for the
 * merchant or supervisor password. After each action the tests idle the main looper so posted work
 * runs, then check the next started activity, the latest dialog or fragment, or the merchant and
 * supervisor rows read back through AbstractDAO. The tests expect the seeded merchant password
 * "0000" and fresh attempt counters, and JobFixture runs before and after every test.
 */
package ir.dorrora.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Helper.PinGeneratorHelper;
import ir.dorrora.android.Fragment.RightMenu.IpSettingFragment;
import ir.dorrora.android.JobFixture;
import ir.dorrora.android.Model.AuthenticationMerchant;
import ir.dorrora.android.Model.AuthenticationSupervisor;
import ir.dorrora.android.Model.Enums.PosVersion;
import ir.dorrora.android.smartpos.DailyReportActivity;
import ir.dorrora.android.smartpos.IdleActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;
import ir.dorrora.android.smartpos.SplashActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, merchant login, the home screen's drawer behind its passwords, password change and retrieve, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginJobTest {

    @Before
    public void pointAtStandIns() throws Exception {
        // Runs before every test, so each activity the test builds starts with the JobFixture
        // setup already applied.
        JobFixture.pointAppAtServersWithAnimationsOff();
    }

    @After
    public void newInstallNextTime() throws Exception {
        // Runs after every test; one test here changes the merchant password and others lock
        // users, and later tests still expect "0000" and unlocked users.
        JobFixture.newInstallNextTest();
    }

    @Test
    public void merchantLoginRightAndWrong() throws Exception {
        // The test expects the terminal info to report an A920, ignoring case.
        assertTrue(MyApplication.getInstance().terminalInfo.getDeviceName().equalsIgnoreCase("A920"));
        SplashActivity splash = launch();

        login(splash, "1357");
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.alert_passeord_invalid), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals(2, merchant().getAttempt());

        login(splash, "0000");
        assertEquals(IdleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, merchant().getAttempt());
    }

    @Test
    public void passwordScreenOpensAndRefusesATooShortPassword() {
        ir.dorrora.android.smartpos.LoginActivity login = Robolectric.buildActivity(ir.dorrora.android.smartpos.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("12");
        login.findViewById(R.id.btn_login).performClick();
        // A two-character password is refused with a toast, and the login button must stay enabled
        // so that the user can try again.
        assertEquals("Login failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void fifthWrongPasswordLocksTheMerchant() throws Exception {
        SplashActivity splash = launch();
        // Five wrong logins in a row; the sixth login, with the right password, must still be
        // refused because the merchant is now inactive.
        for (int i = 0; i < 5; i++)
            login(splash, "1357");
        login(splash, "0000");
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(merchant().getIsActive());
    }

    @Test
    public void drawerItemsOpenBehindTheirPasswords() throws Exception {
        IdleActivity idle = home();
        // reports ask for the merchant password
        JobFixture.drawer(idle, name(idle, R.array.categories_0), name(idle, R.array.sub_categories_1, 0));
        JobFixture.typePassword("0000");
        assertEquals(DailyReportActivity.class.getName(), shadowOf(idle).getNextStartedActivity().getComponent().getClassName());

        // settings ask for the supervisor password, the one the support desk generates for the terminal
        String ipSettings = name(idle, R.array.sub_categories_2, 2);
        JobFixture.drawer(idle, name(idle, R.array.categories_1), ipSettings);
        JobFixture.typePassword("0000");
        // A wrong supervisor password shows the invalid-password text, and no fragment tagged
        // "dialog" may be left open.
        assertTrue(JobFixture.shownText(idle).contains(idle.getString(R.string.alert_passeord_invalid)));
        assertNull(idle.getFragmentManager().findFragmentByTag("dialog"));
        JobFixture.drawer(idle, name(idle, R.array.categories_1), ipSettings);
        JobFixture.typePassword(JobFixture.supervisorPassword());
        assertTrue(ipSettingsShown(idle));
    }

    @Test
    public void changedMerchantPasswordOpensTheAppNextTime() throws Exception {
        IdleActivity idle = home();
        String passwords = name(idle, R.array.categories_2);
        String change = name(idle, R.array.sub_categories_3, 0);
        JobFixture.drawer(idle, passwords, change);
        JobFixture.typePassword("0000");
        // The repeat differs from the new password, so the change is refused and the stored
        // password stays "0000".
        typeNewPassword("2468", "2469");
        assertTrue(JobFixture.shownText(idle).contains(idle.getString(R.string.alert_no_match_password_and_re_password)));
        assertEquals("0000", merchant().getPassword());

        // No merchant password is typed before this second attempt; typeNewPassword fills
        // whichever dialog is now the latest.
        JobFixture.drawer(idle, passwords, change);
        typeNewPassword("2468", "2468");
        assertTrue(JobFixture.shownText(idle).contains(idle.getString(R.string.alert_prosess_isSuccess)));

        SplashActivity splash = launch();
        // The old password must now fail, and only the new one opens IdleActivity.
        login(splash, "0000");
        assertNull(shadowOf(splash).getNextStartedActivity());
        login(splash, "2468");
        assertEquals(IdleActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generatedCodeUnlocksTheSupervisor() throws Exception {
        IdleActivity idle = home();
        String settings = name(idle, R.array.categories_1);
        String ipSettings = name(idle, R.array.sub_categories_2, 2);
        for (int i = 0; i < 5; i++) {
            JobFixture.drawer(idle, settings, ipSettings);
            // Five wrong supervisor passwords; after them even the right one is answered with the
            // user-locked alert.
            JobFixture.typePassword("1357");
        }
        JobFixture.drawer(idle, settings, ipSettings);
        JobFixture.typePassword(JobFixture.supervisorPassword());
        assertTrue(JobFixture.shownText(idle).contains(idle.getString(R.string.alert_user_is_lock)));

        JobFixture.drawer(idle, name(idle, R.array.categories_2), name(idle, R.array.sub_categories_3, 2));
        // The unlock code comes from PinGeneratorHelper, using the current calendar, the fixture's
        // terminal id and PosVersion.ResetPassword. Afterwards the supervisor must be active again
        // with its attempt count back at 1.
        JobFixture.typePassword(new PinGeneratorHelper(Calendar.getInstance(), JobFixture.TERMINAL_ID, PosVersion.ResetPassword).GeneratePin());
        assertTrue(supervisor().isActive());
        assertEquals(1, supervisor().getAttempt());

        JobFixture.drawer(idle, settings, ipSettings);
        JobFixture.typePassword(JobFixture.supervisorPassword());
        assertTrue(ipSettingsShown(idle));
    }

    @Test
    public void exitLeavesForTheHomeScreen() throws Exception {
        IdleActivity idle = home();
        String exit = name(idle, R.array.categories_3);
        // The exit category's name is passed both as the category and as its item.
        JobFixture.drawer(idle, exit, exit);
        assertTrue(idle.isFinishing());
        Intent next = shadowOf(idle).getNextStartedActivity();
        // Exit must finish the activity and start an ACTION_MAIN intent with CATEGORY_HOME.
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
    }

    /** The launcher of the manifest, with its login form shown. */
    private static SplashActivity launch() throws Exception {
        // The activity is found through the package manager's launch intent rather than named
        // directly, so the test follows whichever launcher the manifest declares.
        Intent launcher = MyApplication.getInstance().getPackageManager().getLaunchIntentForPackage(MyApplication.getInstance().getPackageName());
        SplashActivity splash = (SplashActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // The form counts as ready only when the login button has a click listener and linLogin is
        // visible. The helper polls with a limit of 5000 and the assert fails if time runs out.
        assertTrue(JobFixture.waitFor(() -> splash.findViewById(R.id.btn_login).hasOnClickListeners()
                && splash.findViewById(R.id.linLogin).getVisibility() == View.VISIBLE, 5000));
        return splash;
    }

    private static void login(SplashActivity splash, String password) {
        ((EditText) splash.findViewById(R.id.input_password)).setText(password);
        splash.findViewById(R.id.btn_login).performClick();
        // Clicking only posts work to the main looper; advancing it by 300 ms lets validation,
        // dialogs and activity starts happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Logged in with the seeded merchant password: the home screen that the splash screen opened. */
    private static IdleActivity home() throws Exception {
        SplashActivity splash = launch();
        login(splash, "0000");
        // The intent the splash screen started is replayed to build IdleActivity, because
        // Robolectric records started activities but does not launch them.
        IdleActivity idle = Robolectric.buildActivity(IdleActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return idle;
    }

    /** A drawer entry's name: a categories_<n> array's name, or an item of a sub_categories_<id> array. */
    private static String name(IdleActivity idle, int categories) {
        // The category's display name is read from index 1 of its typed array.
        return idle.getResources().obtainTypedArray(categories).getString(1);
    }

    private static String name(IdleActivity idle, int subCategories, int index) {
        return idle.getResources().getStringArray(subCategories)[index];
    }

    /** Types the new password and its repeat into the change-password dialog on screen and confirms it. */
    private static void typeNewPassword(String password, String repeat) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.input_re_password)).setText(repeat);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The looper is advanced 400 ms so the dialog's result text is on screen for the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** IP settings (settings item 2) open their own dialog once ConfigurationFragment has run. */
    private static boolean ipSettingsShown(IdleActivity idle) throws Exception {
        // Polls until the fragment tagged "fragment_edit_name" is an IpSettingFragment, with a
        // limit of 5000.
        return JobFixture.waitFor(() -> idle.getFragmentManager().findFragmentByTag("fragment_edit_name") instanceof IpSettingFragment, 5000);
    }

    private static AuthenticationMerchant merchant() throws Exception {
        // A new AbstractDAO is made on every call, so each assertion reads what the app has just
        // stored rather than a cached object.
        return (AuthenticationMerchant) new AbstractDAO(MyApplication.getInstance()).selectOne(AuthenticationMerchant.class, "", "");
    }

    private static AuthenticationSupervisor supervisor() throws Exception {
        return (AuthenticationSupervisor) new AbstractDAO(MyApplication.getInstance()).selectOne(AuthenticationSupervisor.class, "", "");
    }
}
