/*
 * Shows the signed-in user's baskets in a swipeable list and lets the user open, create, rename
 * and swipe-delete them. onCreateView must run first because it builds the list, undo view and
 * hint view that onActivityCreated hands to the adapter together with the fragment's baskets list.
 * Data flows from BasketsDownloadTask into the shared cache rdc, and fillList copies the
 * non-history entries into baskets before the adapter is notified. Create and rename go through
 * dialogs whose listener callbacks send the request, and a successful result triggers a fresh
 * download.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BasketListAdapter;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeDismissListViewTouchListener;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.ui.dialogs.BasketCreateDialog;
import org.dratevel.ksbmobilebank.ui.dialogs.BasketRenameDialog;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateResponseListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketRenameListener;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.BasketCreateResult;
import org.dratevel.mbs.api.exception.MobileBankException;

public class BasketFragment extends CustomTabFragment implements View.OnClickListener,
    OnBasketCreateListener, OnBasketCreateResponseListener, AdapterView
    .OnItemClickListener, AdapterView.OnItemLongClickListener, OnBasketRenameListener {

  private View myView;
  private List<Basket> baskets;
  private BasketListAdapter adapter;
  private SwipeListView basketList;
  private boolean longPressed;
  /**
   * Bottom bar for undoing a swipe deletion, which the adapter receives and which is repositioned
   * below the fragment's visible area on each resume.
   */
  private View undoView;
  /**
   * Hint view whose tag is true while a download is running and false once it has finished; the
   * adapter receives it as well.
   */
  private View sadView;
  private boolean shouldShowProgress = true;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {
    myView = inflater.inflate(R.layout.fragment_basket, container, false);

    FrameLayout containerFrame = (FrameLayout) myView.findViewById(R.id
        .baskets_new_container_frame);
    sadView = myView.findViewById(R.id.hint_bubble);

    sadView.setTag(true);
    createProgressView(containerFrame);

    basketList = (SwipeListView) myView.findViewById(R.id.basket_list);
    basketList.getList().setOnItemClickListener(this);
    basketList.getList().setOnItemLongClickListener(this);
    basketList.setupSwipeToDismiss(new SwipeDismissListViewTouchListener.DismissCallbacks() {
      @Override
      public boolean canDismiss(int position) {
        return true;
      }

      @Override
      public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        // Positions arrive in descending order, so removing by index never shifts an index that is
        // still to be processed, e.g. removing 5 before 2 leaves item 2 in place.
        for (int pos : reverseSortedPositions) {
          try {
            // The removed basket and its position are left on the adapter so that showUndoMessage
            // and a later undo can use them.
            adapter.mustBeDeleted = adapter.getItem(pos);
            adapter.baskets.remove(pos);
            adapter.deletedPosition = pos;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        adapter.notifyDataSetChanged();
        adapter.showUndoMessage();
      }
    }, false);

    initUndoView();
    baskets = new ArrayList<>();

    return myView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    adapter = new BasketListAdapter(baskets, activity, undoView, sadView);
    basketList.setAdapter(adapter);

    // Cached baskets from an earlier download are shown at once, and the download below still runs
    // to refresh them.
    if(rdc.getBaskets() != null) {
      fillList();
      adapter.notifyDataSetChanged();
      shouldShowProgress = false;
    }
    downloadBaskets();
    super.onActivityCreated(savedInstanceState);
  }

  public void showAddButton(boolean shouldShow) {
    // The add button lives in the activity's custom action bar, so it is looked up again on every
    // call rather than kept as a field.
    actionBar = ((AuthorizedActivity) getActivity()).getCustomLayoutActionBar();
    View add = actionBar.getCustomView().findViewById(R.id.action_bar_add_item);
    if (shouldShow) {
      add.setVisibility(View.VISIBLE);
      add.setOnClickListener(this);
    } else
      add.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.action_bar_add_item) {
      BasketCreateDialog basketCreateDialog = new BasketCreateDialog(activity);
      basketCreateDialog.setBasketCreateListener(this);
      basketCreateDialog.show();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // a long click does not consume the event, so skip the click that follows it
    if(longPressed) {
      longPressed = false;
    } else {
      Bundle bundle = new Bundle();
      // The id is sent as a string, built by concatenating it onto an empty string, under the
      // "basketId" key.
      bundle.putString("basketId", "" + adapter.getItem(position).getId());
      BasketItemListFragment fragment = new BasketItemListFragment();
      fragment.setArguments(bundle);
      ((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
    }
  }

  @Override
  public void onBasketCreate(String basketName) {
    shouldShowProgress = true;
    // Passing this fragment as the listener means the result arrives in onBasketCreateResponse.
    RequestInvoker.getInstance().createBasket(basketName, this);
  }

  @Override
  public void onPause() {
    super.onPause();
    UiUtils.configureUndoView(undoView, activity);
    adapter.onFragmentPause();
    showAddButton(false);
    // The add button is always hidden on pause, and on resume it returns only when the activity
    // reports this fragment as current, so it is visible only while this fragment is the current
    // one.
    showProgress(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (((AuthorizedActivity) activity).getCurrentFragment() == this)
      showAddButton(true);
    initUndoView();
    UiUtils.configureUndoView(undoView, activity);
  }

  private void initUndoView() {
    undoView = myView.findViewById(R.id.inbox_undo_hidden_view);
    // Before layout the height may still be zero, so this first shift can leave the view where it
    // is; the layout listener below sets the final position.
    undoView.setY(undoView.getY() + undoView.getHeight());
    myView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
        .OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Placing the top edge at the fragment's full height puts the undo bar just below the
        // visible area.
        undoView.setY(myView.getHeight());
        // The listener removes itself so the position is set once per call to initUndoView, not on
        // every later layout pass.
        Utils.removeGlobalLayoutListener(myView, this);
      }
    });
  }

  public void downloadBaskets() {
    BasketsDownloadTask basketsDownloadTask = new BasketsDownloadTask();
    basketsDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onBasketCreateResponse(BasketCreateResult basketCreateResult) {
    // A null result is treated as a failed creation; on success the list is downloaded again so
    // the new basket appears.
    if (basketCreateResult != null) {
      Toast.makeText(getActivity(), getString(R.string.successfully_created_basket) + " "
          + basketCreateResult.getName(), Toast.LENGTH_SHORT).show();
      downloadBaskets();
    } else {
      Toast.makeText(getActivity(), getString(R.string.error_creating_basket), Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    longPressed = true;
    // The dialog receives only the basket id, and it reports the new name back through
    // onBasketRename.
    BasketRenameDialog basketRenameDialog = new BasketRenameDialog(activity, adapter.getItem
        (position)
        .getId());
    basketRenameDialog.setBasketRenameListener(this);
    basketRenameDialog.show();
    // Returning false leaves the event unconsumed, which is why onItemClick checks longPressed.
    return false;
  }

  @Override
  public void onBasketRename(final String name, final long basketId) {
    logger.d("basket rename " + name + " " + basketId);
    MobileBankTask<Void> task = new MobileBankTask<Void>(false) {
      @Override
      protected Void doInBackground(Void... params) {
        try {
          MobileBankService.getInstance().updateBasket(App.getInstance().getClient()
              .getSessionId(), basketId, name);
        } catch (MobileBankException e) {
          // The failure is kept on the task rather than thrown, so onPostExecute can decide what
          // to do.
          exception = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        // After a failed rename nothing is refreshed and no message is shown, so the list keeps
        // the old name.
        if (exception == null) {
          downloadBaskets();
        }
      }
    };
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private class BasketsDownloadTask extends MobileBankTask<List<Basket>> {

    @Override
    protected void onPreExecute() {
      sadView.setTag(true);
      showProgress(true);
    }

    @Override
    protected List<Basket> doInBackground(Void... params) {
      // If the service throws, the task returns null, and onPostExecute then keeps the current
      // list.
      List<Basket> result = null;
      try {
        result = MobileBankService.getInstance().getBasketList(app.getClient().getSessionId(),
            true);
      } catch (MobileBankException e) {
        e.printStackTrace();
      }
      return result;
    }

    @Override
    protected void onPostExecute(List<Basket> baskets) {
      sadView.setTag(false);
      if (baskets != null) {
        // Only a successful download replaces the cache; in every case the adapter is notified and
        // the progress view is hidden.
        rdc.setBaskets(baskets);
        fillList();
      }
      adapter.notifyDataSetChanged();
      showProgress(false);
    }
  }

  private void fillList() {
    // The list is cleared and refilled in place rather than replaced, and baskets with isHistory
    // set are left out, e.g. a cache of four baskets with one such entry gives three rows.
    baskets.clear();
    for (Basket basket : rdc.getBaskets())
      if (!basket.isHistory())
        baskets.add(basket);
  }

}
