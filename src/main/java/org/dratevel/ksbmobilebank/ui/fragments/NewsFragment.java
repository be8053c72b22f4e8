/*
 * Shows a list of news titles loaded from MobileBankService on a background thread pool, once when
 * the view is created and again on each swipe-to-refresh. A load error is logged and turned into
 * an empty list, so the adapter still receives a list and the spinner stops. Rows reuse views
 * through a small view holder. Tapping a row opens NewsDetailsFragment for that item's URL through
 * the hosting TabActivity.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BaseListAdapter;
import org.dratevel.mbs.api.bean.News;
import org.dratevel.mbs.api.exception.MobileBankException;

public class NewsFragment extends CustomFragment implements AdapterView.OnItemClickListener {

    private ListView newsList;
    private BaseListAdapter<News> listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public NewsFragment() {
        positionInDrawer = 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_news, container,
                false);
        newsList = (ListView) layout.findViewById(R.id.list_news);
        // The adapter is created before it is attached; its items arrive only when the download
        // below finishes.
        initNewsListAdapter();
        newsList.setAdapter(listAdapter);
        newsList.setOnItemClickListener(this);
        createSwipeRefresh(layout);
        // Starts the first load as soon as the views and the swipe layout exist, since the task
        // uses swipeRefreshLayout.
        downloadNewsList(true);
        return layout;
    }

    private void createSwipeRefresh(View layout) {
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.i("swipre refresh");
                downloadNewsList(false);
            }
        });
        // Sets the spinner's end offset to 24 dp, converted to pixels for the screen density, e.g.
        // 72 px at 3x density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 24, getResources().getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof AuthorizedActivity) {
            hideBackButton();
        }
    }

    private void initNewsListAdapter() {
        listAdapter = new BaseListAdapter<News>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles convertView: a row is inflated and its TextView cached in a
                // NewsViewHolder tag only when none is passed, which spares findViewById on reused
                // rows.
                View v = convertView;
                NewsViewHolder holder;
                if (v == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.news_list_item, parent, false);
                    holder = new NewsViewHolder();
                    holder.newsTitle = (TextView) v.findViewById(R.id.tv_news);
                    v.setTag(holder);
                } else {
                    holder = (NewsViewHolder) v.getTag();
                }
                News item = getItem(position);
                holder.newsTitle.setText(item.getTitle());
                return v;
            }
        };
    }

    private void downloadNewsList(boolean showProgressBar) {
        MobileBankTask<List<News>> loadNewsTask = new MobileBankTask<List<News>>() {
            @Override
            protected void onPreExecute() {
                // Calls showProgress(false) on the activity and uses the swipe spinner as the
                // loading indicator for both the first load and refreshes.
                activity.showProgress(false);
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected List<News> doInBackground(Void... params) {
                List<News> newsList;
                try {
                    newsList = MobileBankService.getInstance().getNewsList();
                } catch (MobileBankException e) {
                    logger.e(e);
                    // On failure the list becomes empty, so the old items are replaced rather than
                    // kept.
                    newsList = new ArrayList<>();
                }
                return newsList;
            }

            @Override
            protected void onPostExecute(List<News> newses) {
                // Stops the spinner, then swaps in the whole new list and redraws it.
                swipeRefreshLayout.setRefreshing(false);
                listAdapter.setItemList(newses);
                listAdapter.notifyDataSetChanged();
            }
        };
        loadNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position maps straight to an adapter item, whose URL is passed to
        // NewsDetailsFragment.newInstance.
        NewsDetailsFragment newFragment = NewsDetailsFragment.newInstance(listAdapter.getItem(position).getUrl());
        ((TabActivity) getActivity()).addFragment(newFragment);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);
    }

    @Override
    public String getStackName() {
        return "NEWS_STACK_NAME";
    }

    /**
     * Static, so it keeps no reference to the fragment; one holder is stored in each inflated
     * row's tag.
     */
    private static class NewsViewHolder {
        TextView newsTitle;
    }
}
