/*
 * Shows sale transactions for today or for a filtered date range, and prints them as full, detail
 * or summary reports. onCreateView and generate run the same sequence: setlistItem queries into
 * mTransactions, loadRecycleView binds a new adapter to that list, and IsExsistItems chooses
 * between the list and the empty view. Each print method checks mTransactions on the calling
 * thread, shows a non-cancelable progress dialog through runOnUiThread, then prints on a worker
 * thread and dismisses the dialog from the UI thread. Scrolling near the end re-runs the query
 * through the load-more listener, guarded by the isLoading flag.
 */
package ir.dorrora.android.Fragment.DailyReport;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.PrintController;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Framework.AndroidHelper.MessageHelper.Message;
import ir.dorrora.android.Framework.Helper.Calender;
import ir.dorrora.android.Interface.OnLoadMoreListener;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.DailyReportActivity;
import ir.dorrora.android.smartpos.MyApplication;
import ir.dorrora.android.smartpos.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaleReport extends AbstractDailyFragment {
    /**
     * Replaced on every loadRecycleView call and invoked only by the scroll listener installed
     * there.
     */
    public OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Created inside a UI-thread block and dismissed from blocks posted by the worker thread, so
     * both sides share this one field.
     */
    SweetAlertDialog pDialog;
    /**
     * Holds the last filter applied, so a load-more reload queries the same range that is on
     * screen.
     */
    DailyDateFilterItems _dailyDateFilterItems;
    TransactionController transactionController;
    private RecyclerView mRecyclerView;
    private View _view;
    private ListViewAdapter mUserAdapter;
    /**
     * Set after load-more fires and cleared by setLoaded, so one scroll burst starts at most one
     * reload.
     */
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;
    private int visibleThreshold = 2;
    /**
     * setlistItem replaces this reference instead of filling it; during load-more it briefly holds
     * a trailing null used as the progress row.
     */
    private List<Transactions> mTransactions = new ArrayList<>();
    private String todayDate = "170101";
    private TextView tv_emptyview;

    public SaleReport() {
        transactionController = new TransactionController(getActivity());
        // The date is read once here, so a fragment that outlives the day keeps querying the day
        // it was built.
        todayDate = Calender.get_Instance().GetCurrentDateWithOutDasht();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyApplication.getInstance().context = getContext();
        _view = inflater.inflate(R.layout.fragment_alltransaction, container, false);
        tv_emptyview = (TextView) _view.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) _view.findViewById(R.id.recycleView);

        // An active filter in the host activity takes priority; otherwise a default filter item is
        // used, which setlistItem treats as today when its day, month and year are all zero.
        if (DailyReportActivity.getDailyDateFilterItems() != null &&
                DailyReportActivity.getDailyDateFilterItems().getIsFiltering()) {
            generate(DailyReportActivity.getDailyDateFilterItems());
        } else {
            _dailyDateFilterItems = new DailyDateFilterItems();
            setlistItem(_dailyDateFilterItems);
            loadRecycleView();
            IsExsistItems();
        }
        return _view;
    }

    @Override
    protected void generate(DailyDateFilterItems dailyDateFilterItems) {
        _dailyDateFilterItems = dailyDateFilterItems;
        // Clearing isLoading first lets a new filter trigger load-more again even if an earlier
        // reload never reset the flag.
        setLoaded();
        setlistItem(_dailyDateFilterItems);
        loadRecycleView();
        IsExsistItems();
    }

    private void displayError(final String errorString) {
        // Posting to the UI thread lets this be called from worker threads as well as from the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.warning, errorString);
            }
        });
    }

    @Override
    protected void print() {
        // Three guards run in order: empty list, no entry with switch response code 0, then any
        // null entry. A list holding only nulls therefore reports "no transaction" rather than the
        // retrieval error.
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        int count = 0;
        for (Transactions transaction : mTransactions) {
            if (transaction != null && transaction.getSwitchResponseCode() == 0) {
                count++;
            }
        }
        if (count == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }

        for (Transactions transaction : mTransactions) {
            if (transaction == null) {
                displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                return;
            }
        }
        // Called on the UI thread, runOnUiThread runs this block at once, so pDialog exists before
        // the worker thread below starts and later dismisses it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // The title warns that only successful transactions will be printed when any entry
                // failed or is incomplete.
                if (haveUnSucceccTransaction()) {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                } else {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                }
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The else branch is reached only if mTransactions became null or empty after the
                // checks above; it waits a second so the dialog is visible before being dismissed.
                int e = 0;
                if (mTransactions != null && mTransactions.size() > 0) {

                    PrintController printController = new PrintController(getActivity());
                    // The filter passed to the printer comes from the activity, not from
                    // _dailyDateFilterItems, so it can differ from the filter used to load the
                    // list.
                    e = printController.Print(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    printerMessage(printController, e);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });

                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void printDetail() {
        // Unlike print and printSummary, no check for entries with response code 0 is made here;
        // any non-empty list without null entries is printed.
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        for (Transactions transaction : mTransactions) {
            if (transaction == null) {
                displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                return;
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                if (haveUnSucceccTransaction()) {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                } else {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                }

                pDialog.setCancelable(false);
                pDialog.show();
            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                int e = 0;
                if (mTransactions != null && mTransactions.size() > 0) {

                    PrintController printController = new PrintController(getActivity());
                    // If printing throws, e keeps its initial 0 and is still handed to
                    // printerMessage, and the dialog is still dismissed.
                    try {
                        e = printController.PrintForDetailReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    printerMessage(printController, e);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });

                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void printSummary() {
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        // Same guard order as print: empty list, then no entry with response code 0, then any null
        // entry.
        int count = 0;
        for (Transactions transaction : mTransactions) {
            if (transaction != null && transaction.getSwitchResponseCode() == 0) {
                count++;
            }
        }
        if (count == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        for (Transactions transaction : mTransactions) {
            if (transaction == null) {
                displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                return;
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                if (haveUnSucceccTransaction()) {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                } else {
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));

                }

                pDialog.setCancelable(false);
                pDialog.show();
            }
        });


        new Thread(new Runnable() {
            @Override
            public void run() {
                int e = 0;
                if (mTransactions != null && mTransactions.size() > 0) {

                    PrintController printController = new PrintController(getActivity());
                    // A thrown exception leaves e at 0, which is still passed to printerMessage
                    // before the dialog is dismissed.
                    try {
                        e = printController.PrintForSummaryReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    printerMessage(printController, e);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });

                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns true at the first entry whose switch response code is non-zero or whose third-party
     * part is not complete. An entry that throws, such as a null one, is logged and skipped, so a
     * list of only nulls yields false.
     */
    private boolean haveUnSucceccTransaction() {
        if (mTransactions == null) return false;
        for (int i = 0; i < mTransactions.size(); i++) {
            try {
                if (mTransactions.get(i).getSwitchResponseCode() != 0 || !TransactionController.IsCompleteThirdParty(mTransactions.get(i))) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("transactionFragment", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Each call builds a new adapter bound to the current mTransactions list and replaces the
     * scroll listener on the same RecyclerView.
     */
    private void loadRecycleView() {
        // A new adapter is built over the current mTransactions reference each time, because
        // setlistItem may have replaced the list object.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);
        mRecyclerView.setAdapter(mUserAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(animator);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView
                .getLayoutManager();

        // Without clearing, each generate call would add another listener and a single scroll
        // could fire load-more several times.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Example: with 10 items and the last visible at position 8, 10 <= 8 + 2
                        // holds, so load-more fires; with the last visible at 7 it does not.
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        if (!isLoading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so scrolling stays blocked
                            // until setLoaded runs.
                            isLoading = true;
                        }
                    }
                });
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("haint", "Load More");
                //Add the Null object for the Progresbar in the Adapter
                mTransactions.add(null);
                // Example: with 10 transactions, adding the null gives size 11 and position 10 is
                // reported as inserted.
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);
                // The Handler binds to the looper of the thread calling onLoadMore, which is the
                // UI thread from onScrolled, so the delayed block also runs there one second
                // later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("haint", "Load More 2");
                        List<Transactions> loadTransactions = null;
                        //Remove loading item
                        mTransactions.remove(mTransactions.size() - 1);
                        // After removal the size equals the index the placeholder had: size 11
                        // drops to 10, and position 10 is reported as removed.
                        mUserAdapter.notifyItemRemoved(mTransactions.size());
                        try {
                            // This queries the whole range again and replaces the contents of
                            // the shown list instead of appending a page to it.
                            List<Transactions> shown = mTransactions;
                            setlistItem(_dailyDateFilterItems);
                            mTransactions = refill(shown, mTransactions);
                            loadTransactions = mTransactions;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When the reload throws, the method returns without notifying the adapter
                        // or calling setLoaded, so isLoading stays true until generate runs.
                        if (loadTransactions == null) {
                            return;
                        }
                        // A full data-set refresh is used because the reload may change any row,
                        // not only rows at the end.
                        mUserAdapter.notifyDataSetChanged();
                        setLoaded();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Builds its own TransactionController on each call and always queries Sale transactions with
     * the filter's status.
     */
    private void setlistItem(DailyDateFilterItems dailyDateFilterItems) {
        TransactionController controller = new TransactionController(getActivity());
        try {
            // All three of day, month and year must be zero for the today query; a filter with any
            // of them set uses the explicit from/to range built from the filter fields.
            if (dailyDateFilterItems.getDay() == 0 && dailyDateFilterItems.getMonth() == 0
                    && dailyDateFilterItems.getYear() == 0) {
                mTransactions = controller.getTransactions(TransactionType.Sale, dailyDateFilterItems.getTransactionStatus(), todayDate, false);
            } else {
                mTransactions = controller.getTransactions(TransactionType.Sale, dailyDateFilterItems.getTransactionStatus(),
                        Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear(),
                                dailyDateFilterItems.getMonth(),
                                dailyDateFilterItems.getDay(),
                                dailyDateFilterItems.getHour(),
                                dailyDateFilterItems.getMinuts(),
                                dailyDateFilterItems.getSecond()),

                        Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear_To(),
                                dailyDateFilterItems.getMonth_To(),
                                dailyDateFilterItems.getDay_To(),
                                dailyDateFilterItems.getHour_To(),
                                dailyDateFilterItems.getMinuts_To(),
                                dailyDateFilterItems.getSecond_To()), false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    private void setLoaded() {
        isLoading = false;
    }

    private void IsExsistItems() {
        // Uses the adapter's count, so this reflects the list bound by the latest loadRecycleView
        // call and must run after it.
        if (mUserAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            tv_emptyview.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_emptyview.setVisibility(View.GONE);
        }
    }

}
