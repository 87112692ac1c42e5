/*
 * Shows the account's balance and credit: onCreate binds the two text views, then starts
 * BalanceTask, which shows the progress dialog, fetches the account from CmmsApi off the UI
 * thread, and on the UI thread hides the dialog and fills the views. A failed fetch is logged and
 * becomes null, and then only the balance view changes, to the unavailable text.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.Account2;
import com.oblezo.log.LogUtils;

/**
 * The account's balance and credit, in its currency, as the CMMS server gives them.
 */
public class BalanceActivity extends BasePicoActivity {

    TextView balanceText;
    TextView creditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.balance);
        balanceText = (TextView) findViewById(ViewIds.balanceText);
        creditText = (TextView) findViewById(ViewIds.creditText);
        // A new task starts on each onCreate, so a recreated screen fetches again; the views must
        // be bound before this, because onPostExecute writes to them.
        new BalanceTask().execute();
    }

    /** Reads the balance off the UI thread behind the progress dialog. */
    private final class BalanceTask extends AsyncTask<Void, Void, Account2> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Account2 doInBackground(Void... params) {
            try {
                return CmmsApi.getBalance();
            } catch (CmmsException e) {
                LogUtils.logErrorException("BalanceActivity", "getAccountInfo", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Account2 account) {
            hideProgress();
            if (account == null) {
                balanceText.setText(getString(StringIds.balanceUnavailable));
            } else {
                balanceText.setText(account.balance + " " + account.currency);
                creditText.setText(account.credit + " " + account.currency);
            }
        }
    }
}
