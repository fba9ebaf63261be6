/*
 * Lists transactions in the shared transaction-list layout. It loads them once in onViewCreated
 * with the no-argument query and appends more as the user scrolls. The scroll listener and
 * load-more callback use the same placeholder-and-delay scheme as ChargeReport, but they append
 * results to the existing list instead of requerying with a filter. generate empties the list and
 * shows the empty view, and the three print hooks have empty bodies.
 */
package ir.dorrora.android.Fragment.DailyReport;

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

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Interface.OnLoadMoreListener;
import ir.dorrora.android.Model.DailyDateFilterItems;
import ir.dorrora.android.Model.TransactionStatus;
import ir.dorrora.android.Model.TransactionType;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

public class DirectChargeReport extends AbstractDailyFragment {

    public OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    private TextView tv_emptyview;
    private RecyclerView mRecyclerView;
    private ListViewAdapter mUserAdapter;
    /**
     * Assigned from the query in onViewCreated and passed to the adapter. Later changes are made
     * with add, addAll, remove and clear on this same object and reported through notify calls.
     */
    private List<Transactions> mTransactions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("drawer", "DirectChargeReport activity: onCreate Method: we are in charge report!");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("drawer", "DirectChargeReport activity: onCreateView Method: we are in charge report!");
        return inflater.inflate(R.layout.fragment_alltransaction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("drawer", "DirectChargeReport activity: onViewCreate Method: we are in charge report!");
        // The load-more callback below captures this controller and reuses it for every appended
        // page.
        TransactionController transactionController = new TransactionController(getActivity());
        try {
            // If the query throws, the initial empty ArrayList stays and the empty view is shown.
            mTransactions = transactionController.getTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_emptyview = (TextView) view.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);
        mRecyclerView.setAdapter(mUserAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(itemAnimator);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Uses the same trigger rule as ChargeReport: with 10 rows and last visible
                // position 8, 10 <= 8 + 2 holds and a load starts.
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
                // A null placeholder row stays in the list for the one-second delay and is removed
                // before the new rows are added.
                mTransactions.add(null);
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);

                //Load more time
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("haint", "Load More 2");

                        //Remove loading item
                        mTransactions.remove(mTransactions.size() - 1);
                        mUserAdapter.notifyItemRemoved(mTransactions.size());

                        List<Transactions> transactions = null;
                        try {
                            // Fetches successful sale transactions for a fixed date string and
                            // appends all of them after the existing rows.
                            transactions = transactionController.getTransactions(TransactionType.Sale, TransactionStatus.Success, "170529");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed query returns before setLoaded, leaving isLoading true so no
                        // further load starts.
                        if (transactions == null)
                            return;
                        mTransactions.addAll(transactions);
                        mUserAdapter.notifyDataSetChanged();
                        setLoaded();
                    }
                }, 1000);
            }
        });
        IsExsistItems();
    }

    @Override
    protected void generate(DailyDateFilterItems dailyDateFilterItems) {
        new TransactionController(getActivity());
        // Signals a removal at index size() before clearing, then a full data change. The list
        // ends empty and IsExsistItems shows the empty view; the filter argument is not read.
        mUserAdapter.notifyItemRemoved(mTransactions.size());
        mTransactions.clear();
        mUserAdapter.notifyDataSetChanged();
        setLoaded();
        IsExsistItems();
    }

    @Override
    protected void print() {

    }

    @Override
    protected void printDetail() {

    }

    @Override
    protected void printSummary() {

    }

    private void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    private void setLoaded() {
        isLoading = false;
    }

    /**
     * Decides by the list's own emptiness rather than by the adapter count.
     */
    private void IsExsistItems() {
        if (mTransactions.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            tv_emptyview.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tv_emptyview.setVisibility(View.GONE);
        }
    }
}
