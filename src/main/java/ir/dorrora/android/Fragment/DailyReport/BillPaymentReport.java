/*
 * Lists bill-payment transactions for today or for a filtered range, and prints them. onCreateView
 * or generate loads rows into mTransactions through setlistItem, then loadRecycleView binds a new
 * adapter and scroll listener, then IsExsistItems swaps in the empty view when there are no rows.
 * Each print method checks mTransactions and shows a non-cancelable progress dialog on the UI
 * thread. It then prints on a new thread and dismisses the dialog through runOnUiThread. isLoading
 * is shared by the scroll listener, the delayed load-more runnable and generate, and pDialog is
 * shared between the UI thread and the print thread.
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
import ir.dorrora.android.Framework.Logging.CustomLogger;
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

public class BillPaymentReport extends AbstractDailyFragment {
    /**
     * Rows bound to the adapter; setlistItem replaces the reference, and load-more copies fresh
     * rows back into the shown instance via refill. It holds a null placeholder while a load-more
     * is pending.
     */
    private List<Transactions> mTransactions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ListViewAdapter mUserAdapter;

    /**
     * True from the moment the scroll listener fires load-more until setLoaded runs; blocks
     * further triggers and is also reset by generate.
     */
    private boolean isLoading;
    public OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Load-more fires when the last visible position is within this many items of the item count.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Date used when the filter has no year, month or day; the constructor replaces the literal
     * with the value from Calender.
     */
    private String todayDate = "170101";
    private TextView tv_emptyview;
    /**
     * Filter of the last load; load-more reuses it to query the same range again.
     */
    private DailyDateFilterItems _dailyDateFilterItems;
    private View _view;

    public BillPaymentReport() {
        todayDate = Calender.get_Instance().GetCurrentDateWithOutDasht();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Puts this fragment's context into the application singleton before any controller is
        // created below.
        MyApplication.getInstance().context = getContext();
        _view = inflater.inflate(R.layout.fragment_alltransaction, container, false);
        tv_emptyview = _view.findViewById(R.id.empty_view);

        mRecyclerView = _view.findViewById(R.id.recycleView);

        // A filter the activity marks as filtering wins; otherwise a new filter is used, and
        // setlistItem falls back to todayDate when its year, month and day are 0.
        if (DailyReportActivity.getDailyDateFilterItems() != null && DailyReportActivity.getDailyDateFilterItems().getIsFiltering()) {
            generate(DailyReportActivity.getDailyDateFilterItems());
        }
        else {
            _dailyDateFilterItems = new DailyDateFilterItems();
            // Order matters: rows must be loaded before the adapter is built on mTransactions, and
            // the empty-view check reads the new adapter's count.
            setlistItem(_dailyDateFilterItems);
            loadRecycleView();
            IsExsistItems();
        }
        return _view;
    }

    @Override
    protected void generate(final DailyDateFilterItems dailyDateFilterItems) {
        _dailyDateFilterItems = dailyDateFilterItems;
        // Clearing isLoading first lets the new list trigger load-more even if an earlier load was
        // still flagged.
        setLoaded();
        setlistItem(dailyDateFilterItems);
        loadRecycleView();
        IsExsistItems();
    }

    private void displayError(final String errorMessage) {
        // Posting to the UI thread lets callers on any thread use this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message.getInstance().showMessage(getActivity(), Message.MessageType.warning, errorMessage);
            }
        });
    }

    @Override
    protected void print() {
        // Three checks run in order: an empty list, no row whose switch response code is 0, and
        // any null row. Each shows a warning and stops before the dialog appears.
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        int successTransactionCount = 0;
        for (Transactions transactions : mTransactions) {
            if (transactions != null && transactions.getSwitchResponseCode() == 0)
                successTransactionCount++;
        }
        if (successTransactionCount == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        for (Transactions transaction : mTransactions) {
            if (transaction == null) {
                displayError(getActivity().getString(R.string.alert_retrieve_transaction_error));
                return;
            }
        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    // The title says only successful rows will print when any row has a non-zero
                    // switch response code.
                    if (haveUnSucceccTransaction())
                        pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                    else
                        pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            });
        } catch (Exception ex) {
            CustomLogger.get_Instance().Error(ex);
        }

        // Printing runs off the UI thread, and printerMessage reports the response code before the
        // dialog is dismissed.
        new Thread(new Runnable() {
            public void run() {
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());
                    int responseCode = printController.Print(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    printerMessage(printController, responseCode);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                } else {
                    // Reached only if the list became empty after the checks; waits one second,
                    // then dismisses the dialog.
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
     * Progress dialog shared by the three print paths; created on the UI thread and dismissed from
     * the print thread through runOnUiThread.
     */
    SweetAlertDialog pDialog;


    @Override
    protected void printDetail() {
        // Unlike print and printSummary, no success-count check is made here, so a list whose rows
        // all have non-zero codes still reaches the printer.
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
                if (haveUnSucceccTransaction())
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                else
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });

        new Thread(new Runnable() {
            public void run() {
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());
                    // Stays 0 when PrintForDetailReport throws, and printerMessage is still called
                    // with that value.
                    int responseCode = 0;
                    try {
                        responseCode = printController.PrintForDetailReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    printerMessage(printController, responseCode);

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

    @Override
    protected void printSummary() {
        // Same checks as print: a non-empty list, at least one row with switch response code 0,
        // and no null rows.
        if (mTransactions == null || mTransactions.size() == 0) {
            displayError(getActivity().getString(R.string.alert_no_transaction_error));
            return;
        }
        int successTransactionCount = 0;
        for (Transactions transactions : mTransactions) {
            if (transactions != null && transactions.getSwitchResponseCode() == 0)
                successTransactionCount++;
        }
        if (successTransactionCount == 0) {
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
                if (haveUnSucceccTransaction())
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing_just_success));
                else
                    pDialog.setTitleText(getResources().getString(R.string.alert_print_processing));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                if (mTransactions != null && mTransactions.size() > 0) {
                    PrintController printController = new PrintController(getActivity());
                    // Stays 0 if PrintForSummaryReport throws; the exception is only printed.
                    int responseCode = 0;
                    try {
                        responseCode = printController.PrintForSummaryReport(mTransactions, DailyReportActivity.getDailyDateFilterItems(), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    printerMessage(printController, responseCode);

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
     * Returns true once any row has a non-zero switch response code; returns false for a null or
     * empty list.
     */
    private boolean haveUnSucceccTransaction() {
        if (mTransactions == null)
            return false;
        boolean result = false;
        for (int i = 0; i < mTransactions.size(); i++) {
            if (mTransactions.get(i).getSwitchResponseCode() != 0) {
                // Setting i to the size ends the loop at the first match.
                i = mTransactions.size();
                result = true;
            }
        }
        return result;
    }

    private void setlistItem(DailyDateFilterItems dailyDateFilterItems) {
        TransactionController transactionController = new TransactionController(getActivity());
        try {
            // A filter with year, month and day all 0 means no range, so the rows for todayDate
            // are fetched instead.
            if (dailyDateFilterItems.getDay() == 0 &&
                    dailyDateFilterItems.getMonth() == 0 &&
                    dailyDateFilterItems.getYear() == 0) {
                mTransactions = transactionController.getTransactions(TransactionType.BillPayment, dailyDateFilterItems.getTransactionStatus(), todayDate, false);
            }
            else {
                // Both ends are formatted from date and time fields, so the range runs down to the
                // second.
                mTransactions = transactionController.getTransactions(TransactionType.BillPayment, dailyDateFilterItems.getTransactionStatus(),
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
            // On failure mTransactions keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter and replaces the scroll listener on the RecyclerView.
     * The listener uses isLoading, so it fires once per near-end scroll.
     */
    private void loadRecycleView() {
        LinearLayoutManager linearLayoutManagerHorizontal = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManagerHorizontal);
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);
        mRecyclerView.setAdapter(mUserAdapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Adds and removes, such as the load-more placeholder row, animate over 1000 ms.
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(animator);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items and last visible position 8, the check is 10 <= 10, so
                // load-more fires; at position 7 it is 10 <= 9 and nothing happens.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set after the callback, so later scroll events do nothing until setLoaded.
                    isLoading = true;
                }
            }
        });
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("listpager", "Load More");
                // A null row is appended as a placeholder, and the adapter is told of the
                // insertion at the new last index.
                mTransactions.add(null);
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);
                // The Handler is created on the UI thread, where scroll callbacks run, so the
                // runnable runs there 1000 ms later.
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        Log.e("listpager", "Load More 2");
                        // Removes the placeholder; after removal the old last index equals the new
                        // size.
                        mTransactions.remove(mTransactions.size() - 1);
                        mUserAdapter.notifyItemRemoved(mTransactions.size());
                        List<Transactions> _List = null;
                        try {
                            // setlistItem assigns a new list, so the shown reference is kept and
                            // refill copies the new rows into it. If setlistItem fails,
                            // mTransactions is still that list and refill returns it unchanged.
                            List<Transactions> shown = mTransactions;
                            setlistItem(_dailyDateFilterItems);
                            mTransactions = refill(shown, mTransactions);
                            _List = mTransactions;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // With a null result the runnable returns before setLoaded, so isLoading
                        // stays true.
                        if (_List == null)
                            return;
                        mUserAdapter.notifyDataSetChanged();
                        // Clearing isLoading lets the next near-end scroll fire another load.
                        setLoaded();
                    }
                };
                handler.postDelayed(r, 1000);
            }
        });
    }

    /*
     * Set OnLoadMoreListener
     */
    private void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /*
     * Set isLoading to false
     */
    private void setLoaded() {
        isLoading = false;
    }

    /**
     * Relies on mUserAdapter having been set by loadRecycleView; with zero items, the list is
     * hidden and the empty view is shown.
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
