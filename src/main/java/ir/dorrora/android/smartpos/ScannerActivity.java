/*
 * Runs one barcode scan and hands the outcome back to the caller through setResult with a
 * "ScannerResult" extra, then finishes. onCreate picks the scanner by terminal. On a device named
 * A80 it uses ExternalCOMScanner, or cancels at once when the pin pad is enabled. Every other
 * device gets ScannerTester of type REAR plus a fragment, ScanFragment for the PAX brand and
 * ScannerNewLandfragment otherwise. The navigation bar and keys are hidden in onCreate and shown
 * again on each finishing branch and in onDestroy, which closes the same scanner onCreate opened.
 */
package ir.dorrora.android.smartpos;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pax.dal.entity.EScannerType;

import ir.dorrora.android.Fragment.Scanner.ScanFragment;
import ir.dorrora.android.Fragment.Scanner.ScannerNewLandfragment;
import ir.dorrora.android.SDK.A920.Helper.ExternalCOMScanner;
import ir.dorrora.android.SDK.A920.Helper.ScannerTester;
import ir.dorrora.android.SDK.DeviceType;

import java.io.UnsupportedEncodingException;

public class ScannerActivity extends AppCompatActivity {
    /**
     * Set in onCreate and reused in onDestroy so close() reaches the same scanner instance. It
     * stays null when an A80 with the pin pad cancels immediately, and onDestroy does not use it
     * in that case.
     */
    EScannerType scannerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Navigation stays disabled for the whole scan; each finishing branch below turns it back
        // on.
        setBottommNavigate(false);

        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("A80")) {
            // With the pin pad enabled the scan is refused. The activity shows a toast, returns
            // RESULT_CANCELED with "cancel" and finishes before any scanner is opened.
            if (MyApplication.getInstance().isPinPadEnable) {
                Toast.makeText(this, "این قابلیت برای این دستگاه وجود ندارد", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                Log.e("scanner result", "scanner close");
                returnIntent.putExtra("ScannerResult", "cancel");
                setResult(Activity.RESULT_CANCELED, returnIntent);
                setBottommNavigate(true);
                finish();
            } else {
                scannerType = EScannerType.EXTERNAL;
                // The scanned result is delivered to handler below.
                ExternalCOMScanner.getInstance(scannerType).scan(handler);
                Toast.makeText(this, "salam", Toast.LENGTH_SHORT).show();
            }
        } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
            scannerType = EScannerType.REAR;
            // The scanner starts before the fragment is attached. PAX and other brands differ only
            // in which fragment goes into parent_layout.
            ScannerTester.getInstance(scannerType).scan(handler);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            ScanFragment scannerFragment = new ScanFragment();
            scannerFragment.setArguments(bundle);
            // replace swaps whatever is currently in parent_layout; the fragment receives an empty
            // Bundle as its arguments.
            fragmentTransaction.replace(R.id.parent_layout, scannerFragment);
            fragmentTransaction.commit();
        } else {
            scannerType = EScannerType.REAR;
            ScannerTester.getInstance(scannerType).scan(handler);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            ScannerNewLandfragment scannerFragment = new ScannerNewLandfragment();
            scannerFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.parent_layout, scannerFragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onDestroy() {
        // Mirrors the branch in onCreate, so only a scanner that was actually started is closed.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().toLowerCase().equals("A80".toLowerCase())) {
            if (!MyApplication.getInstance().isPinPadEnable) {
                ExternalCOMScanner.getInstance(scannerType).close();
            }
        } else {
            ScannerTester.getInstance(scannerType).close();
        }

        // Restores navigation here as well, so the bar comes back even when the activity is
        // destroyed without any handler case running.
        setBottommNavigate(true);
        super.onDestroy();
    }

    /**
     * A message with what 0 carries the scanned text in obj; it is returned with RESULT_OK and
     * also shown as a toast. A message with what 1 returns RESULT_CANCELED with "cancel", and any
     * other code is ignored while the activity stays open.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent returnIntent = new Intent();
            switch (msg.what) {
                case 0:
                    Log.e("scanner result", msg.obj.toString());
                    returnIntent.putExtra("ScannerResult", msg.obj.toString());
                    setResult(Activity.RESULT_OK, returnIntent);
                    Toast.makeText(ScannerActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    setBottommNavigate(true);
                    finish();
                    break;
                case 1:
                    Log.e("scanner result", "scanner close");
                    returnIntent.putExtra("ScannerResult", "cancel");
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    setBottommNavigate(true);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound explicitly to the main looper. Message 1 returns the first string of the barcode array
     * stored under the key named by R.string.msg_barcodes. Messages 2 and 0 cancel with "error"
     * and "cancel" respectively.
     */
    public Handler scanEventHandler = new Handler(Looper.getMainLooper()) {
        Intent returnIntent = new Intent();
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String[] barcodes = bundle.getStringArray(getString(R.string.msg_barcodes));
                    String barcode;

                    try {
                        // Encodes the first barcode as GBK bytes and decodes those bytes as UTF-8.
                        // The raw string is kept if either charset is unsupported, and the array
                        // must hold at least one entry.
                        barcode = new String(barcodes[0].getBytes("gbk"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        barcode = barcodes[0];
                    }

                    returnIntent.putExtra("ScannerResult", barcode);
                    setResult(Activity.RESULT_OK, returnIntent);
                    setBottommNavigate(true);
                    finish();
                    break;
                case 2:
                    Log.e("scanner result", "scanner close");
                    returnIntent.putExtra("ScannerResult", "error");
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    setBottommNavigate(true);
                    finish();
                    break;
                case 0:
                    Log.e("scanner result", "scanner close");
                    returnIntent.putExtra("ScannerResult", "cancel");
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    setBottommNavigate(true);
                    finish();
                    break;
            }
        }
    };

    /**
     * true shows the navigation bar and enables the navigation keys through the terminal SDK;
     * false hides and disables both.
     */
    private void setBottommNavigate(Boolean isEnable) {
        if (isEnable) {
            MyApplication.getInstance().SDK.getInitialize().showNavigationBar(true);
            MyApplication.getInstance().SDK.getInitialize().enableNavigationKey(true);
        } else {
            MyApplication.getInstance().SDK.getInitialize().showNavigationBar(false);
            MyApplication.getInstance().SDK.getInitialize().enableNavigationKey(false);
        }
    }
}
