/*
 * Loads mobile bank data in background AsyncTasks, caches the results in the runtime data cache
 * and announces each result through app broadcasts. At startup, exchange rates, NBG rates, contact
 * info and banners are first filled from local storage so the UI has something to show, then each
 * is refreshed from the server and written back to storage. After login, the client data or
 * product tasks run in parallel as one round. Every task in the round reports to
 * tasksDidFinishDownloading, which sends a single load-status broadcast, either on the first
 * reported error or when the last task finishes. Template, debt-verify, SMS and basket calls are
 * one-off tasks that report to a toast or a listener.
 */
package org.dratevel.mbs.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.DataStorage;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;
import org.dratevel.ksbmobilebank.ui.listeners.DebtVerifyListener;
import org.dratevel.ksbmobilebank.ui.listeners.OnBasketCreateResponseListener;
import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.AdBannerInfo;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.BasketCreateResult;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.bean.ClientDeposit;
import org.dratevel.mbs.api.bean.ClientInfo;
import org.dratevel.mbs.api.bean.ClientLoan;
import org.dratevel.mbs.api.bean.ClientOverdraft;
import org.dratevel.mbs.api.bean.ContactInfo;
import org.dratevel.mbs.api.bean.ExchangeRates;
import org.dratevel.mbs.api.bean.GlobalSettings;
import org.dratevel.mbs.api.bean.NBGExchangeRate;
import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.bean.ServiceVisualTree;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Lazily created singleton that runs the mobile bank requests as background tasks
 * and stores the loaded data in the runtime data cache.
 */
public class RequestInvoker {
    /**
     * Broadcast action names and bundle keys sent through app.sendBroadcast; receivers match on
     * these string values.
     */
    public static final String DATA_SUCCESSFULLY_LOADED = "DATA_HAS_LOADED";
    public static final String ACTION_BANNERS_LOADED = "ACTION_BANNERS_LOADED";
    public static final String ACTION_EXCHANGE_RATES_LOADED = "ACTION_EXCHANGE_RATES_LOADED";
    public static final String ACTION_EXCHANGE_RATES_NBG_LOADED = "ACTION_EXCHANGE_NBG_RATES_LOADED";
    
    public static final String ACTION_DATA_LOAD_STATUS = "ACTION_DATA_LOAD_STATUS";
    public static final String ACTION_PRODUCTS_LOAD_STATUS = "ACTION_PRODUCTS_LOAD_STATUS";
    public static final String ACTION_CONTACT_INFO_LOADED = "ACTION_CONTACT_INFO_LOADED";
    public static final String ACTION_STARTUP_COMPLETED = "ACTION_STARTUP_COMPLETED";
    public static final String BASKET_LOAD_STATUS = "BASKET_LOAD_STATUS";
    public static final String BASKET_DATA_LOADED = "BASKET_DATA_LOADED";

    /**
     * Note that the separate field ex and the two load flags below are written by the client-data
     * tasks and read by the completion logic.
     */
    private final static AppLogger logger = AppLogger.getLogger(RequestInvoker.class);

    /**
     * Created on the first getInstance call; there is no synchronization, so the first call is
     * expected to come from a single thread.
     */
    private static RequestInvoker instance;
    
    /**
     * Both flags are reset by loadClientData and loadProductData and are set to their finished
     * values only in sendDataLoadStatus.
     */
    private boolean dataLoaded = false;
    private boolean dataInLoadingProcess = false;
    /**
     * Tasks of the current load round; cleared at the start of each round and used both to count
     * finished tasks and to cancel the rest after an error.
     */
    private ArrayList<MobileBankTask> initialLoginTasks = new ArrayList<MobileBankTask>();
    /**
     * Error of the current round; any client task may set it from its background thread, and a
     * non-null value makes the round report failure.
     */
    private Exception ex;

    private RuntimeDataCache rdc ;

    private IBankService mbs;

    private App app;
    
    /**
     * Wall-clock span of a load round, sent as the "Client Data" timing event when the round
     * succeeds.
     */
    private long clientDataStartTime, clientDataFinishTime;

    /**
     * Dependencies are assigned after construction, so code must reach the instance through this
     * method and not construct it directly.
     */
    public static RequestInvoker getInstance() {
	if (instance == null) {
	    instance = new RequestInvoker();
	    instance.app = App.getInstance();
	    instance.mbs = MobileBankService.getInstance();
        instance.rdc = RuntimeDataCache.getInstance();
	}
	return instance;
    }

    public boolean isDataInLoadingProcess(){
        return dataInLoadingProcess;
    }
    
    public boolean isDataLoaded(){
        return dataLoaded;
    }

    
    
    /* STARTUP */
    private StartupTask startupTask;

    /**
     * Fills the cache from local storage for the four startup values and then triggers the network
     * refresh of all of them.
     */
    private class StartupTask extends MobileBankTask<Void> {
        public StartupTask(){
            super(false);
        }

        /**
         * When all four values are already cached, completion runs at once on the calling thread
         * and the task is never executed; otherwise only the missing values are read in the
         * background.
         */
        public void run() {
            if(rdc.getContactInfos() != null 
                    && rdc.getExchangeRates() != null
                    && rdc.getBanners() != null
                    && rdc.getExchangeRatesNBG() != null){
                startupCompleted();
            } else {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Each value is read from storage only if the cache lacks it, so values already cached are
         * never overwritten with stored copies.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if(rdc.getContactInfos() == null){
                rdc.setContactInfos((List<ContactInfo>) DataStorage.
                        getObject("contact_info", new TypeToken<List<ContactInfo>>(){}.getType()));
            }
            if(rdc.getExchangeRates() == null){
                rdc.setExchangeRates((ExchangeRates) DataStorage.
                        getObject("exchange_rates", ExchangeRates.class));
            }
            if(rdc.getBanners() == null){
                rdc.setBanners(DataStorage.getBannerList());
            }
            if(rdc.getExchangeRatesNBG() == null){
                rdc.setExchangeRatesNBG((List<NBGExchangeRate>) DataStorage.
                        getObject("exchange_rates_nbg", new TypeToken<List<NBGExchangeRate>>(){}.getType()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            startupCompleted();
        }
        
        /**
         * Runs on the main thread in both paths. The broadcast lets the UI show the cached values
         * before the network refresh below replaces them.
         */
        private void startupCompleted(){
            app.sendBroadcast(ACTION_STARTUP_COMPLETED);
            updateDataInBackground();
        }
    }

    /**
     * The locale is updated before any loading. A second call while the startup task is still
     * running does not start another one.
     */
    public void onStartup() {
        app.updateLocale();
        if(!Utils.isTaskRunning(startupTask)){
            startupTask = new StartupTask();
            startupTask.run();
        }
    }

    /**
     * Starts four independent refreshes; each one broadcasts on its own when it succeeds, in no
     * fixed order.
     */
    private void updateDataInBackground() {
        loadBanners();
        loadExchangeRates();
        loadContactInfo();
        loadExchangeRatesNBG();
    }

    /* BANNERS */
    private LoadBannersTask loadBannersTask;

    /**
     * Fetches the banner list and attaches image bytes to each banner, reusing images already held
     * for the same image id and downloading only new ones.
     */
    private class LoadBannersTask extends MobileBankTask<List<AdBannerInfo>> {

        public LoadBannersTask() {
            super(false);
        }

        @Override
        protected List<AdBannerInfo> doInBackground(Void... params) {
            // Maps image id to image bytes from the cached banners. This iterates the cached list,
            // so it expects the startup step to have set that list.
            Map<String, byte[]> bannerImages = new HashMap<String, byte[]>();
            for(AdBannerInfo bannerInfo : rdc.getBanners()){
                bannerImages.put(bannerInfo.getImageId(), bannerInfo.getImgData());
            }

            List<AdBannerInfo> newBanners = null;
            try {
                // On failure newBanners stays null, and the cached banners and stored files are
                // left untouched.
                newBanners = mbs.getAdBannerInfo();
            } catch (MobileBankException e) {
                logger.e("Can't load banners");
            }

            if(newBanners != null){
                for(Iterator<AdBannerInfo> iterator = newBanners.iterator(); iterator.hasNext();){
                    AdBannerInfo bannerInfo = iterator.next();
                    // Example: cached ids A and B, new ids B and C. B takes its bytes from the
                    // map, C is downloaded, and A is left in the map. If an id appears twice in
                    // the new list, the first banner removes it from the map and the second
                    // downloads it again.
                    if(!bannerImages.containsKey(bannerInfo.getImageId())){
                        try {
                            bannerInfo.setImgData(mbs.getImage(bannerInfo.getImageId()));
                        } catch (MobileBankException e) {
                            // A banner whose image cannot be downloaded is dropped from the new
                            // list, so it is neither stored nor shown.
                            iterator.remove();
                        }
                    } else {
                        bannerInfo.setImgData(bannerImages.remove(bannerInfo.getImageId()));
                    }
                }

                // After the loop, the map holds only images of banners that are no longer listed;
                // in the example above that is A, whose image is deleted.
                try {
                    DataStorage.storeBannerList(newBanners);
                    // In case of removed banners we no need to keep their images
                    DataStorage.deleteBannerImages(bannerImages.keySet());
                } catch (IOException e) {
                    logger.e("Can't store new Banners");
                }

                // The cache is updated even when the new list is empty, but in that case the
                // broadcast below is skipped.
                rdc.setBanners(newBanners);
            }
            return newBanners;
        }

        @Override
        protected void onPostExecute(List<AdBannerInfo> banners) {
            // No broadcast is sent for a failed fetch (null) or an empty list.
            if(banners!=null && banners.size()>0){
                app.sendBroadcast(ACTION_BANNERS_LOADED);
                rdc.setBanners(banners);
            }
        }

    }

    /**
     * Ignored while a previous banner task is still running, so calls never overlap.
     */
    private void loadBanners() {
        if(!Utils.isTaskRunning(loadBannersTask)){
            loadBannersTask = new LoadBannersTask();
            loadBannersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* LOAD EXCHANGE RATE NBG */
    private LoadExchangeRatesNBGTask loadExchangeRatesNBGTask;

    /**
     * Same pattern as the exchange-rate task: fetch, store, then cache and broadcast on the main
     * thread.
     */
    private class LoadExchangeRatesNBGTask extends MobileBankTask<List<NBGExchangeRate>> {

        public LoadExchangeRatesNBGTask() {
            super(false);
        }

        @Override
        protected List<NBGExchangeRate> doInBackground(Void... params) {

            List<NBGExchangeRate> newExchangeRates = null;
            try {
                newExchangeRates = mbs.getNBGExchangeRates();
                // Runs only after a successful fetch. If storing fails, the fetched rates are
                // still returned, so the cache and broadcast still reflect them.
                DataStorage.storeObject("exchange_rates_nbg", newExchangeRates);
            } catch (MobileBankException e) {
                logger.e("Can't fetch ExchangeRates from server");
            } catch (IOException e){
                logger.e("Can't store ExchangeRates ", e);
            }

            return newExchangeRates;
        }

        @Override
        protected void onPostExecute(List<NBGExchangeRate> exchangeRates) {
            // A null result means the fetch failed; the cached rates from startup then stay in
            // place and no broadcast is sent.
            if(exchangeRates!=null){
                app.sendBroadcast(ACTION_EXCHANGE_RATES_NBG_LOADED);
                rdc.setExchangeRatesNBG(exchangeRates);
            }
        }
    }

    /**
     * A refresh is skipped while the previous NBG task is still running.
     */
    public void loadExchangeRatesNBG() {
        if(!Utils.isTaskRunning(loadExchangeRatesNBGTask)){
            loadExchangeRatesNBGTask = new LoadExchangeRatesNBGTask();
            loadExchangeRatesNBGTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* LOAD EXCHANGE RATE */
    private LoadExchangeRatesTask loadExchangeRatesTask;

    /**
     * Fetches commercial exchange rates, persists them under "exchange_rates" for the next
     * startup, and caches them on the main thread.
     */
    private class LoadExchangeRatesTask extends MobileBankTask<ExchangeRates> {

        public LoadExchangeRatesTask() {
            super(false);
        }

        @Override
        protected ExchangeRates doInBackground(Void... params) {

            ExchangeRates newExchangeRates = null;
            try {
                newExchangeRates = mbs.getExchangeRates();
                // A storage IOException is only logged; the fetched rates are still returned and
                // applied.
                DataStorage.storeObject("exchange_rates", newExchangeRates);
            } catch (MobileBankException e) {
                logger.e("Can't fetch ExchangeRates from server");
            } catch (IOException e){
                logger.e("Can't store ExchangeRates ", e);
            }

            return newExchangeRates;
        }

        @Override
        protected void onPostExecute(ExchangeRates exchangeRates) {
            if(exchangeRates!=null){
                app.sendBroadcast(ACTION_EXCHANGE_RATES_LOADED);
                rdc.setExchangeRates(exchangeRates);
            }
        }
    }

    /**
     * A refresh is skipped while the previous exchange-rate task is still running.
     */
    public void loadExchangeRates() {
        if(!Utils.isTaskRunning(loadExchangeRatesTask)){
            loadExchangeRatesTask = new LoadExchangeRatesTask();
            loadExchangeRatesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* LOAD CONTACT INFO */
    private LoadContactInfoTask loadContactInfoTask;

    /**
     * Fetches contact info, persists it under "contact_info" for the next startup, and caches it
     * on the main thread.
     */
    public class LoadContactInfoTask extends MobileBankTask<List<ContactInfo>> {

        public LoadContactInfoTask() {
            super(false);
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... params) {

            List<ContactInfo> newContactInfo = null;
            try {
                newContactInfo = mbs.getContactInfo();
                // Reached only when the fetch succeeded; a storage failure does not stop the new
                // data from being returned.
                DataStorage.storeObject("contact_info", newContactInfo);
            } catch (MobileBankException e) {
                logger.e("Can't fetch ContactInfo from server");
            } catch (IOException e){
                logger.e("Can't store new ContactInfo", e);
            }

            return newContactInfo;
        }

        @Override
        protected void onPostExecute(List<ContactInfo> contactinfo) {
            if(contactinfo!=null){
                app.sendBroadcast(ACTION_CONTACT_INFO_LOADED);
                rdc.setContactInfos(contactinfo);
            }
        }
    }

    /**
     * A refresh is skipped while the previous contact-info task is still running.
     */
    public void loadContactInfo() {
        if(!Utils.isTaskRunning(loadContactInfoTask)){
            loadContactInfoTask = new LoadContactInfoTask();
            loadContactInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /* CLIENT RELATED STUFF */
    /*
     * Loads the client data in parallel and saves it to RDC:
     * CLIENT INFO
     * CLIENT CARDS
     * CLIENT Accounts
     * CLIENT LOANS
     * CLIENT DEPOSITS
     * CLIENT OVERDRAFT
     */
    
    /*
     * This is for loading client information only
     */
    public void loadClientData(){
        // Resetting ex, the flags and the task list here starts a fresh round; results of an
        // earlier round's tasks still in flight would be counted against this one.
        clientDataStartTime = System.currentTimeMillis();
        dataLoaded = false;
        dataInLoadingProcess = true;
        initialLoginTasks.clear();
        ex = null;
        //Loading client info without deposits, loans and overdraft
        loadClientInfo();
        // When this is called on the main thread, no task's onPostExecute can run until it
        // returns, so the completion count sees all five tasks in the list.
        loadClientAccounts();
        loadClientCards();
        loadVisualTree();
        loadGlobalSettings();
    }
    
    /*
     * This is for loading products information only
     */
    public void loadProductData(){
        // Same reset as loadClientData, but the three tasks below report with products set, so the
        // round ends with ACTION_PRODUCTS_LOAD_STATUS.
        clientDataStartTime = System.currentTimeMillis();
        dataLoaded = false;
        dataInLoadingProcess = true;
        initialLoginTasks.clear();
        ex = null;
        //Loading Products
        loadClientDeposits();
        // Deposits, loans and overdrafts make up the product round; each passes true to
        // tasksDidFinishDownloading.
        loadClientLoans();
        loadClientOverdrafts();
    }

    /**
     * Each load method adds its task to the round list before executing it, so the completion
     * check counts it.
     */
    public void loadClientAccounts(){
        MobileBankTask<List<ClientAccount>> loadClientAccountsTask = new LoadClientAccountsTask();
        initialLoginTasks.add(loadClientAccountsTask);
        loadClientAccountsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadClientDeposits(){
        MobileBankTask<List<ClientDeposit>> loadClientDepositsTask = new LoadClientDepositsTask();
        initialLoginTasks.add(loadClientDepositsTask);
        loadClientDepositsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadVisualTree(){
        MobileBankTask<List<ServiceVisualTree>> loadVisualTreeTask = new LoadVisualTreeTask();
        initialLoginTasks.add(loadVisualTreeTask);
        loadVisualTreeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadClientLoans(){
        MobileBankTask<List<ClientLoan>> loadClientLoansTask = new LoadClientLoansTask();
        initialLoginTasks.add(loadClientLoansTask);
        loadClientLoansTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadClientOverdrafts(){
        MobileBankTask<List<ClientOverdraft>> loadClientOverdraftsTask = new LoadClientOverdraftsTask();
        initialLoginTasks.add(loadClientOverdraftsTask);
        loadClientOverdraftsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadClientInfo(){
        MobileBankTask<ClientInfo> loadClientInfoTask = new LoadClientInfoTask();
        initialLoginTasks.add(loadClientInfoTask);
        loadClientInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadClientCards(){
        MobileBankTask<List<ClientCard>> loadClientCardsTask = new LoadClientCardsTask();
        initialLoginTasks.add(loadClientCardsTask);
        loadClientCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadGlobalSettings(){
        MobileBankTask<GlobalSettings> loadGlobalSettingsTask = new LoadGlobalSettingsTask();
        initialLoginTasks.add(loadGlobalSettingsTask);
        loadGlobalSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With appStart true, the basket load joins the current round: it can fail the round and it
     * reports completion. With false, it only updates the cache or shows an error toast.
     */
    public void loadBaskets(final boolean appStart){
        MobileBankTask<List<Basket>> basketDownloadTask = new MobileBankTask<List<Basket>>(false) {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                startTime = System.currentTimeMillis();
            }

            @Override
            protected List<Basket> doInBackground(Void... params) {
                List<Basket> baskets = null;
                try{
                    // The boolean passed along with the session id is forwarded unchanged to the
                    // service.
                    baskets = mbs.getBasketList(app.getClient().getSessionId(), true);
                } catch(MobileBankException e) {
                    e.printStackTrace();
                    // Only a basket load of the login round writes the shared ex and so marks that
                    // round as failed.
                    if(appStart) ex = e;
                    this.exception = e;
                }
                return baskets;
            }

            @Override
            protected void onPostExecute(List<Basket> baskets) {
                finishTime = System.currentTimeMillis();
                reqTime = finishTime - startTime;
                Log.d("BasketTime®", "" + reqTime);
                App.getInstance().sendDetailedEvent("Get Basket List", reqTime);

                // A success with a null list changes nothing and sends no broadcast.
                if(exception == null){
                    if(baskets != null){
                        rdc.setBaskets(baskets);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(BASKET_DATA_LOADED, true);
                        app.sendBroadcast(BASKET_LOAD_STATUS, bundle);
                    }
                } else {
                    try{
                        // Shows the server's error message; if reading it throws, the generic
                        // unknown-error string is shown instead.
                        UiUtils.showToast(exception.getMobileBankError().getMessage());
                    } catch(Exception e){
                        e.printStackTrace();
                        UiUtils.showToast(CustomActivity.getCurrentActivity().getString(R.string.uknown_error));
                    }
                }
                // This runs on both success and failure, so a basket task in the round always
                // counts toward its completion.
                if(appStart) tasksDidFinishDownloading();
            }
        };
        // Only a round basket task is tracked, so a later refresh with appStart false cannot
        // affect the round's count or cancellation.
        if(appStart) initialLoginTasks.add(basketDownloadTask);
        basketDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from each round task's onPostExecute on the main thread. The products flag only
     * selects which action the status broadcast uses.
     */
    private void tasksDidFinishDownloading(boolean products) {
        // on an error the load status is sent right away, and the round's other tasks are
        // cancelled so they send it no more
        if (ex != null) {
            // The calling task is not yet FINISHED, so it is cancelled too; its onPostExecute is
            // already running, so this does not stop it.
            for(MobileBankTask task: initialLoginTasks){
                if(task.getStatus() != AsyncTask.Status.FINISHED){
                    task.cancel(false);
                }
            }
            sendDataLoadStatus(products);
        } else {
            // Example: five tasks in the list. When the last one calls in, the other four are
            // FINISHED and the count of 4 equals 5 minus 1, so the status is sent exactly once.
            int finishedAsyncTaskCount = 0;
            for(MobileBankTask task: initialLoginTasks){
                if(task.getStatus() == AsyncTask.Status.FINISHED){
                    finishedAsyncTaskCount ++;
                }
            }
            // the calling task is still running while in onPostExecute
            if(finishedAsyncTaskCount == initialLoginTasks.size()-1){
                // The round's timing event is sent only on this success path, not when an error
                // ends the round early.
                sendDataLoadStatus(products);
                clientDataFinishTime = System.currentTimeMillis();
                App.getInstance().sendDetailedEvent("Client Data", (clientDataFinishTime - clientDataStartTime));
            }
        }

    }

    /**
     * Marks the round as done and reports success as ex being null; a failed round still sets
     * dataLoaded to true.
     */
    private void sendDataLoadStatus(boolean products) {
        dataLoaded = true;
        dataInLoadingProcess = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean(DATA_SUCCESSFULLY_LOADED, ex == null);
        String action;
        if(products){
            action = ACTION_PRODUCTS_LOAD_STATUS;
        } else {
            action = ACTION_DATA_LOAD_STATUS;
        }
        Log.d("FROM", action);
        // sending a notification with the data load status
        app.sendBroadcast(action, bundle);
        // The session timeout is refreshed on both success and failure.
        app.updateSessionTimeout(); 
    }
    
    /**
     * Used by the client-data tasks and by a round basket task, so their rounds end with
     * ACTION_DATA_LOAD_STATUS.
     */
    private void tasksDidFinishDownloading() {
        tasksDidFinishDownloading(false);
    }

    // Client Deposits
    public class LoadClientDepositsTask extends MobileBankTask<List<ClientDeposit>> {

        /**
         * Each round task records startTime in onPreExecute and reports its duration in
         * onPostExecute.
         */
        public LoadClientDepositsTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ClientDeposit> doInBackground(Void... params) {

            List<ClientDeposit> clientDeposits = null;
            try {
                clientDeposits = mbs.getClientDeposits(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                // Setting the shared ex makes the first task that completes afterwards report
                // failure and cancel the rest of the round.
                ex = e;
                logger.e("Couldn't fetch client deposits from server");
            }
            return clientDeposits;
        }

        /**
         * A cancelled task runs this instead of onPostExecute, so it does not call
         * tasksDidFinishDownloading again after an error.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ClientDeposit> clientDeposits) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Deposits", reqTime);
            // A null or empty result leaves the previously cached deposits in place.
            if (clientDeposits != null && clientDeposits.size() > 0) {

                rdc.setClientDeposits(clientDeposits);
            }
            // Passing true makes the round end with the products status action.
            tasksDidFinishDownloading(true);
        }
    }

    // Client Accounts
    public class LoadClientAccountsTask extends MobileBankTask<List<ClientAccount>> {

        /**
         * Fetches the client's accounts for the current session and reports as part of the
         * client-data round.
         */
        public LoadClientAccountsTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ClientAccount> doInBackground(Void... params) {

            List<ClientAccount> clientAccounts = null;
            try {
                clientAccounts = mbs.getClientAccounts(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch client accounts from server");
            }
            return clientAccounts;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ClientAccount> clientAccounts) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Accounts", reqTime);
            // An empty list leaves the previously cached accounts unchanged.
            if (clientAccounts != null && clientAccounts.size() > 0) {

                rdc.setAccounts(clientAccounts);
            }
            tasksDidFinishDownloading();
        }
    }

    // Client Service Descriptors (VISUAL TREE)
    public class LoadVisualTreeTask extends MobileBankTask<List<ServiceVisualTree>> {

        /**
         * Fetches the service visual trees for the session; a failure sets ex and so fails the
         * client-data round.
         */
        public LoadVisualTreeTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ServiceVisualTree> doInBackground(Void... params) {

            List<ServiceVisualTree> visualTrees = null;
            try {
                visualTrees = mbs.getServiceVisualTree(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch visual tree from server");
            }
            return visualTrees;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ServiceVisualTree> visualTrees) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Visual Tree", reqTime);

            // Only a non-empty list replaces the cached visual trees.
            if (visualTrees != null && visualTrees.size() > 0) {

                rdc.setVisualTrees(visualTrees);

            }
            tasksDidFinishDownloading();
        }
    }

    // Client Loans
    public class LoadClientLoansTask extends MobileBankTask<List<ClientLoan>> {

        /**
         * Product round task; its failure is reported through ex like the others.
         */
        public LoadClientLoansTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ClientLoan> doInBackground(Void... params) {

            List<ClientLoan> clientLoans = null;
            try {
                clientLoans = mbs.getClientLoans(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch client loans from server");
            }
            return clientLoans;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ClientLoan> clientLoans) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Loans", reqTime);
            // Null or empty results keep the previously cached loans.
            if (clientLoans != null && clientLoans.size() > 0) {
                rdc.setClientLoans(clientLoans);
            }
            tasksDidFinishDownloading(true);
        }
    }

    // Client Overdrafts
    public class LoadClientOverdraftsTask extends MobileBankTask<List<ClientOverdraft>> {

        /**
         * Product round task for overdrafts, with the same error handling through ex.
         */
        public LoadClientOverdraftsTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ClientOverdraft> doInBackground(Void... params) {

            List<ClientOverdraft> clientOverdrafts = null;
            try {
                clientOverdrafts = mbs.getClientOverdrafts(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch client overdrafts from server");
            }
            return clientOverdrafts;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ClientOverdraft> clientOverdrafts) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Overdrafts", reqTime);
            if (clientOverdrafts != null && clientOverdrafts.size() > 0) {
                rdc.setClientOverdrafts(clientOverdrafts);
            }
            // Reports with products set, like the other two product tasks.
            tasksDidFinishDownloading(true);
        }
    }

    // Client Info
    public class LoadClientInfoTask extends MobileBankTask<ClientInfo> {
        /**
         * Fetches client info; unlike the list tasks, the result goes to the App rather than to
         * the runtime cache.
         */
        public LoadClientInfoTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected ClientInfo doInBackground(Void... params) {

            ClientInfo clientInfo = null;
            try {
                clientInfo = mbs.getClientInfo(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch client info from server");
            }
            return clientInfo;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ClientInfo clientInfo) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Info", reqTime);
            // A failed fetch leaves the App's current client info unchanged.
            if (clientInfo != null) {
                app.setClientInfo(clientInfo);
            }
            tasksDidFinishDownloading();
        }
    }

    // Client Cards
    public class LoadClientCardsTask extends MobileBankTask<List<ClientCard>> {
        /**
         * Fetches the client's cards and makes sure each card's image is in local storage before
         * the cards are cached.
         */
        public LoadClientCardsTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected List<ClientCard> doInBackground(Void... params) {

            List<ClientCard> clientCards = null;
            try {
                clientCards = mbs.getClientCards(app.getClient().getSessionId());
                if (clientCards != null) {
                    for (ClientCard clientCard: clientCards) {
                        try {
                            // Images already stored are not downloaded again, so only new card
                            // image ids cost a request.
                            if (!DataStorage.imageExists(clientCard.getCardImageID())) {
                                DataStorage.storeImage(clientCard.getCardImageID(), mbs.getImage(clientCard.getCardImageID()), false);
                            }
                        } catch (Exception e) {
                            // Any exception for a single image, not just a MobileBankException,
                            // marks the whole round as failed, yet the loop goes on and the card
                            // list is still returned and cached.
                            ex = e;
                        }
                    }
                }
            } catch (MobileBankException e) {
                ex = e;
                logger.e("Couldn't fetch client cards from server");
            }

            return clientCards;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<ClientCard> clientCards) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Client Cards", reqTime);

            // Only a non-empty card list replaces the cached cards.
            if (clientCards != null && clientCards.size() > 0) {
                rdc.setClientCards(clientCards);
            }
            tasksDidFinishDownloading();
        }
    }

    // Gets global settings
    public class LoadGlobalSettingsTask extends MobileBankTask<GlobalSettings> {

        /**
         * Round task for global settings. It never sets ex, so its failure does not fail the
         * round; it only leaves the cached settings unchanged.
         */
        public LoadGlobalSettingsTask() {
            super(false);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected GlobalSettings doInBackground(Void... params) {

            GlobalSettings globalSettings = null;
            try {
                globalSettings = mbs.getGlobalSettings(app.getClient().getSessionId());
            } catch (MobileBankException e) {
                logger.e("Can't fetch Global Settings from server");
            }
            return globalSettings;
        }

        @Override
        protected void onPostExecute(GlobalSettings globalSettings) {
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendClientDataDetailed("Global Settings", reqTime);

            if (globalSettings != null) {
                rdc.setGlobalSettings(globalSettings);
            }
            // Still reports completion after a failed fetch, so the round can finish without these
            // settings.
            tasksDidFinishDownloading();
        }
    }
    
    
    /*
     * This methods invokes debt verify call to provide serviceDescriptor with
     * all infos from server
     */
    public void debtVerify(final List<Map<String, String>> serviceDetails, final String itemId, final long serviceId,
            final DebtVerifyListener debtVerifyListener){
        // Verifies a debt for a service and hands the filled-in descriptor, or null together with
        // the error, to the listener on the main thread.
        MobileBankTask<ServiceDescriptor> dvTask = new MobileBankTask<ServiceDescriptor>(false) {
            
            @Override
            protected ServiceDescriptor doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                ServiceDescriptor serviceDescriptor = null;
                try {
                    // A null itemId is sent as -1L; otherwise itemId must be a decimal long string
                    // for Long.parseLong.
                    if (itemId == null) {
                        serviceDescriptor = mbs.debtVerify(serviceId, App.getInstance().getClient().getSessionId(),
                                serviceDetails, -1L);
                    } else {
                        serviceDescriptor = mbs.debtVerify(serviceId, App.getInstance().getClient().getSessionId(),
                                serviceDetails, Long.parseLong(itemId));
                    }

                } catch (MobileBankException e) {
                    logger.e(e);
                    // Each call keeps its failure in its own task, so calls in flight together
                    // never hand each other's failure to their listeners.
                    exception = e;
                }
                return serviceDescriptor;
            }

            @Override
            protected void onPostExecute(ServiceDescriptor serviceDescriptor) {
                super.onPostExecute(serviceDescriptor);
                // The listener is always called; on failure the descriptor is null and the
                // exception is set.
                debtVerifyListener.debtVerified(serviceDescriptor, exception);
            }
        };
        dvTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // template functionality
    public void createTemplate(final Template template, final AuthorizedActivity activity) {
        // Creates a template on the server and, on success, sends the activity to the template
        // list.
        MobileBankTask<Void> task = new MobileBankTask<Void>(true) {
            // This field shadows the outer round error, so a template failure never affects the
            // client-data round.
            MobileBankException ex = null;

            @Override
            protected Void doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                try {
                    mbs.createTemplate(app.getClient().getSessionId(), template.getOperationType(),
                            template.getTemplateName(), template.getTemplate());
                } catch (MobileBankException e) {
                    logger.e(e);
                    ex = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On success the back stack is cleared before the chooser fragment is added, so
                // the chooser becomes the only fragment.
                if (ex == null) {
                    UiUtils.showToast(activity, activity.getResources().getString(R.string.template_create_sucsess));
                    activity.clearBackStack();
                    activity.addFragment(new TemplateChooseFragment());
                } else {
                    UiUtils.showToast(activity, activity.getResources().getString(R.string.template_create_error));
                }

                super.onPostExecute(aVoid);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void modifyTemplate(final Template template) {

        // Saves changes to an existing template identified by template.getId(); the result is
        // reported only as a toast.
        MobileBankTask<Void> task = new MobileBankTask<Void>(false) {

            // A local error field, so a modify failure does not touch the round's ex.
            MobileBankException ex = null;

            @Override
            protected Void doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                try {
                    mbs.modifyTemplate(app.getClient().getSessionId(), template.getId(), template.getOperationType(),
                            template.getTemplateName(), template.getTemplate());
                } catch (MobileBankException e) {
                    logger.e(e);
                    ex = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (ex == null) {
                    UiUtils.showToast(App.getInstance().getString(R.string.template_updated));
                } else {
                    UiUtils.showToast(App.getInstance().getString(R.string.error_template_update));
                }
                super.onPostExecute(aVoid);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the current client's session id, so a client session must already exist.
     */
    public void getSmsCode(){
        getSmsCode(app.getClient().getSessionId());
    }
    
    private void getSmsCode(final String sessionId){
        // The waiting toast is shown on the calling thread before the request starts, even if the
        // request later fails.
        UiUtils.showToast(CustomActivity.getCurrentActivity().getString(R.string.wait_sms));
        MobileBankTask<Void> task = new MobileBankTask<Void>(){
            @Override
            protected Void doInBackground(Void... params){
                try{
                    // A failure is only logged; the user is not told that no code was sent.
                    mbs.getSmsCode(sessionId);
                } catch(MobileBankException e){
                    logger.e(e);
                }
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a basket-creation request; the listener receives the result on the main thread.
     */
    public void createBasket(final String name, OnBasketCreateResponseListener listener){
        BasketCreateTask basketCreateTask = new BasketCreateTask(name, listener);
        basketCreateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates a basket with the given name and reports the result, or null on failure, to the
     * listener along with a timing event.
     */
    private class BasketCreateTask extends MobileBankTask<BasketCreateResult>{

        private String name;
        OnBasketCreateResponseListener listener;

        public BasketCreateTask(String name, OnBasketCreateResponseListener listener){
            super(false);
            this.name = name;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected BasketCreateResult doInBackground(Void... params){
            BasketCreateResult result = null;
            try{
                // A MobileBankException is only printed, so the listener gets a null result
                // without the error.
                result = mbs.createBasket(app.getClient().getSessionId(), name);
            } catch (MobileBankException e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(BasketCreateResult basketCreateResult){
            finishTime = System.currentTimeMillis();
            reqTime = finishTime - startTime;
            App.getInstance().sendDetailedEvent("Basket Create", reqTime);
            // Called on both success and failure, so the listener must handle a null result.
            listener.onBasketCreateResponse(basketCreateResult);
        }
    }


}
