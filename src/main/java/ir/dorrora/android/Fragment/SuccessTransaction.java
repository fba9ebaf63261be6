/*
 * Shows successful transactions from TransactionController in a RecyclerView, with load-more on
 * scroll. onViewCreated fetches the rows, binds the adapter and installs the scroll listener and
 * load-more callback. When a scroll nears the end, a null placeholder row shows for one second. A
 * fresh fetch is then appended to the list, and setLoaded clears isLoading so the next trigger can
 * fire.
 */
package ir.dorrora.android.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.dorrora.android.Adapter.ListViewAdapter;
import ir.dorrora.android.Controller.TransactionController;
import ir.dorrora.android.Interface.OnLoadMoreListener;
import ir.dorrora.android.Model.Transactions;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

public class SuccessTransaction extends  Fragment{

    private List<Transactions> mTransactions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ListViewAdapter mUserAdapter;

    /**
     * Set when the scroll listener fires load-more; cleared by setLoaded after rows are appended.
     */
    private boolean isLoading;
    public OnLoadMoreListener mOnLoadMoreListener;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alltransaction, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Final so the load-more runnable can reuse it for each fetch.
        final TransactionController transactionController=new TransactionController(getActivity());
        try {
            // If this throws, mTransactions stays the empty list from its initializer and the
            // adapter shows no rows.
            mTransactions =transactionController.getSuccessTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecyclerView =view.findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mUserAdapter = new ListViewAdapter(getActivity(), mTransactions);
        mRecyclerView.setAdapter(mUserAdapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        mRecyclerView.setItemAnimator(animator);

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Fires once the item count is at most the last visible position plus visibleThreshold
        // (2), and only while isLoading is false.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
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
                Log.e("listpager", "Load More");
                // The null row acts as a placeholder until the delayed runnable removes it.
                mTransactions.add(null);
                mUserAdapter.notifyItemInserted(mTransactions.size() - 1);

                // Created on the UI thread during a scroll callback, so the runnable runs there
                // 1000 ms later.
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        Log.e("listpager", "Load More 2");
                        mTransactions.remove(mTransactions.size() - 1);
                        mUserAdapter.notifyItemRemoved(mTransactions.size());
                        List<Transactions> _List =null;
                        try {
                            // Fetches every success transaction again; these rows are appended
                            // after those already shown.
                            _List=transactionController.getSuccessTransactions();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // On a null result isLoading is not cleared, so no further load-more
                        // fires.
                        if(_List==null)
                            return;
                        mTransactions.addAll(_List);
                        mUserAdapter.notifyDataSetChanged();
                        setLoaded();

                    }
                };
                handler.postDelayed(r, 1000);
            }
        });

    }
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }
    public void setLoaded() {
        isLoading = false;
    }
}
