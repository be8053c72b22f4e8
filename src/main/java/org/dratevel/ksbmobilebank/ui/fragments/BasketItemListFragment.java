/*
 * Lists the items of one basket, or past paid items when the "isHistory" argument is set, and pays
 * the basket from an account picked in a spinner. onCreateView builds the views and starts a
 * background download. onActivityCreated creates the adapter that the download's onPostExecute and
 * the debt callbacks redraw after they write into the shared basketItems list. After each
 * download, loadDebts asks for every item's debt. Paying builds one amount map per item, and on
 * success passes the items, the failed item ids and the account label to
 * BasketPaymentResultFragment. itemsUpdating blocks adding a basket item until a load has
 * succeeded.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BasketItemListAdapter;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeDismissListViewTouchListener;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.ui.dialogs.EditMoneyAmountDialog;
import org.dratevel.ksbmobilebank.ui.listeners.DebtVerifyListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnMoneyAmountClickOk;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.BasketItem;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Serves as both the list's item-click listener and the click listener for the pay button and the
 * action-bar add button.
 */
public class BasketItemListFragment extends CustomDetailFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read from the arguments only outside history mode, so it stays null in history and the
	 * download sends 0 instead.
	 */
	private String basketId;
	private boolean isHistory;
	/**
	 * Kept so onPause can cancel the download started in onCreateView.
	 */
	private MobileBankTask<List<BasketItem>> basketItemDownloadtask;
	private View v;
	private SwipeListView basketItemList;
	private View sadView;
	/**
	 * Filled in place by each successful download and walked by loadDebts, and handed to the
	 * adapter in onActivityCreated.
	 */
	private ArrayList<BasketItem> basketItems = new ArrayList<BasketItem>();
	private BasketItemListAdapter adapter;
	private View undoView;
	private Dialog yesNoDialog;
	private Button basketItemListPayBtn;
	// spinner and spinner adapter for accounts
	private Spinner spinner;
	private TransferSpinnerAdapter transferSpinnerAdapter;
	private MobileBankTask<ClientAccountsUpdate> performPaymentByTask;
	/*
	 * This boolean variable is true while basket items are being loaded
	 */
	private boolean itemsUpdating = true;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_basket_item_list, container,
				false);
		initSpinner();
		basketItemList = (SwipeListView) v
				.findViewById(R.id.fragment_basket_item_listview);
		undoView = v.findViewById(R.id.inbox_undo_hidden_view);
		basketItemListPayBtn = (Button) v
				.findViewById(R.id.basket_item_list_pay_btn);
		basketItemListPayBtn.setOnClickListener(this);
		// getArguments() must be non-null here. History mode hides the whole pay area, so the
		// payment path, which parses basketId, is reached only with a basket id.
		isHistory = getArguments().getBoolean("isHistory");
		if (!isHistory) {
			basketId = getArguments().getString("basketId");
		} else {
            v.findViewById(R.id.basket_item_list_pay_view).setVisibility(View.GONE);
		}
		FrameLayout container_frame = (FrameLayout) v
				.findViewById(R.id.basket_item_list_container_frame);
		sadView = v.findViewById(R.id.hint_bubble);
		// The tag is set true while a download runs and false when it ends, and the adapter
		// receives this view.
		sadView.setTag(true);

		createProgressView(container_frame);

		basketItemList.getList().setOnItemClickListener(this);
		basketItemList
				.setupSwipeToDismiss(
						new SwipeDismissListViewTouchListener.DismissCallbacks() {
							@Override
							public boolean canDismiss(int position) {
								return true;
							}

							@Override
							public void onDismiss(ListView listView,
									int[] reverseSortedPositions) {
								// Positions come in descending order, so removing the higher index
								// first leaves the lower ones valid. Each pass overwrites
								// mustBeDeleted and deletedPosition, so after the loop they hold
								// the last position handled.
								for (int pos : reverseSortedPositions) {
									try {
										Log.d("position", pos + "");
										adapter.mustBeDeleted = adapter
												.getItem(pos);
										adapter.basketItems.remove(pos);
										adapter.deletedPosition = pos;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								adapter.notifyDataSetChanged();
								adapter.showUndoMessage();
							}
						}, false);
		// Moves the undo view below its laid-out place. The listener below then sets it to the
		// root's height once layout sizes are known and removes itself, so it runs only once.
		undoView.setY(undoView.getY() + undoView.getHeight());
		v.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						undoView.setY(v.getHeight());
						Utils.removeGlobalLayoutListener(undoView, this);
					}
				});
		basketItemDownloadtask = new BasketItemsDownloadTask();
		basketItemDownloadtask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return v;
	}

	/**
	 * The message resource is followed by the commission from the cached global settings and "
	 * GEL". Yes opens a service fragment with this basket's id, and both buttons close the dialog.
	 */
	private void showYesNoDialog(int message) {
		yesNoDialog = new Dialog(CustomActivity.getCurrentActivity());
		yesNoDialog.setCancelable(false);
		yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		yesNoDialog.setOwnerActivity(CustomActivity.getCurrentActivity());
		yesNoDialog.setContentView(R.layout.yes_no_dialog);
		TextView bodyTextView = (TextView) yesNoDialog
				.findViewById(R.id.yes_no_dlg_message);
		bodyTextView.setText(getResources().getText(message)
				+ " "
				+ RuntimeDataCache.getInstance().getGlobalSettings()
						.getBasketAddItemCommission() + " GEL");
		View.OnClickListener viewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.yes_btn) {
					Bundle b = new Bundle();
					b.putString("basketId", basketId);
					logger.d("basketId was: " + basketId);
					((AuthorizedActivity) activity)
							.addServiceFragment(null, b);
				}
				yesNoDialog.dismiss();
			}
		};

		yesNoDialog.findViewById(R.id.yes_btn).setOnClickListener(
				viewClickListener);
		yesNoDialog.findViewById(R.id.no_btn).setOnClickListener(
				viewClickListener);
		if (!yesNoDialog.isShowing())
			yesNoDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		UiUtils.configureUndoView(undoView, activity);
		adapter = new BasketItemListAdapter(basketItems, getActivity(),
				basketId, undoView, sadView, activity);
		adapter.setIsHistory(isHistory);
		basketItemList.setAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
	}

	private void initSpinner() {
		spinner = (Spinner) v.findViewById(R.id.basket_item_list_spinner);
		transferSpinnerAdapter = new TransferSpinnerAdapter(activity,
				"isCanPerformpayment");
		transferSpinnerAdapter.setHolderSpinner(spinner);
		spinner.setAdapter(transferSpinnerAdapter);
	}

	/**
	 * Starts a task that is not stored in basketItemDownloadtask, so onPause does not cancel it.
	 */
	public void downloadBasketList() {
		BasketItemsDownloadTask task = new BasketItemsDownloadTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class BasketItemsDownloadTask extends
			MobileBankTask<List<BasketItem>> {

		@Override
		protected void onPreExecute() {
			sadView.setTag(true);
			showProgress(true);
			itemsUpdating = true;
		}

		@Override
		protected List<BasketItem> doInBackground(Void... params) {
			List<BasketItem> result = null;
			try {
				// A MobileBankException is only printed and leaves result null, which
				// onPostExecute treats as a failed load.
				result = MobileBankService.getInstance().getBasketItems(
						app.getClient().getSessionId(),
						basketId == null ? 0 : Long.parseLong(basketId),
						isHistory, true);
			} catch (MobileBankException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * On a null result the old items stay and itemsUpdating stays true. The refresh indicator
		 * is still stopped and loadDebts still runs over the items already held.
		 */
		protected void onPostExecute(List<BasketItem> result) {
			sadView.setTag(false);
			basketItemList.getSwipeToRefresh().setRefreshing(false);
			if (result != null) {
				basketItems.clear();
				basketItems.addAll(result);
				itemsUpdating = false;
				logger.d("basket items size" + result.size());
			}
			adapter.notifyDataSetChanged();
			showProgress(false);
			loadDebts();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long l) {
		if (!isHistory) {
			
			UiUtils.hideKeyboard(activity);
			// On API 18 and later, the clicked row is marked in the adapter and redrawn. Older
			// versions ask for the amount in a dialog instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					adapter.lastClickedPosition = position;
					adapter.notifyDataSetChanged();
			} else {
				EditMoneyAmountDialog d = new EditMoneyAmountDialog(activity);
				d.setMoneyAmountClickOk(new OnMoneyAmountClickOk() {
					@Override
					public void onOkClick(String text) {
						// Double.parseDouble throws NumberFormatException on text that is not a
						// number, and nothing here catches it.
						basketItems.get(position).setBasketItemSelectedDebt(Double.parseDouble(text));
						adapter.notifyDataSetChanged();
					}
				});
				d.show();
			}
			
		} else {
			ServiceFragment serviceFragment = new ServiceFragment();
			Bundle b;
			// Reuses this fragment's own arguments bundle when present, so the service fragment
			// also receives keys such as "isHistory", and the puts below overwrite any same-named
			// keys in it.
			if (this.getArguments() == null) {
				b = new Bundle();
			} else {
				b = this.getArguments();
			}
			b.putString("itemId", "" + adapter.getItemId(position));
			b.putLong("serviceId", adapter.getItem(position).getServiceId());
			b.putString("imageUri", Utils.getServiceImageUri(true,
					adapter.getItem(position).getServiceId()));
			b.putString("title", adapter.getItem(position).getServiceName());
			serviceFragment.setArguments(b);
			((AuthorizedActivity) activity).addFragment(serviceFragment);
		}
	}
	
	/**
	 * Sends one debtVerify request per item. Each callback writes the debt only into its own item
	 * and redraws, and on an error the item keeps its previous debt.
	 */
	private void loadDebts() {
		for (final BasketItem item : basketItems) {
			RequestInvoker.getInstance().debtVerify(null,
					String.valueOf(item.getItemId()), item.getServiceId(), 
					new DebtVerifyListener() {
						@Override
						public void debtVerified(ServiceDescriptor serviceDescriptor,
                                                 MobileBankException e) {
							if (e == null) {
								item.setDebt(serviceDescriptor.getDebt());
								adapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	public void showAddButton(boolean show) {
		actionBar = ((AuthorizedActivity) getActivity())
				.getCustomLayoutActionBar();
		View add = actionBar.getCustomView().findViewById(
				R.id.action_bar_add_item);
		if (show) {
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(this);
		} else {
			add.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The add button is shown only while this fragment is the activity's current one.
		if (((AuthorizedActivity) activity).getCurrentFragment() == this)
			showAddButton(true);
		updateSpinner();
	}
	
	/**
	 * Remembers the selected account's id, refreshes the adapter and reselects by id, so the
	 * choice follows the account even if its position in the list moves.
	 */
	private void updateSpinner() {
		long id = transferSpinnerAdapter.getItemId(spinner.getSelectedItemPosition());
		transferSpinnerAdapter.notifyDataSetChanged();
		transferSpinnerAdapter.selectItem(id, spinner);
	}

	@Override
	public void onPause() {
		super.onPause();
		UiUtils.configureUndoView(undoView, activity);
		adapter.onFragmentPause();
		// Only the stored download and the payment task are cancelled.
		Utils.cancelTasks(basketItemDownloadtask, performPaymentByTask);
		showAddButton(false);
		showProgress(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_add_item) {
			if (!isHistory) {
				if (itemsUpdating == false) {
					Bundle b = new Bundle();
					b.putString("basketId", basketId);
					((AuthorizedActivity) activity).addServiceFragment(null, b);
				} else {
					UiUtils.showToast(getString(R.string.please_wait_while_loading));
				}
			}else{
				((AuthorizedActivity) activity).addServiceFragment(null, null);
			}
		}
		// An empty list shows a toast instead of sending a payment.
		if (v.getId() == basketItemListPayBtn.getId()) {
			if (basketItems == null || basketItems.size() == 0) {
				UiUtils.showToast(getResources().getString(R.string.no_basket_items));
			} else {
				performPaymentByBasket();
			}
		}
	}

	/**
	 * The account label falls back to the IBAN when the name is null or empty. Each item's amount
	 * and its recorded paid value are set before the request is sent.
	 */
	private void performPaymentByBasket() {
		final String sessionId = app.getClient().getSessionId();
		final long accountId = transferSpinnerAdapter.getItem(spinner.getSelectedItemPosition()).getAccountId();
		String accountName = transferSpinnerAdapter.getItem(
				spinner.getSelectedItemPosition()).getName();
		if(accountName == null || accountName.equals("")){
			accountName = transferSpinnerAdapter.getItem(
					spinner.getSelectedItemPosition()).getIban();
		}
		final String accountNameFinal = accountName;
		final List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		for(BasketItem i : adapter.basketItems){
			Map<String, String> map = new HashMap<String, String>();
			// User-changed items send their chosen amount only when it is above zero, and
			// otherwise send just the item id. Unchanged items send the full debt. For example,
			// debt 25 unchanged sends "25.0" and pays 25.0. A chosen 10 sends "10.0", and a chosen
			// 0 sends no amount and records paid 0.
			if(i.isHasChanged()){
				if(i.getBasketItemSelectedDebt() > 0){
					map.put("amount", "" + i.getBasketItemSelectedDebt());
				}
				i.setPaid(i.getBasketItemSelectedDebt());
			}else{
				map.put("amount", "" + i.getDebt());
				i.setPaid(i.getDebt());
			}
			map.put("itemId", "" + i.getItemId());
			list.add(map);
		}
		
		performPaymentByTask = new MobileBankTask<ClientAccountsUpdate>(true) {

			protected ClientAccountsUpdate doInBackground(Void... params) {
				ClientAccountsUpdate result = null;
				try {
					result = MobileBankService.getInstance()
							.performPaymentByBasket(sessionId, Long.parseLong(basketId), accountId, 
								list, true);
				} catch (MobileBankException e) {
					// Kept in the task's exception field so onPostExecute can show the server's
					// error message.
					exception = e;
					Log.e("performPaymentByBasket", e.getMessage());
				}
				return result;
			};

			protected void onPostExecute(
					ClientAccountsUpdate result) {
				super.onPostExecute(result);
				if (result != null) {
					// Marks the app's information and products as changed and refreshes the cached
					// accounts from the reply.
					app.setInformationChanged(true);
					app.setProductsChanged(true);
					rdc.updateAccounts(result);
					// The chosen amounts are reset once paid, so they do not carry into the next
					// payment; a failed payment keeps them for the retry.
					for (BasketItem i : adapter.basketItems) {
						i.setBasketItemSelectedDebt(0);
					}
					adapter.notifyDataSetChanged();
					UiUtils.showToast(getResources().getString(R.string.basket_payment_succsess));
					Bundle b = new Bundle();
					// The "basketItems", "faildItems" and "sentAccount" keys must match what
					// BasketPaymentResultFragment reads. The failed ids are copied into a long[]
					// for putLongArray.
					b.putParcelableArrayList("basketItems", new ArrayList<BasketItem>(adapter.basketItems));
					long[] arr = new long[result.getFaildItems().size()];
					for (int i = 0; i < result.getFaildItems().size(); i++) {
						arr[i] = result.getFaildItems().get(i);
					}
					b.putLongArray("faildItems", arr);
					b.putString("sentAccount", accountNameFinal);
					BasketPaymentResultFragment f = new BasketPaymentResultFragment();
					f.setArguments(b);
					((AuthorizedActivity)CustomActivity.getCurrentActivity()).addFragment(f);
					updateSpinner();
				} else if (exception != null) {
					// If the error message cannot be read, any exception falls back to the generic
					// payment-error text.
					try {
						UiUtils.showOkDialog(activity,
								exception.getMobileBankError().getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						UiUtils.showOkDialog(activity,
								getString(R.string.basket_payment_error));
					}
				} else {
					UiUtils.showOkDialog(activity,
							getString(R.string.basket_payment_error));
				}
			};
		};
		performPaymentByTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
