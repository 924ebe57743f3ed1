/*
 * Shows the ad list with endless scrolling. When the last rows come into view and the collector
 * has more, a delayed runnable starts a FlatAdLoadingTask. That task either appends a page and
 * notifies the adapter, or reports a failure back through setDataLoadingException. The footer
 * shows the state: a progress row while more pages exist, an error row with a refresh button after
 * a failure, and none once the collector is exhausted. flatAdLoadingTask is the one guard against
 * parallel loads: the runnable sets it, and the data set observer, setDataLoadingException or
 * onDestroyView clear it. onStop drops pending starts and records whether a load was running, so
 * onStart can restart it.
 */
package com.eltenix.customer.ui.activity.search.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.eltenix.customer.R;
import com.eltenix.customer.ui.activity.details.FlatAdDetailsActivity;

public class FlatAdListFragment extends ListFragment implements AbsListView.OnScrollListener {

    private FlatAdListAdapter mAdapter;
    private Handler mHandler;
    private View mFooterView;
    private View errorFooterView;
    /**
     * Loading triggers once the last visible row is within one row of the end of the list.
     */
    private final int AUTOLOAD_THRESHOLD = 1;
    /**
     * Null means no load is running. Callbacks clear it only after a result arrives, so scroll
     * events cannot start a second task; onDestroyView clears it when it cancels the task.
     */
    private volatile FlatAdLoadingTask flatAdLoadingTask;
    private boolean mWasLoading = false;
    private Exception dataLoadingException;
    /**
     * Scrolling, refresh and onStart may post this many times over; only a run that finds no task
     * in flight starts one.
     */
    private Runnable mAddItemsRunnable = new Runnable() {

        @Override
        public void run() {
            if (flatAdLoadingTask == null) {
                flatAdLoadingTask = new FlatAdLoadingTask(mAdapter, FlatAdListFragment.this);
                flatAdLoadingTask.execute();
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity();

        Log.i("FlatAdListFragment", "dataLoadingException: " + dataLoadingException);

        mHandler = new Handler();
        mAdapter = new FlatAdListAdapter(context);
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // onChanged follows the notifyDataSetChanged that comes after a page is appended.
                // It drops the progress row once the collector is exhausted and releases the guard
                // so the next scroll can load again.
                final boolean removeFooter = !mAdapter.isMoreDataAvailable();
                Log.i("DataObserver", "Remove footer: " + removeFooter);
                if (removeFooter) {
                    getListView().removeFooterView(mFooterView);
                }
                flatAdLoadingTask = null;
            }
        });

        // Footers are inflated without a parent because the ListView attaches them itself.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.fragment_flat_ad_list_progress, null);
        errorFooterView = LayoutInflater.from(context).inflate(R.layout.fragment_flat_ad_list_error, null);
        final Button refresh = (Button) errorFooterView.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataLoadingException(null);
                mHandler.postDelayed(mAddItemsRunnable, 1000);
            }
        });
        // dataLoadingException lives on the fragment instance, so a recreated view shows the error
        // row again. Footers are added before setListAdapter, which older Android releases
        // require.
        if (dataLoadingException != null) {
            getListView().addFooterView(errorFooterView, null, false);
        } else if (mAdapter.isMoreDataAvailable()) {
            getListView().addFooterView(mFooterView, null, false);
        }


        setListAdapter(mAdapter);
        getListView().setOnScrollListener(this);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer row too. With 20 ads plus the footer (21), first row 14
        // and 6 visible rows, 21 - 1 <= 14 + 6 holds and a load is scheduled. No load is scheduled
        // while an error is shown.
        if (totalItemCount - AUTOLOAD_THRESHOLD <= firstVisibleItem + visibleItemCount && dataLoadingException == null) {
            if (mAdapter.isMoreDataAvailable()) {
                Log.d("FlatAdListFragment", "onScroll more data available, " + firstVisibleItem + " + " + visibleItemCount + " > " + totalItemCount);
                // onScroll fires repeatedly, so several posts can queue up in the two seconds; the
                // null check in the runnable keeps them to one task.
                mHandler.postDelayed(mAddItemsRunnable, 2000);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onStart() {
        super.onStart();
        if(mWasLoading) {
            mWasLoading = false;
            mHandler.postDelayed(mAddItemsRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mAddItemsRunnable);
        // A running task may still finish while stopped; the flag only tells onStart to try again.
        mWasLoading = flatAdLoadingTask != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A result delivered now would reach a list view that is gone; onStart loads again.
        if (flatAdLoadingTask != null) {
            // With cancel(false), doInBackground still runs to its end, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so the page never reaches the adapter.
            flatAdLoadingTask.cancel(false);
            flatAdLoadingTask = null;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(getActivity().getApplicationContext(), FlatAdDetailsActivity.class);
        intent.putExtra("flatAd", mAdapter.getItem(position));
        getActivity().startActivity(intent);
    }

    /**
     * A second error while one is already shown is ignored. A first error swaps the progress row
     * for the error row. A null argument, as from refresh, swaps them back. Clearing the guard
     * lets the refresh runnable start a new load.
     */
    public void setDataLoadingException(Exception dataLoadingException) {
        Log.i("FlatAdListFragment", "setDataLoadingException");
        if (this.dataLoadingException != null && dataLoadingException != null) {
            return;
        }
        if (this.dataLoadingException == null && dataLoadingException != null) {
            this.dataLoadingException = dataLoadingException;
            getListView().removeFooterView(mFooterView);
            getListView().addFooterView(errorFooterView, null, false);
        } else {
            this.dataLoadingException = null;
            getListView().removeFooterView(errorFooterView);
            getListView().addFooterView(mFooterView, null, false);
        }
        flatAdLoadingTask = null;
    }

}
