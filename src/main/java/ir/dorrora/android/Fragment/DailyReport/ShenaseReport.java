/*
 * Shows the sale transactions that match the daily-report filter in a scrolling list, and prints
 * them on request. onCreateView or generate loads rows through setlistItem, which asks
 * TransactionController for Sale transactions of either today or a from/to time range.
 * loadRecycleView then binds those rows to a ListViewAdapter, and IsExsistItems shows the empty
 * view when there are none. mTransactions is shared state read by the adapter, the scroll-driven
 * load-more path, haveUnSucceccTransaction and the three print methods. Each print method checks
 * the list on the calling thread, shows a progress dialog on the UI thread, runs PrintController
 * on a worker thread, and dismisses the dialog back on the UI thread.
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

public class ShenaseReport extends AbstractDailyFragment {
    private TextView tv_emptyview;
    private RecyclerView mRecyclerView;
    private View _view;
    private ListViewAdapter mUserAdapter;
    /**
     * Called by the scroll listener when the end of the list comes within visibleThreshold rows;
     * loadRecycleView assigns it.
     */
    public OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from a load-more trigger until setLoaded runs; while it is true, the scroll listener
     * starts no new load.
     */
    private boolean isLoading;
    /**
     * visibleThreshold is how many rows from the end start a load-more; the other two values are
     * refreshed on every scroll event.
     */
    private int visibleThreshold = 2, lastVisibleItem, totalItemCount;
    /**
     * Rows shown and printed; setlistItem replaces the whole list, and load-more briefly appends a
     * null placeholder to it.
     */
    private List<Transactions> mTransactions = new ArrayList<>();
    /**
     * Progress dialog for the running print; it is created and dismissed only inside runOnUiThread
     * runnables.
     */
    SweetAlertDialog pDialog;
    /**
     * Filter used by the last load, kept so that load-more repeats the same query.
     */
    private DailyDateFilterItems _dailyDateFilterItems;
    /**
     * Date string that setlistItem passes when the filter has no day, month and year; the
     * constructor always replaces this initializer.
     */
    private String todayDate = "170101";

    public ShenaseReport() {
        // Computed once, when the fragment is constructed, so the value does not move forward
        // while the same instance stays alive.
        todayDate = Calender.get_Instance().GetCurrentDateWithOutDasht();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores this fragment's context in the application singleton before any controller is
        // built below.
        MyApplication.getInstance().context = getContext();
        _view = inflater.inflate(R.layout.fragment_alltransaction, container, false);

        tv_emptyview = (TextView) _view.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) _view.findViewById(R.id.recycleView);
        // An active filter from the activity is applied through generate; otherwise a fresh
        // DailyDateFilterItems runs the same load steps, without the setLoaded reset.
        if (DailyReportActivity.getDailyDateFilterItems() != null && DailyReportActivity.getDailyDateFilterItems().getIsFiltering()) {
            generate(DailyReportActivity.getDailyDateFilterItems());


        } else {
            _dailyDateFilterItems = new DailyDateFilterItems();
            setlistItem(_dailyDateFilterItems);
            loadRecycleView();
            IsExsistItems();

        }
        return _view;
    }

    /**
     * Remembers the filter for load-more and clears any pending load so scrolling can trigger
     * again. It then reloads, rebinds the list and updates the empty view, in the same order
     * onCreateView uses.
     */
    @Override
    protected void generate(DailyDateFilterItems dailyDateFilterItems) {
        _dailyDateFilterItems = dailyDateFilterItems;
        setLoaded();
        setlistItem(dailyDateFilterItems);
        loadRecycleView();
        IsExsistItems();


    }

    /**
     * Posts the warning to the UI thread, so this method can be called from any thread.
     */
    private void displayError(final String errorMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.warning, errorMessage);
            }
        });
    }


    /**
     * Total print: an empty list, or one containing a null entry such as the load-more
     * placeholder, shows an error instead. Otherwise every row goes to PrintController.Print with
     * the activity's current filter, not the saved _dailyDateFilterItems.
     */
    @Override
    protected void print() {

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
        // The dialog title changes when any row has a non-zero switch response code.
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
        // Printing runs off the UI thread; the dismiss is queued through runOnUiThread after the
        // runnable that created pDialog, so it never sees an unset dialog.
        new Thread(new Runnable() {
            public void run() {
                // The list is checked again because it may have changed since the checks above; if
                // it is now empty, the dialog stays up for one second and is then dismissed.
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());
                    printController.Print(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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
     * Uses the same checks, dialog and worker thread as print, but prints the detail report and
     * passes the returned code to printerMessage.
     */
    @Override
    protected void printDetail() {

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
            public void run() {
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());

                    // Stays 0 when PrintForDetailReport throws, so printerMessage receives 0 for a
                    // call that failed.
                    int retuenPrintResultCode=0;
                    try {
                       retuenPrintResultCode= printController.PrintForDetailReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on the worker thread, before the dialog dismissal is queued.
                    printerMessage(printController, retuenPrintResultCode);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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
     * Same flow as printDetail, using PrintForSummaryReport instead.
     */
    @Override
    protected void printSummary() {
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
            public void run() {
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());
                    // Stays 0 when PrintForSummaryReport throws.
                    int retuenPrintResultCode=0;
                    try {
                        retuenPrintResultCode=  printController.PrintForSummaryReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    printerMessage(printController,retuenPrintResultCode);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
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
     * Returns true as soon as one row has a non-zero switch response code, and false for a null or
     * empty list. A row whose check throws, such as a null entry, is logged and skipped.
     */
    private boolean haveUnSucceccTransaction() {

        boolean retuenValue = false;
        if (mTransactions == null) {
            return false;
        }
        for (int counter = 0; counter < mTransactions.size(); counter++) {
            try {
                if (mTransactions.get(counter).getSwitchResponseCode() != 0) {
                    retuenValue = true;
                    break;
                }
            } catch (Exception ex) {
                Log.e("transactionFragment", ex.getMessage());
            }
        }
        return retuenValue;
    }

    /**
     * Replaces mTransactions with Sale transactions of the filter's status. When day, month and
     * year are all 0 it queries todayDate; otherwise it queries the range from the start fields to
     * the _To fields, each formatted by GenerateReportTimeFormat. If the query throws, the trace
     * is printed and the previous list stays.
     */
    private void setlistItem(DailyDateFilterItems dailyDateFilterItems) {
        TransactionController transactionController = new TransactionController(getActivity());
        try {
            if (dailyDateFilterItems.getDay() == 0 && dailyDateFilterItems.getMonth() == 0 && dailyDateFilterItems.getYear() == 0) {
                mTransactions = transactionController.getTransactions(TransactionType.Sale, dailyDateFilterItems.getTransactionStatus(), todayDate, true);
            } else {

                mTransactions = transactionController.getTransactions(TransactionType.Sale, dailyDateFilterItems.getTransactionStatus(), Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear(), dailyDateFilterItems.getMonth(), dailyDateFilterItems.getDay(), dailyDateFilterItems.getHour(), dailyDateFilterItems.getMinuts(), dailyDateFilterItems.getSecond()), Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear_To(), dailyDateFilterItems.getMonth_To(), dailyDateFilterItems.getDay_To(), dailyDateFilterItems.getHour_To(), dailyDateFilterItems.getMinuts_To(), dailyDateFilterItems.getSecond_To()), true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call builds a new layout manager and a new adapter over the current list, sets 1000 ms
     * add and remove animations, and wires up load-more.
     */
    private void loadRecycleView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);

        mRecyclerView.setAdapter(mUserAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // request more items when the list is scrolled near its end
        mRecyclerView.clearOnScrollListeners();
        // The old listeners are cleared just before this, so repeated loads leave one listener and
        // one load-more per threshold crossing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and index 18 the last one visible, 20 <= 18 + 2, so
                // load-more fires. isLoading is set even without a listener, which blocks further
                // triggers until setLoaded runs.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }

        });

        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("haint", "Load More");

                // A null row is appended as a placeholder; while it is in the list, the print
                // methods refuse to run.
                mTransactions.add(null);
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);

                //Load more lazy
                Handler handler = new Handler();
                // After 1000 ms on this thread's looper, the placeholder is removed before the
                // reload so that it does not end up in the query result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.e("haint", "Load More 2");

                        //Remove swipe item + refresh

                        mTransactions.remove(mTransactions.size() - 1);
                        mUserAdapter.notifyItemRemoved(mTransactions.size());

                        List<Transactions> users = null;
                        try {
                            // Keeps a reference to the shown list, reloads with the saved filter,
                            // and passes both the old list and the fresh result to refill, whose
                            // return value becomes mTransactions.
                            List<Transactions> shown = mTransactions;
                            setlistItem(_dailyDateFilterItems);
                            mTransactions = refill(shown, mTransactions);
                            users= mTransactions;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // users is null if the reload threw or refill returned null; isLoading
                        // then stays true, and scrolling starts no more loads until generate runs.
                        if (users != null) {
                            mUserAdapter.notifyDataSetChanged();
                            setLoaded();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    private void setLoaded() {
        isLoading = false;
    }

    /**
     * Shows the empty-state text instead of the list when the adapter reports no rows.
     */
    private void IsExsistItems() {
        if (mUserAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            tv_emptyview.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_emptyview.setVisibility(View.GONE);
        }
    }
}
