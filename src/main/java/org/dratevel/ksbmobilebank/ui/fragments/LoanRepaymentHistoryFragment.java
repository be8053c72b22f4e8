/*
 * Shows the repayment history of one loan. The loan id comes from the "loanId" argument, and a
 * background task fetches its statements with the client's session id. Results replace the items
 * of a list adapter whose rows show date, principal, penalty and total payment. Each creation of
 * the view starts one new request.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.adapters.BaseListAdapter;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.LoanStatement;
import org.dratevel.mbs.api.exception.MobileBankException;

public class LoanRepaymentHistoryFragment extends CustomDetailFragment {

    private ListView repaymnetList;
    private BaseListAdapter<LoanStatement> adapter;
    private View view;
    /**
     * Read from the arguments each time the view is built; Bundle.getLong gives 0 when the key is
     * absent.
     */
    private Long loanId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_loan_repayment_history, container, false);
        loanId = getArguments().getLong("loanId");
        repaymnetList = (ListView) view.findViewById(R.id.loan_repayment_history_list);
        initAdapter();
        repaymnetList.setAdapter(adapter);

        // The request starts as soon as the view exists, so the list is empty until results
        // arrive.
        downloadLoanRepaymentHistory();

        return view;
    }

    /**
     * Loads repayments on the thread pool. On MobileBankException the result is null, the list
     * keeps whatever it already showed and a toast tells of the failure.
     */
    private void downloadLoanRepaymentHistory() {
        MobileBankTask<List<LoanStatement>> task = new MobileBankTask<List<LoanStatement>>(true) {
            @Override
            protected List<LoanStatement> doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                List<LoanStatement> loanRepayments = null;
                try {
                    // A MobileBankException is only logged; the result stays null, which
                    // onPostExecute turns into a toast.
                    loanRepayments = mbs.getLoanRepayments(loanId, app.getClient().getSessionId());
                } catch (MobileBankException e) {
                    logger.e(e);
                }
                return loanRepayments;
            }

            @Override
            protected void onPostExecute(List<LoanStatement> loanRepayments) {
                super.onPostExecute(loanRepayments);
                // A non-null list replaces the adapter's items as a whole; an empty list shows no
                // rows and no toast.
                if(loanRepayments!=null){
                    adapter.setItemList(loanRepayments);
                    adapter.notifyDataSetChanged();
                } else {
                    UiUtils.showToast(App.getInstance().getString(R.string.uknown_error));
                }

            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    private void initAdapter() {
        // Rows keep their TextViews in a holder stored in the view tag, so recycled rows skip
        // findViewById.
        adapter = new BaseListAdapter<LoanStatement>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LoanStatementHolder holder;
                if(convertView==null){
                    convertView = getActivity().getLayoutInflater().
                            inflate(R.layout.loan_repayment_history_list_item, parent, false);
                    holder = new LoanStatementHolder();
                    holder.totalPayment = (TextView) convertView.findViewById(R.id.loan_repayment_history_total_payment);
                    holder.principal = (TextView) convertView.findViewById(R.id.loan_repayment_history_principal);
                    holder.paymentDate = (TextView) convertView.findViewById(R.id.loan_repayment_history_date);
                    holder.interestRate = (TextView) convertView.findViewById(R.id.loan_repayment_history_interest_rate);
                    holder.penalty = (TextView) convertView.findViewById(R.id.loan_repayment_history_penalty);
                    convertView.setTag(holder);
                }else{
                    holder = (LoanStatementHolder) convertView.getTag();
                }
                LoanStatement item = getItem(position);

                // The date is taken as milliseconds since the epoch and shown as day.month.year in
                // the default time zone; 0 gives 01.01.1970 in UTC.
                holder.paymentDate.setText(formatDate(item.getPaymentDate()));
                holder.principal.setText(""+item.getPrincipal());
                holder.penalty.setText(""+item.getPenalty());
                holder.totalPayment.setText(""+item.getTotalPayment());
                return convertView;
            }

            // A new formatter is made per row with the default locale and time zone.
            private String formatDate(long paymentDate) {
                return new SimpleDateFormat("dd.MM.yyyy").format(new Date(paymentDate));
            }
        };
    }

    /**
     * Holds the row's TextViews; paymentDate, principal, penalty and totalPayment are filled in
     * getView.
     */
    private static class LoanStatementHolder{
        TextView paymentDate;
        TextView principal;
        TextView interestRate;
        TextView penalty;
        TextView totalPayment;
    }


}
