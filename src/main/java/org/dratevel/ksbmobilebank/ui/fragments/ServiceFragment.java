/*
 * Drives one payment service form: it gets the form's field descriptors, either by loading the
 * service descriptor or by an initial debt verify, and builds input views from them. It then sends
 * the entered values for debt verify or payment, shows a receipt, and can add the payment to a
 * basket. The flow is getServiceDescriptor or debtVerify, then buildView, then getServiceDetails
 * on a button click, then performPayment and addSuccessfulPaymentView, or AddBasketItemTask. These
 * steps share the current serviceDescriptor, fieldDescriptors, commissionKeys and basketId. A
 * non-null basketId switches the form to basket mode, where the payment button adds a basket item
 * instead of paying.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.dialogs.BasketChooseDialog;
import org.dratevel.ksbmobilebank.ui.dialogs.NoBasketDialog;
import org.dratevel.ksbmobilebank.ui.listeners.DebtVerifyListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketChooseListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateResponseListener;
import org.dratevel.ksbmobilebank.ui.listeners.ServiceDebtVerifyFieldChangeListener;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ActionType;
import org.dratevel.mbs.api.bean.BasketCreateResult;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.FieldDescriptor;
import org.dratevel.mbs.api.bean.FieldType;
import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.exception.MobileBankException;

public class ServiceFragment extends CustomDetailFragment implements OnBasketChooseListener, OnBasketCreateListener, OnBasketCreateResponseListener {

    /**
     * A non-null basketId puts the form in basket mode: editable payment text fields and
     * non-debt-verify combos are not built, empty visible fields block only debt verify, and the
     * payment button adds a basket item. basketId is also set after a payment when a basket is
     * chosen or created.
     */
    private String itemId, basketId = null;

    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout contentView;
    private Context context;

    private ViewGroup container;

    private MobileBankTask<ServiceDescriptor> serviceDescriptorTask;
    private MobileBankTask<ServiceDescriptor> debtVerifyTask;
    private MobileBankTask<ClientAccountsUpdate> performPaymentTask;

    private TransferSpinnerAdapter transferSpinnerAdapter;
    /**
     * Read from the arguments in onCreateView and used for debt verify and basket items. The
     * descriptor and payment requests read the argument again instead.
     */
    private long serviceId;
    private ServiceDescriptor serviceDescriptor;

    private Spinner accountSpinner;

    private LayoutParams fieldParams;

    private Button performPaymentButton;

    /**
     * Set only by a successful debt verify. Payment, the receipt and basket addition read it, so
     * they depend on a debt verify having run first.
     */
    private List<FieldDescriptor> fieldDescriptors;
    /**
     * Placeholder keys parsed from the commission formula and handed to the field builders. It is
     * rebuilt only when the formula is non-empty.
     */
    private Set<String> commissionKeys;

    /**
     * Each call inflates a new spinner and replaces accountSpinner and transferSpinnerAdapter. The
     * payment and the receipt therefore read the spinner made by the last button built.
     */
    private LinearLayout createNewAccountSpinner() {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accountSpinner = (Spinner) inflater.inflate(R.layout.spinner, container, false);
        LinearLayout spinnerHolder = new LinearLayout(context);
        spinnerHolder.setOrientation(LinearLayout.HORIZONTAL);
        spinnerHolder.setLayoutParams(fieldParams);
        spinnerHolder.addView(accountSpinner);

        accountSpinner.setBackgroundResource(R.drawable.image_btn_selector);
        transferSpinnerAdapter = new TransferSpinnerAdapter(context, "isCanPerformpayment");
        transferSpinnerAdapter.setHolderSpinner(accountSpinner);
        accountSpinner.setAdapter(transferSpinnerAdapter);
        return spinnerHolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        this.container = container;

        ImageLoader imageLoader = app.getImageLoader();

        View v = inflater.inflate(R.layout.fragment_service, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.fragment_service_progress_bar);
        scrollView = (ScrollView) v.findViewById(R.id.fragment_service_scrollview);
        progressBar.setVisibility(View.GONE);
        scrollView.setOnTouchListener(Utils.serviceOnTouchListener);
        v.findViewById(R.id.service_header).setOnTouchListener(Utils.serviceOnTouchListener);

        // One LayoutParams instance is shared by every field view built in buildView. It has a 15
        // pixel bottom margin.
        fieldParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fieldParams.bottomMargin = 15;

        ImageView serviceLogo = (ImageView) v.findViewById(R.id.service_list_item_image);

        contentView = ((LinearLayout) v.findViewById(R.id.fragment_service_main_content_view));

        //Fill header with service logo and title
        imageLoader.displayImage(getArguments().getString("imageUri"), serviceLogo);
        ((TextView) v.findViewById(R.id.service_list_item_text)).setText(getArguments().getString("title"));

        itemId = getArguments().getString("itemId");
        serviceId = getArguments().getLong("serviceId");

        if (itemId == null) {
            //Need to get service details from mbs
            basketId = getArguments().getString("basketId");
            getServiceDescriptor();
        } else {
            //Already have service descriptor. Need to debt verify.
            List<Map<String, String>> serviceDetails = new ArrayList<Map<String, String>>();
            serviceDetails.add(new HashMap<String, String>()); // initial debtverify request
            // debtVerify ignores a null list, so the request gets a list holding one empty map,
            // which carries no field values.
            debtVerify(serviceDetails);

        }
        return v;
    }

    /**
     * The task is created without a progress dialog and uses whatever basketId holds when it runs.
     */
    private void addBasketItem() {
        AddBasketItemTask task = new AddBasketItemTask(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the request rows as maps of fieldId to value. It returns null when a visible field
     * required for this request is empty, and callers treat null as "do not send".
     */
    private List<Map<String, String>> getServiceDetails(List<FieldDescriptor> fd, ActionType actionType) {
        List<Map<String, String>> serviceDetails = new ArrayList<Map<String, String>>();
        for (FieldDescriptor field : fd) {
            // For DebtVerify, only fields of that action type pass. For PerformPayment every field
            // passes, so the debt-verify values are sent again with the payment.
            if (actionType != field.getActionType() && !actionType.equals(ActionType.PerformPayment)) {
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();

            if (!field.isForSend()) {
                continue;
            }

            // After a payment the receipt has replaced the form, whose values the descriptors kept.
            String fieldValue = contentView.findViewById(R.id.successful_payment_linear) == null
                    ? UiUtils.getValueForField(field, contentView) : field.getValue();
            // An empty visible field aborts the request, except in basket mode during payment. For
            // example, in basket mode an empty visible payment field is still sent with the value
            // "", while the same field during debt verify returns null.
            if (TextUtils.isEmpty(fieldValue) && !field.isHidden() && (basketId == null || actionType.equals(ActionType.DebtVerify))) {
                serviceDetails = null;
                break;
            }
            map.put("fieldId", field.getFieldId() + "");

            // Hidden fields with no value are sent as an empty string rather than skipped.
            if (fieldValue == null) {
                fieldValue = "";
            }
            map.put("value", fieldValue);
            serviceDetails.add(map);
        }
        return serviceDetails;
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.cancelTasks(serviceDescriptorTask, debtVerifyTask, performPaymentTask);
    }

    ////////////////////////////////////////////////////
    ///////////////// Build View //////////////////
    ////////////////////////////////////////////////////


    private void buildView(List<FieldDescriptor> fds) {
        // Null means the current serviceDescriptor's fields, as used after the descriptor loads.
        if (fds == null) {
            fds = serviceDescriptor.getFieldDescriptors();
        }

        contentView.removeAllViews();

        // The static listener registry is cleared together with the views, so listeners from an
        // earlier build are not kept.
        ServiceDebtVerifyFieldChangeListener.instances.clear();
        for (FieldDescriptor field : fds) {
            // Hidden or typeless fields get no view but can still be sent by getServiceDetails.
            if (field.isHidden() || field.getFieldType() == null) {
                continue;
            }

            if (field.getFieldType().equals(FieldType.TEXTFIELD)) {
                // In basket mode, editable text fields that are not for debt verify are left out
                // of the form.
                if (basketId != null && !field.getActionType().equals(ActionType.DebtVerify) && field.isEditable()) {
                    continue;
                }
                contentView.addView(UiUtils.createEditTextWithLabel(field, fieldParams, container, contentView, serviceDescriptor, commissionKeys));
            } else if (field.getFieldType().equals(FieldType.BUTTON) && field.getActionType() != null) {
                // A new account spinner is made for each button field, whether or not the button
                // uses it.
                View buttonView = UiUtils.createButtonWithLabel(field, fieldParams, debtVerifyClick, performPaymentClick, basketId, createNewAccountSpinner());
                // The button view carries the payment Button in its tag. Only then is it
                // remembered for the listener binding below.
                if (buttonView.getTag() != null) {
                    performPaymentButton = (Button) buttonView.getTag();
                }
                contentView.addView(buttonView);
            } else if (field.getFieldType().equals(FieldType.COMBO)) {
                // Combos are shown outside basket mode, or when they belong to debt verify.
                if (basketId == null || field.getActionType().equals(ActionType.DebtVerify)) {
                    ArrayList<String> valueList = new ArrayList<String>();
                    ArrayList<String> keyList = new ArrayList<String>();
                    // Each select item gives a display name and a key. The two lists stay
                    // index-aligned, so position i in the spinner maps to keyList[i].
                    for (Map<String, String> map : field.getSelectItems()) {
                        valueList.add(map.get("name"));
                        keyList.add(map.get("key"));
                    }

                    LinearLayout layout = UiUtils.createSpinnerWithLabel(field, fieldParams, valueList.toArray(new String[valueList.size()]), keyList.toArray(new String[keyList.size()]), container, contentView,
                            serviceDescriptor, commissionKeys);

                    contentView.addView(layout);
                }
            }
        }
        if (performPaymentButton != null) {
            // Bind the payment button to the change listeners of the debt-verify fields
            for (FieldDescriptor field : fds) {
                // Only visible debt-verify text fields and combos are bound to the button.
                if (field.isHidden() || field.getFieldType() == null || field.getActionType() == null || !field.getActionType().equals(ActionType.DebtVerify)) {
                    continue;
                }

                if (field.getFieldType().equals(FieldType.TEXTFIELD) || field.getFieldType().equals(FieldType.COMBO)) {
                    // The view with the field's id carries its change listener as a tag, and the
                    // listener gets the payment button.
                    View v = contentView.findViewById(field.getFieldId());
                    if (v.getTag() != null) {
                        ServiceDebtVerifyFieldChangeListener serviceDebtVerifyFieldChangeListener = (ServiceDebtVerifyFieldChangeListener) v.getTag();
                        serviceDebtVerifyFieldChangeListener.setButton(performPaymentButton);
                    }
                }
            }
        }
        // The form is made visible again, since debtVerify hides it while the request runs.
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the selected account across a resume. The id is read first, the adapter refreshed,
        // and the same account selected again, so the selection follows the account rather than
        // the position.
        if (accountSpinner != null && transferSpinnerAdapter != null && transferSpinnerAdapter.getCount() > 0) {
            long accId = transferSpinnerAdapter.getItemId(accountSpinner.getSelectedItemPosition());
            transferSpinnerAdapter.notifyDataSetChanged();
            transferSpinnerAdapter.selectItem(accId, accountSpinner);
        }
    }

    ////////////////////////////////////////////////////
    ///////////////// Connection //////////////////
    ////////////////////////////////////////////////////

    private void getServiceDescriptor() {
        progressBar.setVisibility(View.VISIBLE);

        serviceDescriptorTask = new MobileBankTask<ServiceDescriptor>(false) {
            @Override
            protected ServiceDescriptor doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                ServiceDescriptor serviceDescriptor = null;
                try {
                    // On a service error the exception is logged and null is returned, which
                    // leaves the form unbuilt.
                    serviceDescriptor = mbs.getServiceDescriptor(getArguments().getLong("serviceId"), app.getClient().getSessionId());
                } catch (MobileBankException e) {
                    logger.e(e);
                }
                return serviceDescriptor;
            }

            @Override
            protected void onPostExecute(ServiceDescriptor serviceDescriptor) {
                super.onPostExecute(serviceDescriptor);
                // The descriptor is stored before loadCommissionKeys and buildView, because both
                // read the field. The progress bar is hidden in both branches.
                if (serviceDescriptor != null) {
                    ServiceFragment.this.serviceDescriptor = serviceDescriptor;
                    loadCommissionKeys();
                    buildView(null);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }
        };

        serviceDescriptorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Extracts every x...y token from the formula. For example, "x1y*0.01+x2y" has two 'x'
     * characters: the first pass takes "x1y" and keeps "*0.01+x2y", and the second takes "x2y",
     * giving {"x1y", "x2y"}.
     */
    private void loadCommissionKeys() {
        String usedExp = serviceDescriptor.getCommissionFormula();
        if (!TextUtils.isEmpty(usedExp)) {
            int count = 0;
            String key = "";
            commissionKeys = new HashSet<String>();

            char[] cs = usedExp.toCharArray();
            // The number of passes equals the number of 'x' characters in the whole formula.
            for (char c : cs) {
                if (c == 'x') {
                    count++;
                }
            }
            for (int i = 0; i < count; i++) {
                int indexOfX = usedExp.indexOf("x");
                int indexOfY = usedExp.indexOf("y");
                // When no 'x' is left, the previous key is added again, which the set absorbs.
                if (indexOfX > -1) {
                    //Add xy
                    key = usedExp.substring(indexOfX, indexOfY + 1);
                    usedExp = usedExp.substring(indexOfY + 1);
                }
                Log.d("index", indexOfX + "");
                Log.d("key", key);
                commissionKeys.add(key);
            }
        }
    }

    /**
     * A null list, meaning a required field was empty, does nothing at all. Otherwise the form is
     * hidden and the request runs through RequestInvoker, not through a fragment task.
     */
    private void debtVerify(List<Map<String, String>> serviceDetails) {
        if (serviceDetails != null) {
            scrollView.setVisibility(View.INVISIBLE);
            UiUtils.hideKeyboard(activity);

            progressBar.setVisibility(View.VISIBLE);

            RequestInvoker.getInstance().debtVerify(serviceDetails, itemId, serviceId,
                    new DebtVerifyListener() {
                        @Override
                        public void debtVerified(ServiceDescriptor serviceDescriptor, MobileBankException exception) {
                            if (exception == null) {
                                // On success, the new descriptor replaces the old one and becomes
                                // fieldDescriptors, and the whole form is rebuilt from it.
                                if (serviceDescriptor != null) {
                                    ServiceFragment.this.serviceDescriptor = serviceDescriptor;
                                    loadCommissionKeys();
                                    fieldDescriptors = serviceDescriptor.getFieldDescriptors();
                                    buildView(serviceDescriptor.getFieldDescriptors());

                                }
                            } else {
                                // The server's message is shown. If the exception holds no
                                // readable error, the generic catch shows the fixed debt-verify
                                // error text.
                                try {
                                    UiUtils.showOkDialog(activity, exception.getMobileBankError().getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    UiUtils.showOkDialog(activity, getString(R.string.error_while_debt_verify));
                                }
                            }
                            // The form and progress state are restored on both success and error.
                            scrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Copies the on-screen values into the descriptors. After the form is replaced by the receipt,
     * getServiceDetails and the receipt read these stored values.
     */
    private void fillDescriptorsWithValues() {
        for (FieldDescriptor descriptor : fieldDescriptors) {
            descriptor.setValue(UiUtils.getValueForField(descriptor, contentView));
        }
    }

    private void performPayment(List<Map<String, String>> serviceDetails) {
        if (serviceDetails != null) {

            // The values must be copied before the receipt replaces the form views.
            fillDescriptorsWithValues();

            progressBar.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
            UiUtils.hideKeyboard(activity);
            performPaymentTask = new MobileBankTask<ClientAccountsUpdate>(false) {
                @Override
                protected ClientAccountsUpdate doInBackground(Void... params) {
                    IBankService mbs = MobileBankService.getInstance();
                    ClientAccountsUpdate clientAccountsUpdate = null;
                    try {
                        // The paying account is the id at the spinner's selected position. It is
                        // read on the background thread when the task runs.
                        clientAccountsUpdate = mbs.performPayment(getArguments().getLong("serviceId"),
                                app.getClient().getSessionId(), transferSpinnerAdapter.getItemId(accountSpinner.getSelectedItemPosition()), serviceDetails);
                    } catch (MobileBankException e) {
                        // The exception is kept so onPostExecute can show the server's message.
                        exception = e;
                        logger.e(e);
                    }
                    return clientAccountsUpdate;
                }

                @Override
                protected void onPostExecute(ClientAccountsUpdate clientAccountsUpdate) {
                    super.onPostExecute(clientAccountsUpdate);
                    // There are three outcomes: an update refreshes the cached accounts and shows
                    // the receipt; an exception shows its message; null with no exception shows
                    // the generic payment error.
                    if (clientAccountsUpdate != null) {
                        app.setInformationChanged(true);
                        app.setProductsChanged(true);
                        rdc.updateAccounts(clientAccountsUpdate);
                        addSuccessfulPaymentView();

                    } else if (exception != null) {
                        try {
                            UiUtils.showOkDialog(activity, exception.getMobileBankError().getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showOkDialog(activity, getString(R.string.error_while_proccessing_payment));
                        }

                    } else {
                        UiUtils.showOkDialog(activity, getString(R.string.error_while_proccessing_payment));
                    }
                    scrollView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            };
            performPaymentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //Views
    private void addSuccessfulPaymentView() {
        // Replaces the whole form with a receipt, whose successful_payment_linear view also tells
        // getServiceDetails to use stored values.
        contentView.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_successful_payement, container, false);

        LinearLayout contentLinear = (LinearLayout) v.findViewById(R.id.successful_payment_linear);

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        // The first receipt row is the paying account, described from the spinner's selected
        // position.
        keys.add(getString(R.string.account_number));
        values.add(transferSpinnerAdapter.getAccountDescriptionForPosition(accountSpinner.getSelectedItemPosition()));

        // Only visible fields with a label and a non-empty stored value become rows. keys and
        // values stay index-aligned.
        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            if (!fieldDescriptor.isHidden() && fieldDescriptor.getRowLabel() != null && !TextUtils.isEmpty(fieldDescriptor.getValue())) {
                keys.add(fieldDescriptor.getRowLabel());
                values.add(fieldDescriptor.getValue());
            }
        }

        View addToBasketButton = v.findViewById(R.id.succesful_payment_add_to_basket);
        // The add-to-basket button is shown only when the service can be saved in a basket.
        if (serviceDescriptor.isCanSaveInBasket()){
            addToBasketButton.setOnClickListener(successfulButtonClick);
        } else {
            addToBasketButton.setVisibility(View.GONE);
        }


        v.findViewById(R.id.successful_payment_back_home).setOnClickListener(successfulButtonClick);

        // This local LayoutParams has no bottom margin, unlike the shared fieldParams.
        LayoutParams fieldParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Each row adds a black label ending in ":" and then its value in the app text colour.
        for (int i = 0; i < keys.size(); i++) {
            TextView leftTextView = new TextView(context);
            leftTextView.setLayoutParams(fieldParams);
            leftTextView.setGravity(Gravity.LEFT);

            TextView rightTextView = new TextView(context);
            rightTextView.setLayoutParams(fieldParams);
            rightTextView.setGravity(Gravity.LEFT);

            contentLinear.addView(leftTextView);
            contentLinear.addView(rightTextView);

            leftTextView.setText(keys.get(i) + ":");
            rightTextView.setText(values.get(i));

            leftTextView.setTextColor(Color.BLACK);
            rightTextView.setTextColor(getResources().getColor(R.color.app_text_color));

        }
        contentView.addView(v);
    }

    ////////////////////////////////////////////////////
    ///////////////// Listeners //////////////////
    ////////////////////////////////////////////////////

    View.OnClickListener debtVerifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the current serviceDescriptor's fields, so it reflects the latest debt verify.
            debtVerify(getServiceDetails(serviceDescriptor.getFieldDescriptors(), ActionType.DebtVerify));
        }
    };

    View.OnClickListener performPaymentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Outside basket mode the fields are paid now. In basket mode the same values go to
            // the basket instead.
            if (basketId == null) {
                performPayment(getServiceDetails(fieldDescriptors, ActionType.PerformPayment));
            } else {
                //Adding to basket
                addBasketItem();
            }
        }
    };

    View.OnClickListener successfulButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both receipt buttons share this listener and are told apart by view id. Any other id
            // clears the back stack.
            if (v.getId() == R.id.succesful_payment_add_to_basket) {
                // With no cached baskets, the user is offered a new basket. Otherwise an existing
                // basket is chosen.
                if (RuntimeDataCache.getInstance().getBaskets().size() == 0) {
                    NoBasketDialog noBasketDialog = new NoBasketDialog(context, ServiceFragment.this);
                    noBasketDialog.show();
                } else {
                    BasketChooseDialog basketChooseDialog = new BasketChooseDialog(context, ServiceFragment.this);
                    basketChooseDialog.show();
                }
            } else {
                ((AuthorizedActivity) activity).clearBackStack();
            }
        }
    };

    /**
     * Adds the form's values to the basket in basketId as one item, then opens that basket's item
     * list.
     */
    private class AddBasketItemTask extends MobileBankTask<Void> {
        private List<Map<String, String>> map;

        /**
         * Set only after the service call returns without an exception. The main thread reads it
         * in onPostExecute.
         */
        boolean success;

        public AddBasketItemTask(boolean showDialog) {
            super(showDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The values are collected on the main thread before the background step, because
            // getServiceDetails may read views.
            map = getServiceDetails(fieldDescriptors, ActionType.PerformPayment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null map, from an empty required field, sends nothing, so success stays false.
            if (map != null) {
                try {
                    // basketId must hold a decimal number for Long.parseLong.
                    MobileBankService.getInstance().addBasketItem(app.getClient().getSessionId(), Long.parseLong(basketId), serviceId, map);
                    success = true;
                } catch (MobileBankException e) {
                    e.printStackTrace();
                    exception = e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A form left while the item was added takes no result.
            if (!isAdded()) {
                return;
            }
            // On success the back stack is cleared before the basket item list for the same
            // basketId is added.
            if (success) {
                UiUtils.showToast(activity, getResources().getString(R.string.basket_item_add_sucsess));
                Bundle args = new Bundle();
                args.putString("basketId", basketId);
                CustomFragment fragment = new BasketItemListFragment();
                fragment.setArguments(args);

                ((AuthorizedActivity) activity).clearBackStack();
                ((AuthorizedActivity) activity).addFragment(fragment);
            } else {
                // The server's message is shown. With no request sent (exception null) or no
                // server error in it, the generic catch shows the fixed error text.
                try {
                    UiUtils.showOkDialog(activity, exception.getMobileBankError().getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showOkDialog(activity, getString(R.string.add_basket_item_error));
                }
            }
        }
    }


    ////////////////////////////////////////////////////
    ///////////////// Basket listeners //////////////////
    ////////////////////////////////////////////////////

    @Override
    public void onBasketChoose(String basketId) {
        // The chosen id stays in basketId and is used by the task that follows.
        this.basketId = basketId;
        addBasketItem();
    }

    @Override
    public void onBasketCreate(String basketName) {
        // This fragment receives the result in onBasketCreateResponse.
        RequestInvoker.getInstance().createBasket(basketName, this);
    }

    @Override
    public void onBasketCreateResponse(BasketCreateResult basketCreateResult) {
        // A created basket triggers a basket list reload and then adds the item to the new
        // basket's id. A null result only shows a toast.
        if (basketCreateResult != null) {
            RequestInvoker.getInstance().loadBaskets(false);

            this.basketId = basketCreateResult.getId();
            addBasketItem();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_creating_basket), Toast.LENGTH_SHORT).show();
        }
    }
}
