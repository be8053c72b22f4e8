/*
 * Base class for background calls to the bank service. On the UI thread before the call, it warns
 * with a toast if the network is down; the task still runs. When showDialog is true it opens a
 * progress dialog whose cancellation cancels the task. Subclasses do the call in doInBackground
 * and, if they override onPostExecute, must call super so the dialog closes.
 */
package org.dratevel.ksbmobilebank;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * AsyncTask for Mobile Bank service calls. Warns when the network is not available
 * and optionally shows a cancellable progress dialog while the task runs.
 */
public abstract class MobileBankTask<Result> extends AsyncTask<Void, Void, Result> {

	private static AppLogger logger = AppLogger.getLogger(MobileBankTask.class);

	private Dialog dialog;
	protected boolean showDialog = true;
	
	/**
	 * Timing fields and exception are not set here; subclasses fill them.
	 */
	protected long startTime;
	protected long finishTime;
	protected long reqTime;
	
	protected MobileBankException exception;
	
	public MobileBankTask() { }

	public MobileBankTask(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
	@Override
	protected void onPreExecute() {		
		if (!Utils.isNetworkAvailable(App.getInstance())) {
			UiUtils.showToast(App.getInstance().getString(R.string.network_not_available));
		}
		
		if (showDialog) {
			dialog = UiUtils.createProgressDialog();

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					logger.d(">>> OnCancel");
					// Passing true interrupts the background thread. A cancelled task gets
					// onCancelled instead of onPostExecute, and the dialog is already closing.
					MobileBankTask.this.cancel(true);
				}
			});
			
			dialog.show();
		}
	}
	
	public void dispatchRequest() {
		
	}
	
	@Override
	protected abstract Result doInBackground(Void... params);
	
	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null) {
			// dialog stays null when showDialog was false, so nothing is closed then.
			dialog.cancel();
		}
	}
}
