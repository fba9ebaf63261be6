/*
 * Shows how many reversal and settlement records are stored and their summed amounts, and lets the
 * operator delete them all. onCreate builds both controllers, binds the views and fills in the
 * counts. The Enter key starts MyTask, which removes all settlements and then all reversals off
 * the UI thread behind a progress dialog, then returns to IdleActivity with a result message.
 * Back, from the key or the cancel button, returns to IdleActivity without deleting anything.
 */
package ir.dorrora.android.smartpos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;

import ir.dorrora.android.Controller.ReversalController;
import ir.dorrora.android.Controller.SettellmentController;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Model.Reversal;
import ir.dorrora.android.Model.Settellment;

import java.util.List;

public class ReversalAndSettelmentActivity extends BaseActivity {


    ReversalController reversalController;
    SettellmentController settellmentController;
    TextView tv_count_reversal, tv_amount_reversal, tv_count_settellment, tv_amount_settelment;
    private SweetAlertDialog alertDialog;
    BootstrapButton btnAccespt, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reversal_and_settelment);
        reversalController = new ReversalController(this);
        settellmentController = new SettellmentController(this);
        init();
        loadInfo();
    }

    private void init() {

        tv_amount_reversal = (TextView) findViewById(R.id.tv_amount_reversal);
        tv_amount_settelment = (TextView) findViewById(R.id.tv_amount_settellment);
        tv_count_settellment = (TextView) findViewById(R.id.tv_count_settelment);
        tv_count_reversal = (TextView) findViewById(R.id.tv_count_reversal);
        btnAccespt = findViewById(R.id.btn_delete);
        btnCancel = findViewById(R.id.btn_cancle);
        // The accept button starts hidden, so deletion is reached through the Enter key handled in
        // onKeyUp.
        btnAccespt.setVisibility(View.GONE);

        btnAccespt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enter();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Counts and sums are written only when a list is non-null and non-empty; otherwise the views
     * keep their layout text. Sums are doubles printed with String.valueOf, so two reversals of
     * 1000 and 500 show a count of 2 and an amount of 1500.0.
     */
    private void loadInfo() {
        try {

            List<Reversal> reversalList = reversalController.SelectAll();
            List<Settellment> settellmentList = settellmentController.SelectAll();

            if(reversalList != null && reversalList.size() > 0)
            {

                tv_count_reversal.setText(String.valueOf(reversalList.size()));
                double sumredvr = 0.0;
                for (Reversal redvr : reversalList){
                    sumredvr += redvr.getAmount();
                }

                tv_amount_reversal.setText(String.valueOf(sumredvr));
            }

            if(settellmentList != null && settellmentList.size() > 0)
            {
                tv_count_settellment.setText(String.valueOf(settellmentList.size()));

                double sumSttl = 0.0;
                for (Settellment sttl : settellmentList){
                    sumSttl += sttl.getAmount();
                }

                tv_amount_settelment.setText(String.valueOf(sumSttl));
            }
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(ex);
            NextState(IdleActivity.class.getName(), null, "سیستم دچار خطا شد");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back navigates away and then still passes the event to super, while Enter starts the
        // deletion and returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            case KeyEvent.KEYCODE_ENTER:
                enter();
                return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void enter() {

        MyTask myTask = new MyTask();
        myTask.execute();
    }

    private void back()
    {
        NextState(IdleActivity.class.getName(), null);
    }

    private class MyTask extends AsyncTask<Void, Void, String>
    {
        /**
         * The dialog is built in the constructor, on the thread that creates the task. It is kept
         * in the activity field so that onPreExecute can show it and onPostExecute can dismiss it.
         */
        public MyTask() {
            alertDialog = new SweetAlertDialog(ReversalAndSettelmentActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            alertDialog.setTitle(getString(R.string.alert_processing));
            alertDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alertDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            alertDialog.dismiss();
            NextState(IdleActivity.class.getName(), null ,s);
        }

        @Override
        protected String doInBackground(Void... voids) {

            String message;

            try
            {

                // Each count is logged before its removal, so the log records how many entries
                // were deleted. Settlements are removed first, so an exception there leaves the
                // reversals in place and returns the error message.
                CustomLogger.get_Instance().Error("remove Settelment file by supervisor - Count : " + settellmentController.GetCount());
                settellmentController.RemoveAll();

                CustomLogger.get_Instance().Error("remove Reversal file by supervisor - Count : " + reversalController.GetCount());
                reversalController.RemoveAll();

                message = "با موفقیت انجام شد";

            }
            catch (Exception ex)
            {
                CustomLogger.get_Instance().Error(ex);
                message = "خطا!! لطفا با پشتیبان تماس بگیرید";
            }

            try
            {
                // Sleeps 1.5 seconds on the background thread whatever the outcome, keeping the
                // progress dialog up at least that long before onPostExecute dismisses it and
                // navigates.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return message;
        }
    }
}
