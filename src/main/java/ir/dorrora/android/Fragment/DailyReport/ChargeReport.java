/*
 * Shows charge-type transactions in a scrolling list and prints them as a full, detail or summary
 * report. Every query goes through setlistItem, which replaces the mTransactions reference.
 * loadRecycleView must run after it so a new adapter is built on that list, and IsExsistItems then
 * switches between the list and the empty-view text. A scroll listener fires the load-more
 * callback, which adds a null placeholder row, re-runs the stored query after one second and
 * resets isLoading. The three print methods check mTransactions on the calling thread, show a
 * progress dialog on the UI thread and run PrintController on a worker thread that dismisses the
 * dialog when it finishes.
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

public class ChargeReport extends AbstractDailyFragment {

    /**
     * Shared by the three print methods. When they are called on the UI thread, runOnUiThread runs
     * the creating runnable at once, so pDialog is assigned before the worker thread that
     * dismisses it starts.
     */
    SweetAlertDialog pDialog;
    private View _view;
    /**
     * Set in loadRecycleView and invoked from the scroll listener at most once until isLoading is
     * cleared again.
     */
    public OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set true when load-more fires and cleared by setLoaded, either after the delayed reload or
     * in generate, so loads do not overlap.
     */
    private boolean isLoading;
    /**
     * Number of rows from the end of the list at which load-more fires; the scroll listener has a
     * worked example.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private TextView tv_emptyview;
    private RecyclerView mRecyclerView;
    private ListViewAdapter mUserAdapter;
    /**
     * The adapter is built from this reference, and setlistItem reassigns the field, so each
     * requery is followed by a rebuild in loadRecycleView or by refill in the load-more path.
     */
    private List<Transactions> mTransactions = new ArrayList<>();
    private DailyDateFilterItems _dailyDateFilterItems;
    /**
     * Replaced in the constructor by the current date without separators; used as the query date
     * when the filter has no day, month or year set.
     */
    private String todayDate = "170101";

    public ChargeReport() {
        todayDate = Calender.get_Instance().GetCurrentDateWithOutDasht();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publishes this fragment's context on the application singleton before inflating the
        // transaction-list layout that DirectChargeReport also uses.
        MyApplication.getInstance().context = getContext();
        return inflater.inflate(R.layout.fragment_alltransaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _view = view;
        tv_emptyview = (TextView) view.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) _view.findViewById(R.id.recycleView);

        // When the activity holds an active filter, generate both queries and binds the list, so
        // the default path below is skipped.
        if (DailyReportActivity.getDailyDateFilterItems() != null) {
            if (DailyReportActivity.getDailyDateFilterItems().getIsFiltering()) {
                generate(DailyReportActivity.getDailyDateFilterItems());
                return;
            }
        }
        // A fresh filter is stored so that later load-more requeries reuse the same criteria as
        // this first query.
        _dailyDateFilterItems = new DailyDateFilterItems();
        setlistItem(_dailyDateFilterItems);

        loadRecycleView();
        IsExsistItems();
    }

    /**
     * Stores the new filter for later load-more calls and clears any pending load flag. It then
     * requeries and rebuilds the adapter, because setlistItem has replaced the list reference.
     */
    @Override
    protected void generate(DailyDateFilterItems dailyDateFilterItems) {
        _dailyDateFilterItems = dailyDateFilterItems;
        setLoaded();
        setlistItem(dailyDateFilterItems);

        loadRecycleView();
        IsExsistItems();
    }

    private void loadRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is created on each call so that it wraps the list setlistItem has just
        // assigned.
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);
        mRecyclerView.setAdapter(mUserAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rows fade in and out over 1000 ms, the same length as the delayed reload below.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Drops listeners from earlier calls; without this, each generate would add one more
        // listener, and a single scroll would fire load-more several times.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is within visibleThreshold of the end. For
                // example, with 10 rows and last visible position 8, 10 <= 8 + 2 holds and a load
                // starts. isLoading is set even when no listener is registered.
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
                // A null entry is appended as a placeholder row. The print methods refuse to print
                // while such an entry is in the list.
                mTransactions.add(null);
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);

                //Load more time
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("haint", "Load More 2");

                        //Remove loading item
                        mTransactions.remove(mTransactions.size() - 1);
                        // After the removal, size() equals the placeholder's old index. For
                        // example, with 5 rows plus the placeholder at index 5, the removal leaves
                        // size 5 and notifyItemRemoved(5) is called.
                        mUserAdapter.notifyItemRemoved(mTransactions.size());

                        List<Transactions> transactions = null;
                        // Keeps the list as it was before the requery, because setlistItem
                        // reassigns mTransactions.
                        List<Transactions> shown = mTransactions;
                        try {
                            // Re-queries with the stored filter and replaces the contents of
                            // mTransactions instead of appending to it.
                            setlistItem(_dailyDateFilterItems);
                            transactions = mTransactions;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When no list is obtained, the runnable returns before setLoaded, so
                        // isLoading stays true and the scroll listener does not start another
                        // load.
                        if (transactions == null)
                            return;
                        // The list that refill returns, given the list before the requery and the
                        // requeried one, becomes the field that the print methods and the next
                        // load read.
                        mTransactions = refill(shown, transactions);
                        mUserAdapter.notifyDataSetChanged();
                        setLoaded();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Posts the warning to the UI thread so callers on any thread can report through it.
     */
    private void displayError(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.warning, text);
            }
        });
    }

    /**
     * Prints the full report only when the list is non-empty, holds at least one transaction with
     * switch response code 0, and contains no null placeholder. Each failed check shows a warning
     * and returns before any dialog is shown.
     */
    @Override
    protected void print() {
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        } else {// get transaction
            // Counts transactions with switch response code 0; nulls are skipped here and rejected
            // by the loop below.
            int succes = 0;
            for (Transactions transaction : mTransactions) {
                if (transaction != null && transaction.getSwitchResponseCode() == 0)
                    succes += 1;
            }
            if (succes == 0) {
                displayError(getActivity().getString(R.string.alert_no_transaction_error));
                return;
            }

            for (Transactions transaction : mTransactions) {
                if (transaction == null) {
                    displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                    return;
                }
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // The title depends on whether any transaction in the list has a nonzero switch
                // response code.
                if (haveUnSucceccTransaction())
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                else
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
        // Printing runs off the UI thread, and each exit path posts a dismiss of pDialog back to
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks the list again, since the field may have been replaced after the first
                // check. Waits one second so the dialog is seen before it is dismissed.
                if (mTransactions == null || mTransactions.size() <= 0) {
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
                    return;
                }
                PrintController printController = new PrintController(getActivity());
                // Uses the activity's current filter rather than this fragment's stored copy. The
                // result code goes to the base fragment's printerMessage before the dialog closes.
                int result = printController.Print(mTransactions,DailyReportActivity.getDailyDateFilterItems(),true);
                printerMessage(printController, result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Follows the same flow as print but skips the success count check, so a list holding only
     * failed transactions still goes to the detail report.
     */
    @Override
    protected void printDetail() {
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        } else {// get transaction
            for (Transactions transaction : mTransactions) {
                if (transaction == null) {
                    displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                    return;
                }
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                if (haveUnSucceccTransaction())
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                else
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mTransactions == null || mTransactions.size() <= 0) {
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
                    return;
                }
                PrintController printController = new PrintController(getActivity());
                // Stays 0 when PrintForDetailReport throws, and that 0 is still passed to
                // printerMessage.
                int result = 0;
                try {
                    result = printController.PrintForDetailReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(),true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printerMessage(printController, result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }).start();


    }

    /**
     * Applies the same checks as print, including at least one transaction with code 0, then
     * prints the summary report.
     */
    @Override
    protected void printSummary() {

        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        } else {// get transaction
            int succes = 0;
            for (Transactions transaction : mTransactions) {
                if (transaction != null && transaction.getSwitchResponseCode() == 0)
                    succes += 1;
            }
            if (succes == 0) {
                displayError(getActivity().getString(R.string.alert_no_transaction_error));
                return;
            }

            for (Transactions transaction : mTransactions) {
                if (transaction == null) {
                    displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                    return;
                }
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                if (haveUnSucceccTransaction())
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                else
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mTransactions == null || mTransactions.size() <= 0) {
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

                    return;
                }
                PrintController printController = new PrintController(getActivity());
                // Stays 0 if the summary printout throws; printerMessage and the dismiss still
                // run.
                int result = 0;
                try {
                    result = printController.PrintForSummaryReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(),true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                printerMessage(printController, result);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true when any transaction has a nonzero switch response code, and false for a null
     * list. After a hit, count is set to size(), so the next pass breaks at the bound check. Any
     * exception, such as a null placeholder entry, ends the scan and returns what was found so
     * far.
     */
    private boolean haveUnSucceccTransaction() {
        if (mTransactions == null)
            return false;
        boolean res = false;
        int count = 0;
        try {
            do {
                if (count >= mTransactions.size()) {
                    break;
                }
                if (mTransactions.get(count).getSwitchResponseCode() != 0) {
                    res = true;
                    count = mTransactions.size();
                }
                count++;
            } while (true);
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Replaces mTransactions with charge transactions that match the filter's status. If any of
     * day, month or year is nonzero, the from/to fields are formatted as a time range; otherwise
     * the query uses todayDate. If the query throws, the previous list stays in place.
     */
    private void setlistItem(DailyDateFilterItems dailyDateFilterItems) {
        TransactionController transactionController = new TransactionController(getActivity());
        try {
            if (dailyDateFilterItems.getDay() != 0 || dailyDateFilterItems.getMonth() != 0 || dailyDateFilterItems.getYear() != 0)
                mTransactions = transactionController.getTransactions(TransactionType.Charge, dailyDateFilterItems.getTransactionStatus(), Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear(), dailyDateFilterItems.getMonth(), dailyDateFilterItems.getDay(), dailyDateFilterItems.getHour(), dailyDateFilterItems.getMinuts(), dailyDateFilterItems.getSecond()), Calender.get_Instance().GenerateReportTimeFormat(dailyDateFilterItems.getYear_To(), dailyDateFilterItems.getMonth_To(), dailyDateFilterItems.getDay_To(), dailyDateFilterItems.getHour_To(), dailyDateFilterItems.getMinuts_To(), dailyDateFilterItems.getSecond_To()), false);
            else
                mTransactions = transactionController.getTransactions(TransactionType.Charge, dailyDateFilterItems.getTransactionStatus(), todayDate, false);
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

    /**
     * Decides by the adapter's count, so it must run after loadRecycleView has created
     * mUserAdapter.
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
