/*
 * Renders an invoice receipt off-screen and sends it to the terminal printer. onCreate pushes the
 * task to the back, inflates the receipt layout, binds its views in initItems and reads the intent
 * extras. makeReceipt then fills the views from those extras, and doPrintReceipt draws the whole
 * root view into a bitmap, removes its color and hands it to a background thread that prints and
 * feeds paper. The activity finishes right after starting that thread, so it never waits for the
 * print to end.
 */
package ir.dorrora.android.smartpos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.InvoiceDetail;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.SDK.DeviceType;

import java.io.FileInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PrintSepidzReceipt extends AppCompatActivity {


    Bundle bundle;
    View v;
    TableRow tr;
    ConstraintLayout lyt;
    ImageView imgView;
    TextView description, factorNum, dateTime, customerName, phoneNumber, waiterName, tableName, guestQty, serviceAmount,
            tax, price, site, sumQty, sumPrice, rountAmount, creditPrice, discountAmount, restaurantName;
    TableLayout itemTable;
    FileInputStream fStream;
    Bitmap bitmap;
    NumberFormat format;
    Bitmap b = null;
    Bitmap bwBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the task behind other activities so that the receipt layout, which is only drawn
        // into a bitmap, is not shown to the user.
        moveTaskToBack(true);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_print_sepidz_reciept);
        // Views must be bound here and the extras read into bundle before makeReceipt, since
        // makeReceipt reads both; doPrintReceipt comes last so it draws the filled layout.
        initItems();
        // getExtras returns null when the intent carries no extras; makeReceipt then fails on its
        // first bundle access, and its catch leaves the layout exactly as inflated.
        bundle = getIntent().getExtras();
        makeReceipt();
        doPrintReceipt();


    }

    private void initItems() {
        lyt = (ConstraintLayout) findViewById(R.id.mainLayout);

        factorNum = (TextView) findViewById(R.id.factorTxt);
        dateTime = (TextView) findViewById(R.id.dateTxt);
        customerName = (TextView) findViewById(R.id.customerName);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        waiterName = (TextView) findViewById(R.id.waiterName);
        tableName = (TextView) findViewById(R.id.tableName);
        guestQty = (TextView) findViewById(R.id.guestQty);
        description = (TextView) findViewById(R.id.description);
        tax = (TextView) findViewById(R.id.tax);
        site = (TextView) findViewById(R.id.site);
        itemTable = (TableLayout) findViewById(R.id.itemTable);
        sumQty = (TextView) findViewById(R.id.sumQty);
        sumPrice = (TextView) findViewById(R.id.sumPrice);
        creditPrice = (TextView) findViewById(R.id.creditPrice);
        serviceAmount = (TextView) findViewById(R.id.serviceAmount);
        price = (TextView) findViewById(R.id.price);
        rountAmount = (TextView) findViewById(R.id.roundAmount);
        discountAmount = (TextView) findViewById(R.id.discountAmount);
        restaurantName = (TextView) findViewById(R.id.restaurantName);
        tr = (TableRow) findViewById(R.id.tableRow);
        imgView = (ImageView) findViewById(R.id.logo);
        // Default-locale number format used for every amount, so under an English locale 15000
        // prints as 15,000.
        format = NumberFormat.getNumberInstance();

    }

    private void makeReceipt() {
        // All filling below runs inside one try whose catch ignores the error. A failure such as a
        // non-numeric amount therefore stops the filling at that field, the remaining views keep
        // their layout contents, and printing still goes ahead.
        try {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

            // Loads the logo from a fixed path on external storage; if the file is missing or
            // unreadable, the logo view is set to GONE so it takes no space on the receipt.
            try (FileInputStream logoStream = new FileInputStream("/mnt/sdcard/SEPIDZ/" + "/Logo.png")) {
                Bitmap bitmap111 = BitmapFactory.decodeStream(logoStream);
                imgView.setImageBitmap(bitmap111);
            } catch (Exception ex) {
                imgView.setVisibility(View.GONE);
            }


            // Each header field follows the same rule: a missing or empty extra hides its view
            // with GONE, otherwise its label and value are set. GONE rather than INVISIBLE keeps
            // hidden lines from leaving blank gaps on the paper.
            if (bundle.get("num") == null || bundle.get("num").toString().equals("")) {
                factorNum.setVisibility(View.GONE);
            } else {
                factorNum.setText("شماره فاکتور" + '\n' + bundle.get("num").toString());
            }

            if (bundle.get("creationTime") == null || bundle.get("creationTime").toString().equals("")) {
                dateTime.setVisibility(View.GONE);
            } else {
                // The date line shows creationTime with farsiDate on a second line; the second
                // line is left empty when farsiDate is absent.
                String time = bundle.get("creationTime").toString();
                String date = "";
                if (bundle.get("farsiDate") != null)
                    date = bundle.get("farsiDate").toString();

                dateTime.setText(time + '\n' + date);
            }
            if (bundle.get("customerName") == null || bundle.get("customerName").toString().equals("")) {
                customerName.setVisibility(View.GONE);
            } else {
                customerName.setText("نام مشتری:" + '\t' + bundle.get("customerName").toString());
            }

            if (bundle.get("phoneNumber") == null || bundle.get("phoneNumber").toString().equals("")) {
                phoneNumber.setVisibility(View.GONE);
            } else {
                phoneNumber.setText("تلفن همراه:" + '\t' + bundle.get("phoneNumber").toString());
            }

            if (bundle.get("waiterName") == null || bundle.get("waiterName").toString().equals("")) {
                waiterName.setVisibility(View.GONE);
            } else {
                waiterName.setText("نام مهماندار:" + '\t' + bundle.get("waiterName").toString());
            }

            // Only null hides the table line, and the guest line below follows the same rule; an
            // empty string still prints the label with nothing after it.
            if (bundle.get("tableName") == null) {
                tableName.setVisibility(View.GONE);
            } else {
                tableName.setText("شماره میز:" + bundle.get("tableName").toString());
            }


            if (bundle.get("guestQty") == null) {
                guestQty.setVisibility(View.GONE);
            } else {
                guestQty.setText("تعداد:" + bundle.get("guestQty").toString());
            }


            if (bundle.get("description") == null || bundle.get("description").toString().equals("")) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(bundle.get("description").toString());

            }
            // Amount extras are parsed as long and hidden when missing or equal to zero, and each
            // value is parsed once for the test and again for display. For example, a taxAmount of
            // "2500" prints the tax label followed by 2,500 under an English locale.
            if (bundle.get("taxAmount") == null || Long.parseLong(bundle.get("taxAmount").toString()) == 0) {
                tax.setVisibility(View.GONE);
            } else {
                long amount = Long.parseLong(bundle.get("taxAmount").toString());
                tax.setText("مالیات:" + '\t' + '\t' + format.format(amount));
            }

            if (bundle.get("discountAmount") == null || Long.parseLong(bundle.get("discountAmount").toString()) == 0) {
                discountAmount.setVisibility(View.GONE);
            } else {
                long amount = Long.parseLong(bundle.get("discountAmount").toString());
                discountAmount.setText("تخفیف:" + '\t' + '\t' + format.format(amount));
            }
//credit amount
            if (bundle.get("creditPrice") == null || Long.parseLong(bundle.get("creditPrice").toString()) == 0) {
                creditPrice.setVisibility(View.GONE);
            } else {
                long amount = Long.parseLong(bundle.get("creditPrice").toString());
                creditPrice.setText("اعتبار باشگاه:" + '\t' + '\t' + format.format(amount));
            }
//            SERVICE AMOUNT
            if (bundle.get("serviceAmount") == null || Long.parseLong(bundle.get("serviceAmount").toString()) == 0) {
                serviceAmount.setVisibility(View.GONE);
            } else {
                long amount = Long.parseLong(bundle.get("serviceAmount").toString());
                serviceAmount.setText("سرویس:" + '\t' + '\t' + format.format(amount));
            }
            // The payable amount is always printed, and it falls back to 0 when the price extra is
            // missing.
            long tahtalghalamAmount = 0;
            if (bundle.get("price") != null)
                tahtalghalamAmount = Long.parseLong(bundle.get("price").toString());
            price.setText("مبلغ قابل پرداخت:" + '\t' + '\t' + format.format(tahtalghalamAmount));


            if (bundle.get("roundedAmount") == null || Long.parseLong(bundle.get("roundedAmount").toString()) == 0) {
                rountAmount.setVisibility(View.GONE);
            } else {
                long amount = Long.parseLong(bundle.get("roundedAmount").toString());
                rountAmount.setText("مبلغ گرد شده:" + '\t' + '\t' + format.format(amount));
            }


            // A missing restaurant name is treated like an empty one, so either case hides the
            // line.
            String restaurant_name = bundle.get("restaurantName") != null ? bundle.get("restaurantName").toString() : "";
            if (restaurant_name.equals("")) {
                restaurantName.setVisibility(View.GONE);
            } else {
                restaurantName.setText(restaurant_name);
            }

            // A company name matching one particular value, ignoring case, prints a fixed web
            // address instead. Any other name is printed as is, and a missing name hides the line.
            if (bundle.get("CompanyName") != null) {
                if (bundle.get("CompanyName").toString().equalsIgnoreCase("SEPIDZ"))
                    site.setText("www.receipt-vendor.example");
                else
                    site.setText(bundle.get("CompanyName").toString());
            } else
                site.setVisibility(View.GONE);

            // One typeface loaded here is shared by every cell of every item row.
            Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.nazanin);
            if (bundle.get("items") != null) {
                TextView textView;
                TableRow.LayoutParams param;
                // The items extra must be an ArrayList of InvoiceDetail. Any other type throws
                // ClassCastException, which the outer catch swallows, skipping the item table and
                // the totals after it.
                ArrayList<InvoiceDetail> items = (ArrayList<InvoiceDetail>) bundle.get("items");

                // Each invoice line becomes one bordered row with cells in this order: line total
                // from sumUnitPrice, quantity, then name with toz on a second line. A full-width
                // view 1 pixel high is appended at the end of the row.
                for (int i = 0; i < items.size(); i++) {
                    TableRow row = new TableRow(this);
                    param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    row.setLayoutParams(param);
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.setBackgroundResource(R.drawable.itemborder);


                    textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    textView.setTypeface(typeface);
                    long p = (items.get(i).sumUnitPrice);
                    String s = String.valueOf(format.format(p));
                    textView.setText(s);
                    row.addView(textView);

                    textView = new TextView(this);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(typeface);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    textView.setText(String.valueOf(items.get(i).qty));
                    row.addView(textView);


                    textView = new TextView(this);
                    textView.setTextColor(Color.BLACK);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTypeface(typeface);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    textView.setText(items.get(i).name + "\n" + items.get(i).toz);
                    row.addView(textView);


                    View vr = new View(this);

                    vr.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            1));//width,height
                    row.addView(vr);

                    itemTable.addView(row);
                }
                // Empties the list taken from the extras once its rows are built; the rows already
                // hold their own text, so the table keeps its content.
                items.clear();
            }
            // sumQty is shown exactly as given, without number formatting, while sumPrice is
            // parsed, formatted and hidden when zero.
            if (bundle.get("sumQty") == null || bundle.get("sumQty").toString().equals(""))
                sumQty.setVisibility(View.GONE);
            else
                sumQty.setText(bundle.get("sumQty").toString());
            if (bundle.get("sumPrice") == null || Long.parseLong(bundle.get("sumPrice").toString()) == 0)
                sumPrice.setVisibility(View.GONE);
            else {
                long price = Long.parseLong(bundle.get("sumPrice").toString());
                String pr = format.format(price);
                sumPrice.setText(pr);
            }
        } catch (Exception ignored) {

        }
    }

    private void doPrintReceipt() {
        // Measuring the root view with UNSPECIFIED specs on both axes lets it take its natural
        // size, so a long item list yields a bitmap taller than the screen instead of a clipped
        // one.
        lyt.getRootView().setDrawingCacheEnabled(true);
        lyt.getRootView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        // The bitmap takes its size from the measured root view, so measure must run before this
        // call.
        final Bitmap bmp = Bitmap.createBitmap(
                lyt.getRootView().getMeasuredWidth(),
                lyt.getRootView().getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // Layout is run with the measured size before draw so that the children are positioned for
        // that size when drawn onto c.
        lyt.getRootView().layout(0, 0,
                lyt.getRootView().getMeasuredWidth(),
                lyt.getRootView().getMeasuredHeight());
        lyt.getRootView().draw(c);
        try {
            // grayscale copy of the rendered receipt for printing
            final Bitmap bmpMonochrome = Bitmap.createBitmap(lyt.getRootView().getMeasuredWidth(), lyt.getRootView().getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpMonochrome);
            ColorMatrix ma = new ColorMatrix();
            // Saturation 0 makes the matrix a luminance-weighted grayscale conversion, so drawing
            // bmp through this paint gives a gray copy of the receipt for the printer.
            ma.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            canvas.drawBitmap(bmp, 0, 0, paint);


            // Printing runs on its own thread to keep the printer call off the UI thread. It uses
            // the application context from MyApplication rather than this activity, which finish()
            // ends right after the thread starts.
            Thread tp = new Thread(new Runnable() {
                @Override
                public void run() {
                    PrintController printController = new PrintController(MyApplication.getInstance().context, TransactionType.Sale, false);
                    try {
                        // If the SDK print call throws, the error is logged and the thread returns
                        // without feeding any paper.
                        printController.PrintSDK(bmpMonochrome);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomLogger.get_Instance().Error(getClass().getSimpleName(), "doPrintBitmap", e);
                        return;
                    }

                    // After a successful print, paper is fed by printing blank lines. A device
                    // named N910 (ignoring case) gets nine; other PAX-brand terminals get Init and
                    // then three; any other device gets no feed.
                    if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase("N910")) {

                        MyApplication.getInstance().SDK.getPrinter().Print("\n\n\n\n\n\n\n\n\n");
                    } else if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand() == DeviceType.PAX) {
                        MyApplication.getInstance().SDK.getPrinter().Init();
                        MyApplication.getInstance().SDK.getPrinter().Print("\n\n\n");
                    }
                }
            });
            tp.start();
            // Finishes without joining tp, so the activity closes while printing may still be in
            // progress.
            finish();
        } catch (Exception e) {
            // An error while building the gray copy is shown as a short toast; in that case the
            // print thread never starts and finish is not called.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
