/*
 * Drives a RecyclerView of transaction records, where a null list entry is drawn as a loading row
 * and every other entry as a card with title, amounts, date, codes and a colour-coded status. Each
 * card's print button calls print, which checks printer readiness and then prints on a worker
 * thread behind a progress dialog. A Sale with no third-party request id prints the Merchant copy
 * first, and showSale then offers the Customer copy. A successful Pin-type charge goes a different
 * way: showChargePin stores a deep copy in the static transactionsCharge and opens the charge
 * dialog, and a later doChargePinPrint call with the swiped card prints that copy only if the card
 * number matches its PAN.
 */
package ir.dorrora.android.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

import ir.dorrora.android.Controller.ChargeController;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TerminalConfigController;
import ir.dorrora.android.Framework.AndroidHelper.ChargeDialogHelper;
import ir.dorrora.android.Framework.AndroidHelper.DialogHelper;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.CommonHelper.ServiceManager;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Interface.MyCallbackClass;
import ir.dorrora.android.Model.BillType;
import ir.dorrora.android.Model.CardInfo;
import ir.dorrora.android.Model.Enums.PrintType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeGroupModel;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeTopupType;
import ir.dorrora.android.Model.TerminalConfigModel.ChargeType;
import ir.dorrora.android.Model.TerminalConfigModel.TerminalInfoModel;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type returned for a real transaction; a null entry in the list gets VIEW_TYPE_LOADING
     * instead.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Must be an Activity whenever print or showSale runs, because both cast it to Activity to
     * show messages and post to the UI thread.
     */
    private Context _context;
    private List<Transactions> list;
    /**
     * Highest adapter position animated so far. It starts at -1 so position 0 is animated on its
     * first bind.
     */
    private int lastPosition = -1;
    /**
     * Set by registerCallback. doChargePinPrint calls it on the matching-card path only.
     */
    MyCallbackClass myCallbackClass;
    private ServiceManager _serviceManager;
    /**
     * Static, so the pending Pin-charge transaction is shared by every adapter instance.
     * showChargePin sets it, and doChargePinPrint clears it on both of its paths.
     */
    private static Transactions transactionsCharge;

    /**
     * The list is kept by reference, so the adapter sees later edits to that same list once the
     * caller notifies it.
     */
    public ListViewAdapter(Context context, List<Transactions> list) {

        this._context = context;
        _serviceManager = new ServiceManager(context);
        this.list = list;
    }


    @Override
    public int getItemViewType(int position) {
        // A null element is how the caller adds a loading footer; a later non-null element at the
        // same position binds as a normal item.
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View item = LayoutInflater.from(_context).inflate(R.layout.listview_transactions_item, parent, false);
            return new ListViewAdapter.TransactionViewHolder(item);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View item = LayoutInflater.from(_context).inflate(R.layout.layout_loading_item, parent, false);
            return new ListViewAdapter.LoadingViewHolder(item);
        }
        return null;
    }

    /**
     * Looks up every child view of listview_transactions_item once per inflated row, so recycled
     * rows reuse the same references.
     */
    static class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvAmount;
        public TextView tvAffAmount;
        public LinearLayout linAffAmount;
        public TextView tvDate;
        public TextView tvRefrenceNumber;
        public ImageView img;
        public TextView tvIsSuccess;
        public TextView tvTrackNumber;
        public TextView tvSerialNumber;
        public TextView tvTerminalId;
        public TextView tvShaparakUniqueCode;
        public LinearLayout linShaparakUniqueCode;
        public TextView tvShenase;
        public LinearLayout linShenase;
        public LinearLayout linShenaseValue;
        public BootstrapButton btnPrint;
        public CardView cardView;

        public TransactionViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvAffAmount = (TextView) view.findViewById(R.id.tvAffAmount);
            linAffAmount = view.findViewById(R.id.linAffAmount);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvRefrenceNumber = (TextView) view.findViewById(R.id.tvRefernceNumber);
            img = (ImageView) view.findViewById(R.id.img);
            tvIsSuccess = (TextView) view.findViewById(R.id.tvIssuccess);
            tvTrackNumber = (TextView) view.findViewById(R.id.tvTrackNumber);
            tvSerialNumber = (TextView) view.findViewById(R.id.tvSerialNumber);
            tvTerminalId = (TextView) view.findViewById(R.id.tvTerminalId);
            tvShaparakUniqueCode = view.findViewById(R.id.tvShaparakUniqueCode);
            linShaparakUniqueCode = view.findViewById(R.id.linShaparakUniqueCode);
            tvShenase = view.findViewById(R.id.tvShenase);
            linShenase = view.findViewById(R.id.linShenase);
            linShenaseValue = view.findViewById(R.id.linShenaseValue);
            btnPrint = view.findViewById(R.id.btnPrint);
            cardView = view.findViewById(R.id.cardView);
        }
    }


    /**
     * Holder for layout_loading_item, which only carries the spinner.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Blocks further clicks on the view for 900 ms. A tap while it is already unclickable returns
     * early, so only one re-enable runnable is posted at a time.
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

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TransactionViewHolder) {
            // The listener set below captures this final reference, so a later tap prints the
            // transaction that was bound here.
            final Transactions transactions = list.get(position);
            TransactionViewHolder userViewHolder = (TransactionViewHolder) holder;

            // For bill payments, getBillType is split on "@". With exactly four parts, the fourth
            // is a 1-based index into BillType, so "a@b@c@2" picks BillType.values()[1]. Any other
            // count falls back to the plain service name.
            if (transactions.getTransactionType() == TransactionType.BillPayment.getValue()) {
                String[] parts = transactions.getBillType().split("@");

                if (parts.length == 4)
                    userViewHolder.tvTitle.setText(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], BillType.values()[Integer.parseInt(parts[3]) - 1]));
                else
                    userViewHolder.tvTitle.setText(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]));

            } else if (transactions.getTransactionType() == TransactionType.Charge.getValue()) {
                // Any exception from the charge-group lookup or the topup index is logged, and the
                // title falls back to the plain service name.
                try {
                    ChargeGroupModel chargeGroupModel = new ChargeController(_context).GetChargeGroupModelByChargeModelId(transactions.getChargeModelId());
                    userViewHolder.tvTitle.setText(_serviceManager.GetServiceNameReport(TransactionType.values()[transactions.getTransactionType()],
                            chargeGroupModel,
                            ChargeTopupType.values()[transactions.getChargeTopupTypeId()]));
                } catch (Exception ex) {
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "onBindViewHolder/Charge", ex);
                    userViewHolder.tvTitle.setText(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()]));
                }
            } else
                userViewHolder.tvTitle.setText(_serviceManager.GetServiceName(TransactionType.values()[transactions.getTransactionType()], transactions.getShenase()));

            // Drops the "-" plus Customer print-type description from whichever title was set
            // above.
            userViewHolder.tvTitle.setText(userViewHolder.tvTitle.getText().toString().replace("-" + PrintType.getDescription(PrintType.Customer.getValue()), ""));
            // US grouping with no locale digits, so 1500000 is shown as "1,500,000" followed by
            // the currency label.
            userViewHolder.tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(transactions.getAmount()) + _context.getResources().getString(R.string.lbl_Currency));

            // The second amount row shows only when it is positive and differs from the amount.
            // linShenase is then re-anchored below whichever amount row is visible. Both branches
            // must set the rule because holders are recycled.
            if (transactions.getAffAmount() > 0 && transactions.getAffAmount() != transactions.getAmount()) {
                userViewHolder.tvAffAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(transactions.getAffAmount()) + _context.getResources().getString(R.string.lbl_Currency));
                userViewHolder.linAffAmount.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) userViewHolder.linShenase.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.linAffAmount);
            } else {
                userViewHolder.linAffAmount.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) userViewHolder.linShenase.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.linAmount);
            }

            userViewHolder.tvRefrenceNumber.setText(String.valueOf(transactions.getReferenceNumber()));
            userViewHolder.tvSerialNumber.setText(transactions.getSerialNumber());
            userViewHolder.tvTrackNumber.setText(String.valueOf(transactions.getTraceNumber()));

            // The value is parsed as a double and truncated to a long before its digits go to the
            // Shamsi conversion, so any fractional part is dropped.
            userViewHolder.tvDate.setText(Calender.get_Instance().ConvertDateMiladiToShamsi(String.valueOf(Double.valueOf(transactions.getDateTime()).longValue())));
            userViewHolder.tvTerminalId.setText(transactions.getTerminalId());

            // An empty Shenase hides both the label row and the value row. Otherwise each ";"
            // becomes a line break, so "a;b" shows on two lines.
            if (transactions.getShenase().isEmpty()) {
                userViewHolder.linShenase.setVisibility(View.GONE);
                userViewHolder.linShenaseValue.setVisibility(View.GONE);
            } else {
                String shenase = transactions.getShenase().replace(";", "\n");
                userViewHolder.tvShenase.setText(shenase);
                userViewHolder.linShenase.setVisibility(View.VISIBLE);
                userViewHolder.linShenaseValue.setVisibility(View.VISIBLE);
            }

            // "000000000" is the default and is treated the same as no code. Under SwitchType Sep2
            // the terminal info is never read, so the row always stays hidden.
            String uniqueShaparakCode = "000000000";

            if (MyApplication.getInstance().switchType != IBussines.SwitchType.Sep2) {
                // A new controller reads the terminal info on every bind. A null result keeps the
                // default code.
                TerminalConfigController terminalConfigController = new TerminalConfigController(MyApplication.getInstance().context);
                TerminalInfoModel terminalInfoModel = terminalConfigController.GetTerminalInfo();
                if (terminalInfoModel != null)
                    uniqueShaparakCode = terminalInfoModel.getUniqueShaparakCode();
            }

            // Both an empty code and the all-zero default hide the row, and the text view keeps
            // its old text.
            if (TextUtils.isEmpty(uniqueShaparakCode) || uniqueShaparakCode.equals("000000000")) {
                userViewHolder.linShaparakUniqueCode.setVisibility(View.GONE);
            } else {
                userViewHolder.linShaparakUniqueCode.setVisibility(View.VISIBLE);
                userViewHolder.tvShaparakUniqueCode.setText(uniqueShaparakCode);
            }


            // The background is cleared first because recycled rows may carry the success border.
            // Only the code-0 branch sets it again.
            userViewHolder.img.setBackground(null);

            // Switch response code 0 is a success, drawn in the mesi colour with a warning brand
            // when PrintController.isCompleteSuccess is false and in blue otherwise. 200 is
            // labelled reversed, and every other code is labelled failed.
            if (transactions.getSwitchResponseCode() == 0) {
                if (!PrintController.isCompleteSuccess(transactions)) {
                    userViewHolder.tvIsSuccess.setTextColor(ContextCompat.getColor(_context, R.color.mesi));
                    userViewHolder.btnPrint.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                    userViewHolder.tvIsSuccess.setText(PrintController.generateResponseForThirdParty(transactions));
                    userViewHolder.img.setBackground(ContextCompat.getDrawable(_context, R.drawable.img_border));
                    userViewHolder.img.setImageDrawable(ContextCompat.getDrawable(_context, R.drawable.ic_passed));
                } else {
                    userViewHolder.tvIsSuccess.setTextColor(Color.BLUE);
                    userViewHolder.btnPrint.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
                    userViewHolder.tvIsSuccess.setText(PrintController.generateResponseForThirdParty(transactions));
                    userViewHolder.img.setBackground(ContextCompat.getDrawable(_context, R.drawable.img_border));
                    userViewHolder.img.setImageDrawable(ContextCompat.getDrawable(_context, R.drawable.ic_passed));
                }
            } else if (transactions.getSwitchResponseCode() == 200) {
                userViewHolder.tvIsSuccess.setTextColor(Color.RED);
                userViewHolder.btnPrint.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
                userViewHolder.tvIsSuccess.setText(_context.getResources().getString(R.string.lbl_reverse_transaction));
                userViewHolder.img.setImageDrawable(ContextCompat.getDrawable(_context, R.drawable.ic_failed));
            } else {
                userViewHolder.tvIsSuccess.setTextColor(Color.RED);
                userViewHolder.btnPrint.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
                userViewHolder.tvIsSuccess.setText(_context.getResources().getString(R.string.lbl_faild_transaction));
                userViewHolder.img.setImageDrawable(ContextCompat.getDrawable(_context, R.drawable.ic_failed));
            }


            // Fixed padding in pixels, applied to every status icon.
            userViewHolder.img.setPadding(10, 10, 10, 10);

            userViewHolder.btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the button unclickable for 900 ms so a quick second tap does not start
                    // another print.
                    avoidDoubleClicks(v);
                    print(transactions);
                }
            });

            userViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
        // Runs for loading rows as well as transaction rows, using the same position guard.
        setAnimation(holder.itemView, position);
    }

    private void print(final Transactions transactions) {
        // Any result other than the exact string "Success" is shown as a warning and printing
        // stops.
        String checkPrint = PrintController.CheckPrint();
        if (!checkPrint.equals("Success") || checkPrint.isEmpty()) {
            Message.getInstance().showMessage((Activity) _context, Message.MessageType.warning, checkPrint);
            return;
        }

        // A successful charge whose group is Pin-typed opens the Pin flow and returns without
        // printing here. If the lookup throws, the error is logged and the normal print below
        // runs.
        if (TransactionType.values()[transactions.getTransactionType()] == TransactionType.Charge) {
            if (transactions.getSwitchResponseCode() == 0) {
                try {
                    ChargeGroupModel chargeGroupModel = new ChargeController(_context).GetChargeGroupModelByChargeModelId(transactions.getChargeModelId());
                    if (chargeGroupModel.getChargeType() == ChargeType.Pin.getValue()) {
                        showChargePin(transactions);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomLogger.get_Instance().Error(getClass().getSimpleName(), "charge", e);
                }
            }
        }

        final Activity activity = (Activity) _context;
        // The progress dialog is shown on the calling UI thread before the worker starts. Both
        // worker paths dismiss it through runOnUiThread.
        DialogHelper.getInstance().show(_context.getResources().getString(R.string.alert_print_processing), "", false, null, null, null);

        // Printing runs off the UI thread. Only the dismiss and the follow-up dialog are posted
        // back to the activity.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PrintController printController = new PrintController(_context, TransactionType.values()[transactions.getTransactionType()], false);


                try {
                    // A Sale with no third-party request id prints the Merchant copy. Every other
                    // transaction prints the Customer copy.
                    PrintType printType = PrintType.Customer;
                    if (TransactionType.values()[transactions.getTransactionType()] == TransactionType.Sale && transactions.getThirdPartyRequestId() == null)
                        printType = PrintType.Merchant;
                    printController.Print(transactions.getId(), printType, true);

                    final PrintType finalPrintType = printType;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().dismiss();
                            // After a Merchant copy, only a successful sale (code 0) offers the
                            // Customer copy. Failed sales and third-party sales end here.
                            if (TransactionType.values()[transactions.getTransactionType()] == TransactionType.Sale && transactions.getThirdPartyRequestId() == null && transactions.getSwitchResponseCode() == 0) {
                                showSale(transactions, finalPrintType);
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A print failure only dismisses the dialog, and no message is shown to the
                    // user.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().dismiss();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Uses the application-held context for the dialogs, while the printer warning still casts
     * _context. On confirm, readiness is checked again and the Customer copy is printed from the
     * transaction object on a worker thread.
     */
    private void showSale(final Transactions transactions, final PrintType printType) {
        final Context context = MyApplication.getInstance().context;
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setContentText(context.getString(R.string.alert_print_customer_recipt))
                .setCancelText(context.getString(R.string.lbl_no))
                .setConfirmText(context.getString(R.string.lbl_yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // The question dialog is closed before the readiness check, so a failed
                        // check leaves only the warning message.
                        sDialog.cancel();
                        String checkPrint = PrintController.CheckPrint();

                        if (!checkPrint.equals("Success") || checkPrint.isEmpty()) {
                            Message.getInstance().showMessage((Activity) _context, Message.MessageType.warning, checkPrint);
                            return;
                        }

                        // The progress dialog cannot be cancelled, so it stays until the finally
                        // block dismisses it.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText(context.getResources().getString(R.string.alert_print_processing));
                        pDialog.setCancelable(false);
                        pDialog.show();

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    PrintController printController = new PrintController(context, TransactionType.values()[transactions.getTransactionType()], false);
                                    printController.Print(transactions, PrintType.Customer, true);
                                } catch (Exception ignored) {
                                } finally {
                                    pDialog.dismiss();
                                }
                            }
                        });
                        thread.start();
                    }
                })
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Switches the payment SDK into charge-pin mode and calls CloseMag then OpenMag before the
     * charge dialog waits for a card.
     */
    private void showChargePin(Transactions transactions) {
        MyApplication.getInstance().SDK.getPayment().setIsChargePin(true);
        MyApplication.getInstance().SDK.getPayment().CloseMag();
        MyApplication.getInstance().SDK.getPayment().OpenMag();
        // The stored copy is independent of the list element. If cloning fails it is null, and
        // doChargePinPrint then takes its mismatch branch.
        transactionsCharge = (Transactions) deepClone(transactions);
        ChargeDialogHelper.getInstance().show();
    }

    // Copies the object through a serialization round trip; returns null on failure.
    public static Object deepClone(Object object) {
        // The whole object graph must be Serializable. Otherwise writeObject throws, and the catch
        // returns null.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, reports zero items.
        return list == null ? 0 : list.size();
    }

    /**
     * Leaves _context, list and _serviceManager null, so it binds nothing until those are set.
     */
    public ListViewAdapter() {

    }

    /**
     * Animates a row only the first time a higher position appears, so scrolling back up does not
     * replay it.
     */
    private void setAnimation(View viewToAnimate, int position) {

        if (position > lastPosition) {
            // Scales from zero to full size in both axes around the view's centre.
            ScaleAnimation anim = new ScaleAnimation(
                    (float) 0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // nextInt(501) gives a duration from 0 to 500 ms inclusive, picked afresh for each
            // row.
            anim.setDuration(new Random().nextInt(501));
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * Only the matching-card path of doChargePinPrint uses this callback.
     */
    public void registerCallback(MyCallbackClass myCallback) {
        this.myCallbackClass = myCallback;
    }

    /**
     * Meant to follow showChargePin. A card number equal to the stored PAN prints the stored copy
     * as a Customer receipt. No pending copy, or a different card, clears the pending state and
     * shows an invalid-card warning instead.
     */
    public void doChargePinPrint(final CardInfo cardInfo) {
        final Activity activity = (Activity) MyApplication.getInstance().context;
        if (transactionsCharge != null && transactionsCharge.getPan().equals(cardInfo.getCardNumber())) {
            // Called once here and again inside the UI runnable. The second call runs on the UI
            // thread before the progress dialog appears.
            ChargeDialogHelper.getInstance().dismiss();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().SDK.getPayment().setIsChargePin(false);
                    ChargeDialogHelper.getInstance().dismiss();

                    final SweetAlertDialog pDialogCharge = new SweetAlertDialog(MyApplication.getInstance().context, SweetAlertDialog.PROGRESS_TYPE);
                    final Activity context = (Activity) MyApplication.getInstance().context;
                    pDialogCharge.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialogCharge.setTitleText(MyApplication.getInstance().context.getResources().getString(R.string.alert_print_processing));
                    pDialogCharge.setCancelable(false);
                    pDialogCharge.show();

                    // The worker reads transactionsCharge before printing and only clears it in
                    // finally, after Print returns or throws.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PrintController printController = new PrintController(MyApplication.getInstance().context, TransactionType.values()[transactionsCharge.getTransactionType()], false);

                            try {
                                printController.Print(transactionsCharge, PrintType.Customer, true);
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialogCharge.dismiss();
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialogCharge.dismiss();
                                    }
                                });
                            } finally {
                                // Clearing the static copy and the SDK flag in finally ends the
                                // Pin flow whether or not printing succeeded.
                                transactionsCharge = null;
                                MyApplication.getInstance().SDK.getPayment().setIsChargePin(false);
                            }
                        }
                    });
                    thread.start();
                }
            });

            // Runs right after the UI work is posted, on the calling thread, so it fires before
            // the print has finished.
            myCallbackClass.callbackReturn();
        } else {
            // The pending copy and charge-pin mode are cleared before the warning is posted, so a
            // later swipe needs a new showChargePin.
            transactionsCharge = null;
            MyApplication.getInstance().SDK.getPayment().setIsChargePin(false);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChargeDialogHelper.getInstance().dismiss();
                    Message.getInstance().showMessage(activity, Message.MessageType.warning, activity.getString(R.string.alert_incalid_card));
                }
            });
        }
    }
}
