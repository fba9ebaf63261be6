/*
 * Shows the main transaction menu for a point-of-sale terminal and hands the selected transaction
 * to the next screen. onCreate reads the Request passed in the intent, builds a two-column grid
 * from the configured menu, and trims it by switch type and terminal permissions. A grid tap, the
 * Enter key or the back button leads to an amount, charge, bill or PIN screen, or back to the idle
 * screen. Each forward path stops the timeout timer, stamps the shared Request with the
 * transaction and application type, and finishes this activity. The application-wide
 * isDashBoardActivity flag is true only between onCreate and the next pause or destroy.
 */
package ir.dorrora.android.smartpos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.dorrora.android.Adapter.RecyclerViewAdapter;
import ir.dorrora.android.Controller.SettingController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.ApplicationType;
import ir.dorrora.android.Model.MenuItems;
import ir.dorrora.android.Model.Request;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.ViewModel;
import ir.dorrora.android.SDK.A920.PinPad;
import ir.dorrora.android.SDK.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivityWithTimeOut implements RecyclerViewAdapter.OnItemClickListener {

    /**
     * Menu entries in display order, filled once by setMenu and handed to each new adapter; the
     * removals in setMenu rely on this order.
     */
    private List<ViewModel> items = new ArrayList<ViewModel>();
    /**
     * Carried from the previous screen and passed on, after being changed, to whichever screen
     * comes next.
     */
    private Request request;
    private RecyclerView recyclerView;
    FloatingActionButton btnBack;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Raised before the base class's onCreate runs, so the flag is already true during its
        // setup.
        MyApplication.getInstance().isDashBoardActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_dashbord);

        btnBack = findViewById(R.id.btn_back);

        request = (Request) getIntent().getSerializableExtra("request");

        // Without a Request no transaction can be built, so the menu is skipped and the terminal
        // goes straight back to idle.
        if (request == null) {
            stopTimer();
            CustomLogger.get_Instance().Debug("Controller", getClass().getSimpleName(), "Action", "Oncreate", "Message", "Request object is empty");
            NextState(IdleActivity.class.getName(), null);
        } else {
            initRecyclerView();
            setRecyclerAdapter(recyclerView);
            setMenu();
            setBackButton();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back and Enter are handled here and return false; any other key falls through to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return false;
            case KeyEvent.KEYCODE_ENTER:
                enter();
                return false;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shortcut for a sale from the Enter key, following the same path as tapping the Sale tile.
     */
    private void enter() {

        TerminalConfigController configController = new TerminalConfigController(MyApplication
                .getInstance().context);
        TerminalInfoModel terminalInfoModel = configController.GetTerminalInfo();
        // When purchase is disabled the key is ignored silently; a missing terminal config does
        // not block it.
        if (terminalInfoModel != null && !terminalInfoModel.isPurchaseEnabled()) {
            return;
        }

        if (MyApplication.getInstance().freePurchaseStatus == IBussines.FreePurchaseStatus.Inactive) {
            Message
                    .getInstance()
                    .showMessage(DashboardActivity.this, Message.MessageType.success,
                            getResources().getString(R.string.free_purchase_is_inactive));
            return;
        }
        Intent intent;
        stopTimer();

        // Terminals where HasKeyword() is true get the amount screen without an on-screen
        // keyboard; the others get the standard one.
        if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()) {
            MyApplication.getInstance().isAmountActivity = true;
            intent = new Intent(this, Amount_WithoutKeybordActivity.class);
        } else {
            MyApplication.getInstance().isAmountActivity = true;
            intent = new Intent(this, AmountActivity.class);
        }

        request.setTransactionType(TransactionType.Sale);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        request.setApplicationType(ApplicationType.Main);
        intent.putExtra("request", request);
        this.startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    /**
     * Timer and dashboard flag are cleared before leaving, so the timeout cannot fire while the
     * idle screen loads.
     */
    private void back() {
        stopTimer();
        MyApplication.getInstance().isDashBoardActivity = false;
        // Only on an A80 with an active, enabled pinpad that has a card-reader module is the
        // pinpad put back to idle and its cancel flag reset.
        if ((MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceName().equalsIgnoreCase
                ("A80")) && MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active
                && MyApplication.getInstance
                ().isPinPadEnable && PinPad.hasMSRModule) {
            MyApplication.getInstance().pinPad.pinpad_Idle();
            PinPad.isCanceledLoop = false;
        }
        NextState(IdleActivity.class.getName(), null);
    }

    /**
     * Setting the adapter again once the entry transition ends lets the grid's layout animation
     * play on visible items.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        setRecyclerAdapter(recyclerView);
        recyclerView.scheduleLayoutAnimation();
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            back();
        }
    };

    /**
     * A tile's image id is 1-based against TransactionType.values(); for example an id of 1
     * selects values()[0].
     */
    @Override
    public void onItemClick(View view, ViewModel viewModel) {
        Intent intent = null;

        // The free-purchase check blocks only Sale tiles; other transaction types pass on.
        if (MyApplication.getInstance().freePurchaseStatus == IBussines.FreePurchaseStatus.Inactive &&
                TransactionType.values()[viewModel.getImageId() - 1] == TransactionType.Sale) {
            Message
                    .getInstance()
                    .showMessage(DashboardActivity.this, Message.MessageType.success,
                            getResources().getString(R.string.free_purchase_is_inactive));
            return;
        }

        view.startAnimation(AnimationUtils.loadAnimation(DashboardActivity.this, R.anim
                .expand_in));

        // No default case: any other transaction type leaves intent null and ends at the
        // not-available alert below.
        switch (TransactionType.values()[viewModel.getImageId() - 1]) {
            case Sale:
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().HasKeyword()) {
                    MyApplication.getInstance().isAmountActivity = true;
                    intent = new Intent(this, Amount_WithoutKeybordActivity.class);
                } else {
                    MyApplication.getInstance().isAmountActivity = true;
                    intent = new Intent(this, AmountActivity.class);
                }
                request.setTransactionType(TransactionType.Sale);
                break;
            case Charge:
                // Charge and bill payment are refused when only sales are enabled or the switch
                // type is Sep2.
                if (MyApplication.getInstance().isJustSaleEnable || MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
                    OutOfService();
                    return;
                }
                intent = new Intent(this, ChargeActivity.class);
                request.setTransactionType(TransactionType.Charge);
                break;
            case BillPayment:
                if (MyApplication.getInstance().isJustSaleEnable || MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
                    OutOfService();
                    return;
                }
                MyApplication.getInstance().isBillPaymentActivity = true;
                intent = new Intent(this, BillPaymentActivity.class);
                request.setTransactionType(TransactionType.BillPayment);
                break;
            case Balance:
                // Balance needs a PIN entry screen: Newland devices have their own; an A80 uses
                // the external pinpad screen only if the pinpad is enabled, active for the
                // merchant, and its module test does not return -2; all others use PinActivity.
                if (MyApplication.getInstance().SDK.getTerminal().getTermInfo().getDeviceBrand()
                        == DeviceType.Newland) {

                    intent = new Intent(this, Pin_newLand_Activity.class);
                } else if ((MyApplication.getInstance().SDK.getTerminal().getTermInfo()
                        .getDeviceName().equalsIgnoreCase("A80"))) {
                    if (MyApplication.getInstance().isPinPadEnable &&
                            MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active
                            && MyApplication.getInstance().pinPad.PP_Test_PinPad_Module() != -2) {

                        intent = new Intent(this, PinActivityExPinPad.class);
                    } else {
                        intent = new Intent(this, PinActivity.class);
                    }
                } else {
                    intent = new Intent(this, PinActivity.class);
                }

                request.setTransactionType(TransactionType.Balance);
                // The balance fee comes from a string resource, which must parse as a long or a
                // NumberFormatException is thrown.
                request.setAmount(Long.parseLong(getString(R.string.lbl_balance_wage_amount)));
                break;

        }

        if (intent == null) {
            new SweetAlertDialog(this).setTitleText(getResources().getString(R.string.alert_notavailable)).show();
            return;
        }

        // Timer stops only once a target screen is certain, so the blocked cases above keep the
        // dashboard's timeout running.
        stopTimer();

        // Every path forward uses request code 1, then finishes this activity so it is not kept
        // behind the next screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        request.setApplicationType(ApplicationType.Main);
        intent.putExtra("request", request);
        this.startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    private void OutOfService() {
        new SweetAlertDialog(this).setTitleText(getResources().getString(R.string.alert_notavailable)).show();
    }

    private void setBackButton() {
        btnBack.setOnClickListener(onClickBack);

        // Back button is shown 10 ms after setup rather than immediately.
        new Handler().postDelayed(new Runnable() {
            // Using handler with postDelayed called runnable run method
            @Override
            public void run() {
                btnBack.setVisibility(View.VISIBLE);
                checkKeyboardA80(btnBack);
            }
        }, 10);
    }

    private void setMenu() {
        List<MenuItems> menuItemsList = new SettingController(this).GetMenu();
        // Each configured menu item becomes a grid tile whose image id is the item's id cast to
        // int.
        for (int i = 0; i < menuItemsList.size(); i++) {
            items.add(new ViewModel(menuItemsList.get(i).getName(), "null",
                    (int) menuItemsList.get(i).getId()));
        }

        // For Sep2 the third and fourth entries are dropped: after the first remove(2), the
        // original fourth entry shifts into position 2. No permission checks follow.
        if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep2) {
            items.remove(2);
            items.remove(2);
            return;
        }

        TerminalConfigController configController = new TerminalConfigController
                (getBaseContext());
        TerminalInfoModel terminalInfoModel = configController.GetTerminalInfo();
        // Positions 0 to 3 are treated as purchase, balance, bill and charge; with no terminal
        // config nothing is removed.
        if(terminalInfoModel != null) {
            // number of items removed so far, to shift the following indexes
            int count = 0;
            // Example: with purchase and balance both disabled, remove(0) drops purchase and count
            // becomes 1, then remove(1 - 1) drops balance, which has moved to position 0.
            if (!terminalInfoModel.isPurchaseEnabled()) {
                items.remove(0);
                count++;
            }

            if (!terminalInfoModel.isBalanceEnabled()) {
                items.remove(1 - count);
                count++;
            }

            if (!terminalInfoModel.isBillEnabled()) {
                items.remove(2 - count);
                count++;
            }

            // count is not increased here since no later removal depends on it.
            if (!terminalInfoModel.isChargeEnbaled()) {
                items.remove(3 - count);
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * A new adapter is made on each call over the same items list, with this activity as click
     * listener.
     */
    private void setRecyclerAdapter(RecyclerView rv) {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(items);
        adapter.setOnItemClickListener(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().isDashBoardActivity = false;
    }

    /**
     * Leaving the foreground clears the flag even though the activity still exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().isDashBoardActivity = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Shows a non-cancelable spinner, sleeps briefly in the background, then opens the PIN screen
     * with the current Request and finishes this activity.
     */
    private class DelayTask extends AsyncTask<Void, Void, Void> {
        public DelayTask() {
            // The dialog is stored in the activity field so onPreExecute and onPostExecute work on
            // the same instance.
            progressDialog = new ProgressDialog(DashboardActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("در حال آماده سازی");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            Intent intent = new Intent(DashboardActivity.this, PinActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            request.setApplicationType(ApplicationType.Main);
            intent.putExtra("request", request);
            DashboardActivity.this.startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            DashboardActivity.this.startActivity(intent);
            finish();
        }
    }
}
