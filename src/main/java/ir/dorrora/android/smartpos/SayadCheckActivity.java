/*
 * Shows a web page in a WebView, taking the address from the launching intent's "url" extra, above
 * a footer with back, screenshot and print buttons. One ProgressDialog is reused by the
 * WebViewClient callbacks: it is shown on every page start and dismissed when a page finishes or
 * fails. The screenshot and print buttons both call takeScreenshot. It hides the footer, draws the
 * window's root view into a bitmap and writes that bitmap as a JPEG under the external
 * Pictures/smartpos folder. For printing it also sends the bitmap to PrintController, and it
 * restores the footer on both success and failure.
 */
package ir.dorrora.android.smartpos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.PrintController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class SayadCheckActivity extends AppCompatActivity {

    private Intent intent;
    LinearLayout footer;
    BootstrapButton btnBack;
    BootstrapButton btnScreenShot;
    BootstrapButton btnPrint;
    private WebView mWebView;

    SweetAlertDialog pDialog;

    /**
     * Created once in onCreate and shared by every WebViewClient callback. Because it is
     * cancelable, the user can also close it by hand while a page is still loading.
     */
    ProgressDialog pd;

    /**
     * Read once from the "url" extra in onCreate and passed unchanged to loadUrl.
     */
    String url;

    String _controllerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sayad_check);

        _controllerName = getClass().getSimpleName();

        intent = getIntent();
        url = intent.getStringExtra("url");

        footer = (LinearLayout) findViewById(R.id.linearLayout);

        mWebView = (WebView) findViewById(R.id.centralBankWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Wide viewport plus overview mode lays the page out at its own declared width and then
        // zooms out so it fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Shown before loadUrl, so the indicator is already up for the first load; the true
        // argument makes it indeterminate.
        pd = ProgressDialog.show(this, "", "در حال بارگزاری صفحه ...", true);
        pd.setCancelable(true);

        mWebView.setWebViewClient(new WebViewClient() {
            // Shows a long toast with the WebView's error description appended, then closes the
            // progress dialog.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(SayadCheckActivity.this, "  خطا در بارگزاری صفحه  " + description, Toast.LENGTH_LONG).show();
                pd.dismiss();
            }

            // Runs for every navigation inside the WebView, including links and redirects, so the
            // same dialog reappears after the first load as well.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pd.show();
            }

            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
                String cuurentUrl = mWebView.getUrl();
            }

        });

        // The client is attached before the load starts, so the first page's onPageStarted and
        // onPageFinished already reach the dialog.
        mWebView.loadUrl(url);


        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnScreenShot = findViewById(R.id.btnScreenShot);
        btnScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores further taps for 900 ms while the capture runs.
                SayadCheckActivity.avoidDoubleClicks(v);

                // takeScreenshot returns 0 when the JPEG was written and -1 when it caught an
                // exception. On failure it has already shown its own error toast, so only the
                // success path opens a dialog here.
                int resultTime = takeScreenshot(false);
                if (resultTime == 0) {

                    // A click handler already runs on the UI thread, so runOnUiThread executes
                    // this block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog = new SweetAlertDialog(SayadCheckActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("اسکرین شات در گالری ذخیره گردید");
                            pDialog.setConfirmText("تایید");
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }
                    });
                }

            }
        });

        btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SayadCheckActivity.avoidDoubleClicks(v);

                // Same capture, but with printing on; any failure is reported by takeScreenshot's
                // own toast.
                int resultTime = takeScreenshot(true);
            }
        });


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_ENTER:
                return false;

            default:
                return super.onKeyUp(keyCode, event);
        }
        return false;
    }


    /**
     * Returns 0 on success and -1 when any Throwable is raised. The footer is hidden first so the
     * button bar is missing from the image, and it is made visible again on both exits.
     */
    private int takeScreenshot(boolean isPrintShout) {
        footer.setVisibility(View.INVISIBLE);
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/smartpos/" + now + ".jpg";

            // Swaps every colon in the path for a dash, which covers the time separators produced
            // by Date.toString; for example 10:15:30 becomes 10-15-30.
            mPath = mPath.replaceAll(":", "-");

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is read only between enabling and disabling it, so the bitmap is
            // created from it in between.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);
            // Creates the smartpos folder on first use. The result is not checked, so a failure
            // shows up as an exception from FileOutputStream and ends in the catch below.
            imageFile.getParentFile().mkdirs();
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                // 100 is the highest JPEG quality Bitmap.compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                if (isPrintShout) {
                    // The printer gets the in-memory bitmap rather than the saved file, followed
                    // by a separate newline string.
                    PrintController printController = new PrintController(getApplicationContext());
                    printController.Print(bitmap);
                    printController.Print("\n");
                }

                outputStream.flush();
                outputStream.close();
            }

            // make the saved image visible in the gallery
            SingleMediaScanner singleMediaScanner = new SingleMediaScanner(this, imageFile);


        } catch (Throwable e) {
            // Catching Throwable also covers Errors such as running out of memory while creating
            // the bitmap. All of them take this same toast-and-return path.
            e.printStackTrace();
            Toast.makeText(this, "خطا در عملیات", Toast.LENGTH_LONG).show();
            footer.setVisibility(View.VISIBLE);
            return -1;

        }
        footer.setVisibility(View.VISIBLE);
        return 0;
    }

    /**
     * Asks the system for any activity that can view an image at the given file URI.
     */
    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * If the view is already unclickable, meaning a tap in the last 900 ms disabled it, the method
     * returns without posting a second re-enable. Otherwise it turns off clicks and posts a
     * runnable on the view's queue that turns them back on 900 ms later.
     */
    public static void avoidDoubleClicks(final View view) {
        if (!view.isClickable()) {
            return;
        }
        view.setClickable(false);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 900);
    }


}
