/*
 * Screen with a list of client accounts from the activity_account_list layout; tapping a row shows
 * a short toast with its position.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.adapters.BaseListAdapter;
import org.dratevel.mbs.api.bean.ClientAccount;

public class ListAccountActivity extends CustomActivity implements AdapterView.OnItemClickListener {

    private ListView accountList;
    private BaseListAdapter<ClientAccount> adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        accountList = (ListView) findViewById(R.id.list_account);
        addAccountsToAdapter();
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(this);
    }
    
    private void addAccountsToAdapter() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is the zero-based row index in the list.
        Toast.makeText(getApplicationContext(), "Clicked " + position, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Holds the four text views of an account row: name, currency type, balance and account type.
     */
    private class AccountViewHolder{
        TextView accName;
        TextView accCurrType;
        TextView accBalance;
        TextView accType;
    }
}
